/*
 * Declares the Retrofit HTTP endpoints for the debate, news and post (forum and club) features.
 * Every method returns an unexecuted Call<ResponseBody>, so the caller decides whether to run it
 * synchronously or enqueue it, and must parse the raw body itself. The base URL comes from
 * whichever Retrofit instance creates the proxy, not from this interface. Paged lists take curr
 * and limit. The user token always travels as a query or form parameter and never as a header.
 */
package com.zh.tszj.activity.forum;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Several methods share a path and differ only in their parameters. Both addNewsComment overloads
 * hit news/addNewsComment, and the second adds pid and user_pname for a reply. newsData filters by
 * class_id and token, while searchNewsData filters by title. postList pages by type, while
 * postList2 sends the token instead. Retrofit leaves out a query parameter whose value is null, so
 * a null string argument is simply not sent, while int arguments are always sent.
 */
public interface ForumAPI {

    @GET("discuss/discussReplyCommentData")
    Call<ResponseBody> discussReplyCommentData(@Query("discuss_id") String discuss_id, @Query("id") String id
            , @Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 首页滚动图片
     */
    @GET("carousel/discussCarouselData")
    Call<ResponseBody> discussCarouselData();

    /**
     * 点赞辩论评论
     */
    @POST("discuss/discussCommentPraise")
    Call<ResponseBody> discussCommentPraise(@Query("comment_id") String comment_id, @Query("token") String token);

    /**
     * 新闻列表数据
     */
    @GET("news/newsData?")
    Call<ResponseBody> newsData(@Query("class_id") int class_id, @Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 文章添加评论
     */
    @POST("news/addNewsComment?")
    Call<ResponseBody> addNewsComment(@Query("content") String content, @Query("news_id") String news_id, @Query("token") String token);

    /**
     * 添加回复评论/评论回复
     */
    @POST("news/addNewsComment?")
    Call<ResponseBody> addNewsComment(@Query("content") String content, @Query("news_id") String news_id, @Query("token") String token, @Query("pid") String pid, @Query("user_pname") String user_pname);

    /**
     * 点赞文章
     */
    @POST("news/newsPraise?")
    Call<ResponseBody> newsPraise(@Query("news_id") String news_id, @Query("token") String token);

    /**
     * 点赞评论
     */
    @POST("news/newsCommentPraise?")
    Call<ResponseBody> newsCommentPraise(@Query("comment_id") String comment_id, @Query("token") String token);

    /**
     * 评论
     */
    @GET("news/newsCommentData?")
    Call<ResponseBody> newsCommentData(@Query("token") String token, @Query("news_id") String id, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 回复
     */
    @GET("news/newsReplyCommentData?")
    Call<ResponseBody> newsReplyCommentData(@Query("token") String token, @Query("id") String id, @Query("user_id") String user_id, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 删除评论
     */
    @POST("news/delNewsComment?")
    Call<ResponseBody> delNewsComment(@Query("id") String id, @Query("token") String token);

    /**
     * 添加视频
     */
    @POST("news/addVideo")
    Call<ResponseBody> publicVideo(@Query("token") String token, @Query("title") String title, @Query("link_url") String link_url, @Query("show_content") String show_content, @Query("class_id") int class_id, @Query("show_type") int show_type, @Query("news_from") int news_from);

    /**
     * 获取反方理由
     */
    @GET("discuss/counterclaimData?")
    Call<ResponseBody> getCounterclaimData(@Query("discuss_id") String discuss_id, @Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 获取正方理由
     */
    @GET("discuss/claimData?")
    Call<ResponseBody> getClaimData(@Query("discuss_id") String discuss_id, @Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 创建辩题
     */
    @POST("discuss/addDiscuss")
    Call<ResponseBody> addDiscuss(@Query("content") String content, @Query("end_date") String end_date, @Query("img_url") String img_url, @Query("start_date") String start_date, @Query("title") String title, @Query("token") String token, @Query("viewpoint1") String viewpoint1, @Query("viewpoint2") String viewpoint2);

    /**
     * 创建辩题
     */
    @POST("discuss/addDiscuss_new")
    Call<ResponseBody> addDiscuss_new(@Query("content") String content, @Query("end_date") String end_date, @Query("img_url") String img_url, @Query("start_date") String start_date, @Query("title") String title, @Query("token") String token);

    /**
     * 辩题评论点赞
     */
    @POST("discuss/claimPraise")
    Call<ResponseBody> claimPraise(@Query("claim_id") String id, @Query("token") String token);

    /**
     * 辩题评论点赞
     */
    @POST("discuss/counterclaimPraise")
    Call<ResponseBody> counterclaimPraise(@Query("counterclaim_id") String id, @Query("token") String token);

    /**
     * 同意辩题(第一方)
     */
    @POST("discuss/addClaim")
    Call<ResponseBody> addClaim(@Query("content") String content, @Query("discuss_id") String discuss_id, @Query("title") String title, @Query("token") String token);

    /**
     * 反对/同意辩题(第二方)
     */
    @POST("discuss/addCounterclaim")
    Call<ResponseBody> addCounterclaim(@Query("content") String content, @Query("discuss_id") String discuss_id, @Query("title") String title, @Query("token") String token);

    /**
     * 发布辩论评论
     */
    @POST("discuss/launchAtirade")
    Call<ResponseBody> launchAtirade(@Query("content") String content, @Query("discuss_id") String discuss_id, @Query("pid") String pid, @Query("token") String token, @Query("user_pname") String user_pname);

    /**
     * 删除辩论评论
     */
    @POST("discuss/discussCommentDel")
    Call<ResponseBody> discussCommentDel(@Query("comment_id") String comment_id, @Query("token") String token);

    /**
     * 获取辩题弹幕信息
     */
    @GET("discuss/barrageData")
    Call<ResponseBody> barrageData(@Query("curr") int curr, @Query("limit") int limit, @Query("discuss_id") String discuss_id);

    /*=============================================debate  end=========================================================*/



    /*=============================================forum==========================================================*/

    /**
     * 获取辩题列表
     */
    @GET("discuss/discussData?")
    Call<ResponseBody> getDiscussData(@Query("curr") int curr, @Query("limit") int limit);
    /**
     * 发布帖子
     */
    @POST("post/add?")
    @FormUrlEncoded
    Call<ResponseBody> publishCart(@Field("token") String token, @Field("content") String content, @Field("img_url") String path);



    @POST("post/add?")
    @FormUrlEncoded
    Call<ResponseBody> addCart(@Field("token") String token, @Query("title") String title, @Query("type") String type, @Field("content_1") String content_1, @Field("cover_image_1") String cover_image_1, @Field("content_2") String content_2, @Field("cover_image_2") String cover_image_2, @Field("content_3") String content_3, @Field("cover_image_3") String cover_image_3);


    /**
     * 获取默认文档
     */
    @GET("post/getPostTemplet")
    Call<ResponseBody> getPostTemplet();

    /**
     * Takes only the token, so which user's counts come back depends on that token alone. The same
     * holds for commentList and likeList below, which add curr and limit to page through that
     * user's own comments and likes.
     */
    @GET("post/countByUser?")
    Call<ResponseBody> countByUser(@Query("token") String token);

    /**
     * 读取自己的评论
     */
    @GET("post/comment/pageByUser?")
    Call<ResponseBody> commentList(@Query("token") String token, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 读取喜欢
     */
    @GET("post/like/pageByUser?")
    Call<ResponseBody> likeList(@Query("token") String token, @Query("curr") int curr, @Query("limit") int limit);

    /**
     * 获取首页广告
     */
    @GET("advertise/showIndexAdvertising")
    Call<ResponseBody> showIndexAdvertising();

    /**
     * 获取轮播图片
     */
    @GET("carousel/postCarouselData")
    Call<ResponseBody> postCarouselData();

    /**
     * 获取社团列表
     */
    @GET("post/postClassData")
    Call<ResponseBody> postClassData(@Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);

    /**
     * 关注
     */
    @POST("post/focusCircle")
    Call<ResponseBody> focusCircle(@Query("id") String id, @Query("token") String token);

    /**
     * 取消关注
     */
    @POST("post/cancelfocusCircle")
    Call<ResponseBody> cancelfocusCircle(@Query("id") String id, @Query("token") String token);

    /**
     * 根据id读取社团
     */
    @GET("post/postClassById")
    Call<ResponseBody> postClassById(@Query("id") String id, @Query("token") String token);

    /**
     * 根据id读取社团发的内容
     */
    @GET("post/postClassUserData")
    Call<ResponseBody> postClassUserData(@Query("curr") int curr, @Query("limit") int limit, @Query("id") String id);

    /**
     * 赞
     */
    @POST("post/like")
    Call<ResponseBody> postLike(@Query("id") String id, @Query("token") String token);

    /**
     * 按类型读取
     */
    @GET("post/page?")
    Call<ResponseBody> postList(@Query("curr") int curr, @Query("limit") int limit, @Query("type") int type);

    /**
     * 获取全部恋爱
     */
    @GET("post/page?")
    Call<ResponseBody> postList2(@Query("curr") int curr, @Query("limit") int limit, @Query("token") String token);


    /**
     * 获取热门信息
     */
    @GET("post/hot")
    Call<ResponseBody> hotPostList();

    /**
     * Pages the replies of one post comment, with id naming the parent comment. New replies go
     * through addPostComment, which carries pid and user_pname alongside post_id. delPostComment
     * removes a reply by its id.
     */
    @GET("post/postReplyCommentData")
    Call<ResponseBody> postReplyCommentData(@Query("curr") int curr, @Query("limit") int limit, @Query("id") String id, @Query("token") String token);

    /**
     * 发表评论
     */
    @POST("post/addPostComment")
    Call<ResponseBody> addPostComment(@Query("content") String content, @Query("pid") String pid, @Query("post_id") String post_id, @Query("token") String token, @Query("user_pname") String user_pname);

    /**
     * 删除评论
     */
    @POST("post/delPostComment")
    Call<ResponseBody> delPostComment(@Query("id") String id, @Query("token") String token);

    /**
     * 点赞评论
     */
    @POST("post/postCommentPraise")
    Call<ResponseBody> postCommentPraise(@Query("comment_id") String comment_id, @Query("token") String token);

    /**
     * 分享帖子
     */
    @POST("post/sharePost")
    Call<ResponseBody> shareForum(@Query("id") String id, @Query("token") String token);

    /**
     * 添加社团
     */
    @POST("post/addPostClass")
    Call<ResponseBody> addPostClass(@Query("content") String content, @Query("tag_pic_id") String tag_pic_id, @Query("title") String title, @Query("token") String token);


    /**
     * 评论信息
     */
    @GET("post/postCommentData")
    Call<ResponseBody> getCommentList(@Query("curr") int curr, @Query("limit") int limit, @Query("post_id") String post_id, @Query("token") String token);


    /**
     * 发布视频
     */
    @POST("post/addVideo")
    Call<ResponseBody> addVideo(@Query("content") String content, @Query("img_url") String img_url, @Query("video_url") String video_url, @Query("token") String token);

    /**
     * 关键字新闻信息
     */
    @GET("news/newsKeyData?")
    Call<ResponseBody> newsKeyData();

    /**
     * 首页搜索功能
     */
    @GET("news/newsData?")
    Call<ResponseBody> searchNewsData(@Query("curr") int curr, @Query("limit") int limit, @Query("title") String content);


    /**
     * 根据id读取新闻
     */
    @GET("news/newsById?")
    Call<ResponseBody> newsById(@Query("id") String id, @Query("token") String token);

    /**
     * 新闻分类(标题和icon)
     */
    @GET("news/newsClassData")
    Call<ResponseBody> newsClassData();

    /**
     * 根据id读取辩题
     */
    @GET("discuss/discussById")
    Call<ResponseBody> getDiscussById(@Query("id") String id, @Query("token") String token);

    /**
     * 发布文章
     */
    @POST("news/addNews")
    @FormUrlEncoded
    Call<ResponseBody> addNews(@Field("class_id") int class_id, @Field("content") String content, @Field("show_type") int show_type, @Field("show_content") String show_content, @Field("title") String title, @Field("token") String token);

    /**
     * 发布图文帖子
     */
    @POST("post/addCustomText")
    @FormUrlEncoded
    Call<ResponseBody> addCustomText(@Field("content") String content, @Field("img_url") String img_url, @Field("title") String title, @Field("token") String token);

}
