/*
 * Serializable pair of a user id and its token.
 */
package com.zh.tszj.activity.im.bean;

import java.io.Serializable;

public class RyTokenBean implements Serializable {
    public String userId;

    public String token;
}
