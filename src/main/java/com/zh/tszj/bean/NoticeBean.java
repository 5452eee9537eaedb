/*
 * Serializable notice with title, content, author, date and type; id is marked as the ORMLite
 * primary key column.
 */
package com.zh.tszj.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class NoticeBean implements Serializable {

    @DatabaseField(columnName = "id", id = true)
    public String id;
    public String title;
    public String content;
    public String create_date;
    public String author;
    public int type;
}
