/*
 * Serializable menu entry with an id, name, class name and int check flag, all set by the
 * constructor.
 */
package com.zh.tszj.activity.me.bean;

import java.io.Serializable;

public class MenuItemBean implements Serializable {

    public int id;
    public String name;
    public String className;
    public int isCheck;

    public MenuItemBean(int id, String name, String className, int isCheck) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.isCheck = isCheck;
    }

}
