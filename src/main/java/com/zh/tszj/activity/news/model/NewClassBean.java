package com.zh.tszj.activity.news.model;

import java.io.Serializable;

/**
 * A news category. Serializable, because it is a fragment argument ("key") and a result extra
 * ("selectClass"); the news home reads it from the local database.
 */
public class NewClassBean implements Serializable {

    public int id;
    public String title;
    /**
     * Local flag: the selected category on the category screen.
     */
    public boolean isCheck;
}
