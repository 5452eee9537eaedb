package com.zh.tszj.activity.forum.bean;

/**
 * One cell of a picked-images grid: a local image path, or the "add" cell (type 1).
 */
public class ImgBean {

    private String path;
    private int type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
