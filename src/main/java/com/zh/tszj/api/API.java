/*
 * Declares the server's HTTP endpoints for Retrofit; each method returns Call<ResponseBody>, so
 * callers receive the raw body and parse the JSON themselves. Paths are relative to the client's
 * base URL. Arguments go into the URL as query parameters even on POST; publishActivityProduct is
 * the one method that sends a form body through @Field. Several methods share a path and differ
 * only in which parameters they send: getGoods by keyword, by shop or by class, getShops by
 * keyword or by class, and noticeData with or without paging. Most list calls page with curr and
 * limit.
 */
package com.zh.tszj.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface API {

    /*=============================================start-up=========================================================*/

    /**
     * 商品分类 (top level and children; parent_id "-1" asks for all)
     */
    @GET("goods/goodsCatsData")
    Call<ResponseBody> goodsCatsData(@Query("parent_id") String parent_id);

    /**
     * 首页店铺 (type = goods class id)
     */
    @GET("shop/indexShops")
    Call<ResponseBody> indexShops();

    /**
     * 商城轮播图
     */
    @GET("carousel/carouselData")
    Call<ResponseBody> carouselData(@Query("type") String type);

    /**
     * 广告
     */
    @GET("advertise/advertiseData")
    Call<ResponseBody> advertiseData(@Query("site") String site);

    /**
     * 滚动公告
     */
    @GET("notice/noticeData")
    Call<ResponseBody> noticeData();

    /*=============================================notice=========================================================*/

    /**
     * 系统消息
     */
    @GET("notice/noticeData")
    Call<ResponseBody> noticeData(@Query("token") String token, @Query("type") int type, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 消息详情
     */
    @GET("notice/noticeDataById")
    Call<ResponseBody> noticeDataById(@Query("id") String id, @Query("token") String token);

    /**
     * 消息中心
     */
    @GET("notice/getNewNotice")
    Call<ResponseBody> getNewNotice(@Query("token") String token);

    /*=============================================goods=========================================================*/

    /**
     * 根据id读取商品
     */
    @GET("goods/goodsById")
    Call<ResponseBody> goodsById(@Query("id") String id);

    /**
     * 搜索商品
     */
    @GET("goods/getGoods")
    Call<ResponseBody> getGoods(@Query("curr") int curr, @Query("limit") int limit, @Query("key") String key);

    /**
     * 店铺的全部商品
     */
    @GET("goods/getGoods")
    Call<ResponseBody> getGoods(@Query("shop_id") String shop_id, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 分类商品 (type2 = sub class, 0 = all)
     */
    @GET("goods/getGoods")
    Call<ResponseBody> getGoods(@Query("type") int type, @Query("type2") int type2, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 商品规格
     */
    @GET("goods/getGoodsSpec")
    Call<ResponseBody> getGoodsSpec(@Query("goods_id") String goods_id);

    /**
     * 秒杀商品
     */
    @GET("goods/getSeckillGoods")
    Call<ResponseBody> getSeckillGoods();

    /**
     * 限时抢购商品
     */
    @GET("goods/getTimeLimitGoods")
    Call<ResponseBody> getTimeLimitGoods();

    /**
     * 服务器时间 (data = millis)
     */
    @GET("goods/getServerTime")
    Call<ResponseBody> getServerTime();

    /**
     * A GET with no parameters; like every other call here, its body comes back unparsed for the
     * caller to read.
     */
    @GET("goods/isShowBuyingSpree")
    Call<ResponseBody> isShowBuyingSpree();

    /**
     * 精选商品 (is_type 2 精选, 3 首页)
     */
    @GET("goods/vipGoods")
    Call<ResponseBody> vipGoods(@Query("is_type") int is_type, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 乐购313商品
     */
    @GET("goods/getThreeOneThreeGoods")
    Call<ResponseBody> getThreeOneThreeGoods(@Query("shop_id") String shop_id);

    /**
     * 同城商品
     */
    @GET("goods/getCityGoods")
    Call<ResponseBody> getCityGoods(@Query("curr") int curr, @Query("limit") int limit, @Query("key") String key);

    /**
     * 地区商品
     */
    @GET("goods/getCityGoodsByArea")
    Call<ResponseBody> getCityGoodsByArea(@Query("id") int id);

    /**
     * 附近商品
     */
    @GET("goods/getCityGoodsByUser")
    Call<ResponseBody> getCityGoodsByUser(@Query("lon") String lon, @Query("lat") String lat, @Query("zoom") int zoom, @Query("class_id") String class_id);

    /**
     * 同城推荐商品
     */
    @GET("goods/recommendCityGoods")
    Call<ResponseBody> recommendCityGoods(@Query("curr") int curr, @Query("limit") int limit);

    /**
     * 同城轮播图
     */
    @GET("carousel/onecityCarouselData")
    Call<ResponseBody> onecityCarouselData();

    /*=============================================shop=========================================================*/

    /**
     * 搜索店铺
     */
    @GET("shop/getShops")
    Call<ResponseBody> getShops(@Query("curr") int curr, @Query("limit") int limit, @Query("key") String key, @Query("type") String type);

    /**
     * 分类店铺
     */
    @GET("shop/getShops")
    Call<ResponseBody> getShops(@Query("type") String type, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 新驻店铺
     */
    @GET("shop/newShops")
    Call<ResponseBody> newShops(@Query("curr") int curr, @Query("limit") int limit);

    /**
     * 旗舰店铺 (is_ultimate 2)
     */
    @GET("shop/ultimateShops")
    Call<ResponseBody> ultimateShops(@Query("curr") int curr, @Query("limit") int limit);

    /**
     * 店铺信息
     */
    @GET("shop/shopInfo")
    Call<ResponseBody> shopInfo(@Query("id") String id);

    /**
     * 同城店铺
     */
    @GET("shop/getCityShop")
    Call<ResponseBody> getCityShop(@Query("curr") int curr, @Query("limit") int limit, @Query("key") String key);

    /*=============================================order=========================================================*/

    /**
     * 下单 (goods = Base64 of the goods JSON array; data = {"id"})
     */
    @POST("order/addOrder")
    Call<ResponseBody> addOrder(@Query("token") String token, @Query("all_price") int all_price, @Query("all_old_price") int all_old_price, @Query("order_type") int order_type, @Query("goods") String goods);

    /**
     * 订单信息
     */
    @GET("order/orderData")
    Call<ResponseBody> orderData(@Query("token") String token, @Query("order_id") String order_id);

    /**
     * 填写收货信息 (is_combination 1 = 娇子抵扣)
     */
    @POST("order/updateOrder")
    Call<ResponseBody> updateOrder(@Query("token") String token, @Query("order_id") String order_id, @Query("address") String address, @Query("linkman") String linkman, @Query("linkman_tel") String linkman_tel, @Query("invite_code") String invite_code, @Query("order_remarks") String order_remarks, @Query("is_combination") int is_combination);

    /**
     * 订单列表 (null = 全部)
     */
    @GET("order/getOrderData")
    Call<ResponseBody> getOrderData(@Query("token") String token, @Query("order_status") Integer order_status);

    /**
     * 修改订单状态 (5 取消, 3 确认收货)
     */
    @POST("order/updateOrderStatus")
    Call<ResponseBody> updateOrderStatus(@Query("token") String token, @Query("order_id") String order_id, @Query("order_status") int order_status);

    /**
     * 删除订单
     */
    @POST("order/delOrder")
    Call<ResponseBody> delOrder(@Query("token") String token, @Query("order_id") String order_id);

    /**
     * 退款
     */
    @POST("order/returnMoney")
    Call<ResponseBody> returnMoney(@Query("token") String token, @Query("order_id") String order_id);

    /*=============================================user=========================================================*/

    /**
     * 登录 (data = UserInfo + token)
     */
    @POST("user/login")
    Call<ResponseBody> login(@Query("tel") String tel, @Query("password") String password);

    /**
     * 用户信息
     */
    @GET("user/getUserInfo")
    Call<ResponseBody> getUserInfo(@Query("token") String token);

    /**
     * 修改个人资料 (sex 1 男, 2 女)
     */
    @POST("user/updateUserInfo")
    Call<ResponseBody> updateUserInfo(@Query("nikename") String nikename, @Query("sex") int sex, @Query("token") String token);

    /**
     * 设置/修改登录密码
     */
    @POST("user/updatePwd")
    Call<ResponseBody> updatePwd(@Query("tel") String tel, @Query("password") String password);

    /**
     * 支付密码验证码
     */
    @POST("user/setExchangeSms")
    Call<ResponseBody> setExchangeSms(@Query("tel") String tel);

    /**
     * 修改支付密码
     */
    @POST("user/UptadeExchangePwd")
    Call<ResponseBody> UptadeExchangePwd(@Query("msgCode") String msgCode, @Query("exchange_pwd") String exchange_pwd, @Query("tel") String tel, @Query("token") String token);

    /**
     * 设置支付密码
     */
    @POST("user/setExchangePwd")
    Call<ResponseBody> setExchangePwd(@Query("exchange_pwd") String exchange_pwd, @Query("token") String token);

    /**
     * 娇子余额 (data = {"reppoint"})
     */
    @GET("user/getCpfUser")
    Call<ResponseBody> getCpfUser(@Query("token") String token);

    /**
     * 娇子支付
     */
    @POST("user/transferCPF")
    Call<ResponseBody> transferCPF(@Query("token") String token, @Query("tid") String tid, @Query("points") String points, @Query("pwd") String pwd);

    /**
     * 收益方式 (1 权证, 2 股权)
     */
    @POST("user/updateYieldWay")
    Call<ResponseBody> updateYieldWay(@Query("token") String token, @Query("way") int way);

    /**
     * 推荐的好友
     */
    @GET("user/getRecommendUser")
    Call<ResponseBody> getRecommendUser(@Query("token") String token, @Query("curr") int curr, @Query("limit") int limit, @Query("type") int type);

    /**
     * 推荐收益 (data = {"recommendNum", "money"})
     */
    @GET("user/getRecommendMoney")
    Call<ResponseBody> getRecommendMoney(@Query("token") String token, @Query("type") int type);

    /**
     * 关注用户
     */
    @POST("user/userAttention")
    Call<ResponseBody> userAttention(@Query("id") String id, @Query("token") String token);

    /**
     * 取消关注用户
     */
    @POST("user/cancelUserAttention")
    Call<ResponseBody> cancelUserAttention(@Query("id") String id, @Query("token") String token);

    /**
     * 我的关注
     */
    @GET("user/userAttentionData")
    Call<ResponseBody> userAttentionData(@Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 我的粉丝
     */
    @GET("user/userFansData")
    Call<ResponseBody> userFansData(@Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 收藏 (type 1 资讯, 2 辩题, 3 小视频)
     */
    @POST("user/userCollect")
    Call<ResponseBody> userCollect(@Query("id") String id, @Query("token") String token, @Query("type") int type);

    /**
     * 取消收藏 (ids = "id1,id2")
     */
    @POST("user/cancelUserCollect")
    Call<ResponseBody> cancelUserCollect(@Query("ids") String ids, @Query("token") String token);

    /**
     * 我的收藏
     */
    @GET("user/userCollectData")
    Call<ResponseBody> userCollectData(@Query("curr") int curr, @Query("limit") int limit, @Query("token") String token, @Query("type") int type);

    /**
     * 清空收藏
     */
    @POST("user/oneKeyCancelUserCollect")
    Call<ResponseBody> oneKeyCancelUserCollect(@Query("token") String token, @Query("type") int type);

    /**
     * 我的评论 (type 1 资讯, 2 圈子, 4 小视频)
     */
    @GET("user/userCommentData")
    Call<ResponseBody> userCommentData(@Query("curr") int curr, @Query("limit") int limit, @Query("type") int type, @Query("token") String token);

    /**
     * 我的发布 (type 1 资讯, 2 圈子, 3 辩题, 4 小视频)
     */
    @GET("user/userPublishData")
    Call<ResponseBody> userPublishData(@Query("curr") int curr, @Query("limit") int limit, @Query("type") int type, @Query("token") String token);

    /**
     * 删除发布 (ids = "id1,id2")
     */
    @POST("user/delPublishData")
    Call<ResponseBody> delPublishData(@Query("ids") String ids, @Query("type") int type, @Query("token") String token);

    /**
     * 清空发布
     */
    @POST("user/oneKeyDelPublishData")
    Call<ResponseBody> oneKeyDelPublishData(@Query("type") int type, @Query("token") String token);

    /**
     * 收货地址
     */
    @GET("user/userAddressData")
    Call<ResponseBody> userAddressData(@Query("token") String token, @Query("curr") int curr, @Query("limit") int limit);

    /*=============================================activity=========================================================*/

    /**
     * 活动列表
     */
    @GET("activity/getActivityData")
    Call<ResponseBody> getActivityData(@Query("token") String token);

    /**
     * 活动报名
     */
    @POST("activity/activityApply")
    Call<ResponseBody> activityApply(@Query("activity_id") String activity_id, @Query("tel") String tel, @Query("name") String name, @Query("token") String token);

    /**
     * 我在活动中的作品 (null = 未发布)
     */
    @GET("activity/isPublishActivityProduct")
    Call<ResponseBody> isPublishActivityProduct(@Query("activity_id") String activity_id, @Query("token") String token);

    /**
     * 发布作品 (type 1 图文, 2 视频)
     */
    @POST("activity/publishActivityProduct")
    @FormUrlEncoded
    Call<ResponseBody> publishActivityProduct(@Field("token") String token, @Field("activity_id") String activity_id, @Field("type") int type, @Field("title") String title, @Field("content") String content, @Field("pic_url") String pic_url, @Field("video_url") String video_url);

    /**
     * 作品排行
     */
    @GET("activity/getTopActivityUser")
    Call<ResponseBody> getTopActivityUser(@Query("activity_id") String activity_id, @Query("token") String token);

    /**
     * 全部作品
     */
    @GET("activity/getallActivityUser")
    Call<ResponseBody> getallActivityUser(@Query("activity_id") String activity_id, @Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 作品详情
     */
    @GET("activity/activityUserById")
    Call<ResponseBody> activityUserById(@Query("id") String id, @Query("token") String token);

    /**
     * 点赞作品
     */
    @POST("activity/activityUserProductPraise")
    Call<ResponseBody> activityUserProductPraise(@Query("id") String id, @Query("token") String token);

    /**
     * 作品评论
     */
    @GET("activity/activityUsercommentData")
    Call<ResponseBody> activityUsercommentData(@Query("activity_user_id") String activity_user_id, @Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 评论/回复作品
     */
    @POST("activity/addActivityUsercomment")
    Call<ResponseBody> addActivityUsercomment(@Query("activity_user_id") String activity_user_id, @Query("content") String content, @Query("pid") String pid, @Query("user_pname") String user_pname, @Query("token") String token);

    /**
     * 删除作品评论
     */
    @POST("activity/delActivityUserComment")
    Call<ResponseBody> delActivityUserComment(@Query("id") String id, @Query("token") String token);

    /**
     * 作品评论的回复
     */
    @GET("activity/activityUserReplyCommentData")
    Call<ResponseBody> activityUserReplyCommentData(@Query("id") String id, @Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 新增收货地址
     */
    @POST("user/addUserAddress")
    Call<ResponseBody> addUserAddress(@Query("token") String token, @Query("user_name") String user_name, @Query("user_phone") String user_phone, @Query("province") String province, @Query("city") String city, @Query("county") String county, @Query("user_address") String user_address, @Query("is_default") int is_default);

    /**
     * 修改收货地址
     */
    @POST("user/updateUserAddress")
    Call<ResponseBody> updateUserAddress(@Query("id") String id, @Query("token") String token, @Query("user_name") String user_name, @Query("user_phone") String user_phone, @Query("province") String province, @Query("city") String city, @Query("county") String county, @Query("user_address") String user_address, @Query("is_default") int is_default);

    /**
     * 删除收货地址
     */
    @POST("user/delUserAddress")
    Call<ResponseBody> delUserAddress(@Query("id") String id, @Query("token") String token);

    /**
     * 设为默认地址
     */
    @POST("user/setDefaultAddress")
    Call<ResponseBody> setDefaultAddress(@Query("id") String id, @Query("token") String token);

    /**
     * 购物车
     */
    @GET("user/userCartData")
    Call<ResponseBody> userCartData(@Query("token") String token);

    /**
     * 购物车改数量
     */
    @POST("user/updateCart")
    Call<ResponseBody> updateCart(@Query("token") String token, @Query("goods_id") String goods_id, @Query("goods_spec_id") String goods_spec_id, @Query("goods_num") int goods_num);

    /**
     * 购物车删除
     */
    @POST("user/delCart")
    Call<ResponseBody> delCart(@Query("token") String token, @Query("goods_id") String goods_id, @Query("goods_spec_id") String goods_spec_id);

}
