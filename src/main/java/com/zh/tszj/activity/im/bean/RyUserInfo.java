/*
 * Serializable user profile holding a name, a portrait address and a creation time, all as
 * strings.
 */
package com.zh.tszj.activity.im.bean;

import java.io.Serializable;

public class RyUserInfo implements Serializable {

    /** 用户名称 */
    public String userName;

    /** 用户头像地址 */
    public String userPortrait;

    /** 用户创建时间 */
    public String createTime;
}
