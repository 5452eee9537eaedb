/*
 * Serializable holder for one user address: contact name and phone, province, city, county, and
 * default and delete flags.
 */
package com.zh.tszj.bean;

import java.io.Serializable;

public class AddressBean implements Serializable {

    public String id;
    public Object area_id;
    public String user_id;
    public String user_address;
    public String user_phone;
    public String user_name;
    public String province;
    public String city;
    /**
     * Starts as an empty string rather than null.
     */
    public String county="";
    public int is_default;
    public String create_date;
    public int del_flag;
    public Object token;
    public Object areaId_path;

}
