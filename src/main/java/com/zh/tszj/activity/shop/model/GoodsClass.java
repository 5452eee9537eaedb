package com.zh.tszj.activity.shop.model;

import java.io.Serializable;

/**
 * A goods category. Serializable, because it is a fragment argument ("key"); cached in the local
 * database, where top-level categories are the rows with parent_id "-1".
 */
public class GoodsClass implements Serializable {

    public int id;
    public String cat_name;
    public String parent_id;//"-1" 顶级分类
    public int cat_sort;
    /**
     * Local flag: the selected category in a picker.
     */
    public boolean isChecked;

    public GoodsClass() {
    }

    /**
     * A top-level category made on the client, such as the fixed "推荐" entry.
     */
    public GoodsClass(int id, String cat_name, int cat_sort) {
        this.id = id;
        this.cat_name = cat_name;
        this.cat_sort = cat_sort;
        this.parent_id = "-1";
    }
}
