package com.zh.tszj.activity.shop.utils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The areas of each region of 每城壹品, by the names the district outlines are stored under.
 */
public class MapUtils {

    public static Map<String, List<String>> getData() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        map.put("华南专区", Arrays.asList("广东省", "广西壮族自治区", "海南省"));
        map.put("华北专区", Arrays.asList("北京市", "天津市", "河北省", "山西省", "内蒙古自治区"));
        map.put("西南专区", Arrays.asList("重庆市", "四川省", "贵州省", "云南省", "西藏自治区"));
        map.put("东北专区", Arrays.asList("辽宁省", "吉林省", "黑龙江省"));
        map.put("西北专区", Arrays.asList("陕西省", "甘肃省", "青海省", "宁夏回族自治区", "新疆维吾尔自治区"));
        map.put("华东专区", Arrays.asList("上海市", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "台湾省"));
        return map;
    }
}
