package com.zh.tszj.activity.shop;

/**
 * The store home (ShopHome313Activity) under the name its callers start: the shop id goes as the
 * Intent action.
 */
public class ShopHomeActivity extends ShopHome313Activity {
}
