/* Stand-in for the app's backend server: the forum ("post" module): circles and their followers,
 * templates, posts of every kind, likes, shares and comments with replies. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class ForumRoutes {

    /** Post types as ForumItemBean reads them. */
    static final int IMAGES = 1, VIDEO = 2, RICH = 3;

    static final Comments COMMENTS = new Comments("post_comments", "post_comment", "post_id", "posts",
            "帖子不存在", "create_time", ForumRoutes::comment);

    static void register(Map<String, Route> r, Store db) {

        /*------------------------------ circles ------------------------------*/

        r.put("post/postClassData", q -> {
            JSONObject me = q.me();
            List<JSONObject> rows = new ArrayList<>(db.t("post_classes"));
            rows.sort(Comparator.comparingInt(c -> c.getIntValue("class_sort")));
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> circle(db, c, me))
                    .collect(Collectors.toList()));
        });

        r.put("post/postClassById", q -> {
            JSONObject c = db.byId("post_classes", q.s("id"));
            return c == null ? Reply.fail("圈子不存在") : Reply.ok(circle(db, c, q.me()));
        });

        // Members = the circle's followers, with the likes their posts in it received.
        r.put("post/postClassUserData", q -> {
            String id = q.s("id");
            List<JSONObject> rows = Store.newest(db.where("circle_follows", f -> Store.eq(f, "circle_id", id)), "create_date");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : Store.page(rows, q.curr(), q.limit())) {
                JSONObject u = db.byId("users", f.getString("user_id"));
                if (u == null) {
                    continue;
                }
                String uid = u.getString("id");
                JSONObject v = new JSONObject(new LinkedHashMap<>());
                v.put("id", uid);
                v.put("avatar", u.getString("avatar"));
                v.put("nikename", u.getString("nikename"));
                v.put("circle_praise_num", db.where("posts", p -> Store.eq(p, "user_id", uid) && Store.eq(p, "class_id", id))
                        .stream().mapToInt(p -> db.praiseCount("post", p.getString("id"))).sum());
                list.add(v);
            }
            return Reply.ok(list);
        });

        r.put("post/focusCircle", Route.loggedIn((q, me) -> {
            JSONObject c = db.byId("post_classes", q.s("id"));
            if (c == null) {
                return Reply.fail("圈子不存在");
            }
            if (focused(db, c.getString("id"), me)) {
                return Reply.fail("您已关注");
            }
            follow(db, c.getString("id"), me);
            return Reply.ok("关注成功", null);
        }));

        r.put("post/cancelfocusCircle", Route.loggedIn((q, me) -> {
            boolean removed = db.t("circle_follows").removeIf(f -> Store.eq(f, "circle_id", q.s("id"))
                    && Store.eq(f, "user_id", me.getString("id")));
            return removed ? Reply.ok("取消关注", null) : Reply.fail("您还没有关注");
        }));

        r.put("post/getPostTemplet", q -> Reply.ok(db.t("post_templates")));

        r.put("post/addPostClass", Route.loggedIn((q, me) -> {
            if (q.text("title").isEmpty()) {
                return Reply.fail("请输入圈子名称");
            }
            if (q.text("content").isEmpty()) {
                return Reply.fail("请输入圈子描述");
            }
            JSONObject tpl = db.byId("post_templates", q.s("tag_pic_id"));
            if (tpl == null) {
                return Reply.fail("请选择模板");
            }
            if (db.find("post_classes", "name", q.text("title")) != null) {
                return Reply.fail("圈子名称已存在");
            }
            JSONObject c = new JSONObject(new LinkedHashMap<>());
            c.put("id", db.nextInt("post_classes"));
            c.put("name", q.text("title"));
            c.put("describe", q.text("content"));
            c.put("user_id", me.getString("id"));
            c.put("tag_pic", tpl.getString("tag_pic_url"));
            c.put("tag_pic_url", tpl.getString("tag_pic_url"));
            c.put("tag_bg_url", tpl.getString("tag_bg_url"));
            c.put("class_sort", db.t("post_classes").size() + 1);
            c.put("state", 1);
            c.put("create_date", Store.now());
            db.insert("post_classes", c);
            follow(db, c.getString("id"), me);
            return Reply.ok("创建成功", circle(db, c, me));
        }));

        /*------------------------------ posts ------------------------------*/

        // type = circle id (first forum); without it every post (second forum).
        r.put("post/page", q -> {
            JSONObject me = q.me();
            List<JSONObject> rows = Store.newest(db.where("posts", p -> !q.has("type") || Store.eq(p, "class_id", q.s("type"))),
                    "create_time");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(p -> view(db, p, me))
                    .collect(Collectors.toList()));
        });

        r.put("post/hot", q -> {
            JSONObject me = q.me();
            return Reply.ok(Store.newest(db.t("posts"), "create_time").stream().map(p -> view(db, p, me))
                    .sorted((a, b) -> b.getIntValue("like_count") - a.getIntValue("like_count"))
                    .limit(10).collect(Collectors.toList()));
        });

        // Two forms share the path: paragraphs (title, content_n, cover_image_n, type = circle id)
        // or a text with pictures (content, img_url = "url1,url2").
        r.put("post/add", Route.loggedIn((q, me) -> {
            if (q.has("content_1") || q.has("cover_image_1")) {
                if (q.text("title").isEmpty()) {
                    return Reply.fail("请输入标题");
                }
                if (q.text("cover_image_1").isEmpty()) {
                    return Reply.fail("请选择封面图");
                }
                if (q.text("content_1").isEmpty()) {
                    return Reply.fail("请输入内容");
                }
                StringBuilder html = new StringBuilder();
                List<String> pics = new ArrayList<>();
                JSONObject p = newPost(db, me, RICH, q.text("title"));
                for (int i = 1; i <= 3; i++) {
                    String img = q.text("cover_image_" + i);
                    String txt = q.text("content_" + i);
                    p.put("content_" + i, txt);
                    p.put("cover_image_" + i, img);
                    if (!img.isEmpty()) {
                        pics.add(img);
                        html.append("<p><img src=\"").append(img).append("\"/></p>");
                    }
                    if (!txt.isEmpty()) {
                        html.append("<p>").append(txt).append("</p>");
                    }
                }
                JSONObject circle = db.byId("post_classes", q.s("type"));
                p.put("class_id", circle == null ? 0 : circle.getIntValue("id"));
                p.put("content", html.toString());
                p.put("img_url", pics.get(0));
                p.put("img_urls", pics);
                return Reply.ok("发表成功", view(db, p, me));
            }
            if (q.text("content").isEmpty()) {
                return Reply.fail("请输入内容");
            }
            List<String> pics = Store.split(q.s("img_url")).stream().filter(s -> !"null".equals(s)).collect(Collectors.toList());
            JSONObject p = newPost(db, me, IMAGES, "");
            p.put("content", q.text("content"));
            p.put("img_url", pics.isEmpty() ? "" : pics.get(0));
            p.put("img_urls", pics);
            return Reply.ok("发布成功", view(db, p, me));
        }));

        r.put("post/addCustomText", Route.loggedIn((q, me) -> {
            if (q.text("title").isEmpty()) {
                return Reply.fail("请填写标题");
            }
            if (q.text("content").isEmpty()) {
                return Reply.fail("请填写内容");
            }
            JSONObject p = newPost(db, me, RICH, q.text("title"));
            p.put("content", q.s("content"));
            p.put("img_url", q.text("img_url"));
            p.put("img_urls", q.text("img_url").isEmpty() ? new ArrayList<>() : Store.split(q.text("img_url")));
            return Reply.ok("发布成功", view(db, p, me));
        }));

        r.put("post/addVideo", Route.loggedIn((q, me) -> {
            if (q.text("video_url").isEmpty()) {
                return Reply.fail("视频地址为空");
            }
            JSONObject p = newPost(db, me, VIDEO, q.text("content"));
            p.put("content", q.text("content"));
            p.put("img_url", q.text("img_url"));
            p.put("img_urls", new ArrayList<>());
            p.put("video_url", q.text("video_url"));
            return Reply.ok("发布成功", view(db, p, me));
        }));

        r.put("post/like", Route.loggedIn((q, me) ->
                Comments.praise(db, me, "posts", "post", q.s("id"), "帖子不存在", "亲，您已经点过赞了")));

        r.put("post/sharePost", q -> {
            JSONObject p = db.byId("posts", q.s("id"));
            if (p == null) {
                return Reply.fail("帖子不存在");
            }
            p.put("share_count", p.getIntValue("share_count") + 1);
            return Reply.ok("分享成功", p.getIntValue("share_count"));
        });

        r.put("post/like/pageByUser", Route.loggedIn((q, me) -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject l : Store.newest(db.where("praises", x -> Store.eq(x, "kind", "post")
                    && Store.eq(x, "user_id", me.getString("id"))), "create_date")) {
                JSONObject p = db.byId("posts", l.getString("target_id"));
                if (p != null) {
                    JSONObject v = view(db, p, me);
                    v.put("create_time", l.getString("create_date"));
                    list.add(v);
                }
            }
            return Reply.ok(Store.page(list, q.curr(), q.limit()));
        }));

        r.put("post/comment/pageByUser", Route.loggedIn((q, me) -> {
            List<JSONObject> rows = Store.newest(db.where("post_comments", c -> Store.eq(c, "user_id", me.getString("id"))),
                    "create_time");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> {
                JSONObject v = comment(db, c, me);
                v.put("like_count", db.praiseCount("post_comment", c.getString("id")));
                return v;
            }).collect(Collectors.toList()));
        }));

        r.put("post/countByUser", Route.loggedIn((q, me) -> {
            String uid = me.getString("id");
            JSONObject data = new JSONObject(new LinkedHashMap<>());
            data.put("comment_count", db.count("post_comments", c -> Store.eq(c, "user_id", uid)));
            data.put("like_count", db.count("praises", x -> Store.eq(x, "kind", "post") && Store.eq(x, "user_id", uid)));
            return Reply.ok(data);
        }));

        // The post page ForumWebActivity loads: its title, then its paragraphs (pictures and text).
        r.put("web/post_details", q -> {
            JSONObject p = db.byId("posts", q.s("id"));
            if (p == null) {
                return Reply.fail("帖子不存在");
            }
            StringBuilder html = new StringBuilder("<h1>").append(view(db, p, null).getString("title")).append("</h1>");
            html.append(p.getIntValue("type") == RICH ? p.getString("content") : "<p>" + p.getString("content") + "</p>");
            for (Object img : p.getIntValue("type") == IMAGES ? p.getJSONArray("img_urls") : new ArrayList<>()) {
                html.append("<p><img src=\"").append(img).append("\"/></p>");
            }
            return Reply.ok(html.toString());
        });

        /*------------------------------ comments ------------------------------*/

        r.put("post/postCommentData", q -> {
            JSONObject me = q.me();
            List<JSONObject> rows = Store.newest(db.where("post_comments", c -> Store.eq(c, "post_id", q.s("post_id"))
                    && Store.blank(c.getString("pid"))), "create_time");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> comment(db, c, me))
                    .collect(Collectors.toList()));
        });

        r.put("post/postReplyCommentData", q -> {
            JSONObject me = q.me();
            List<JSONObject> rows = db.where("post_comments", c -> Store.eq(c, "pid", q.s("id")));
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> comment(db, c, me))
                    .collect(Collectors.toList()));
        });

        r.put("post/addPostComment", Route.loggedIn((q, me) ->
                COMMENTS.add(db, q, me, q.text("post_id"), q.text("pid"), true, "请输入内容", "发表成功")));

        r.put("post/delPostComment", Route.loggedIn((q, me) -> COMMENTS.delete(db, me, q.s("id"))));

        r.put("post/postCommentPraise", Route.loggedIn((q, me) -> Comments.praise(db, me, "post_comments", "post_comment",
                q.s("comment_id"), "评论不存在", "亲，您已经点过赞了")));
    }

    static JSONObject newPost(Store db, JSONObject me, int type, String title) {
        JSONObject p = new JSONObject(new LinkedHashMap<>());
        p.put("id", db.nextId("posts"));
        p.put("user_id", me.getString("id"));
        p.put("class_id", 0);
        p.put("type", type);
        p.put("title", title);
        p.put("share_count", 0);
        p.put("create_time", Store.now());
        return db.insert("posts", p);
    }

    static boolean focused(Store db, String circleId, JSONObject me) {
        return me != null && db.count("circle_follows", f -> Store.eq(f, "circle_id", circleId)
                && Store.eq(f, "user_id", me.getString("id"))) > 0;
    }

    static void follow(Store db, String circleId, JSONObject me) {
        JSONObject f = new JSONObject(new LinkedHashMap<>());
        f.put("id", db.nextId("circle_follows"));
        f.put("circle_id", circleId);
        f.put("user_id", me.getString("id"));
        f.put("create_date", Store.now());
        db.insert("circle_follows", f);
    }

    /** ForumClassBean / ClassDetailsBean: creator, follower count, is_focus (0 = following). */
    static JSONObject circle(Store db, JSONObject c, JSONObject me) {
        JSONObject v = Store.copy(c);
        String id = c.getString("id");
        v.put("user_name", db.name(c.getString("user_id")));
        v.put("user_avatar", db.avatar(c.getString("user_id")));
        v.put("userNum", db.count("circle_follows", f -> Store.eq(f, "circle_id", id)));
        v.put("is_focus", focused(db, id, me) ? 0 : 1);
        return v;
    }

    /** One post as both ForumItemBean and PostCartBean read it. */
    static JSONObject view(Store db, JSONObject p, JSONObject me) {
        JSONObject v = Store.copy(p);
        String id = p.getString("id");
        v.put("nikename", db.name(p.getString("user_id")));
        v.put("avatar", db.avatar(p.getString("user_id")));
        v.put("comment_count", db.count("post_comments", c -> Store.eq(c, "post_id", id)));
        v.put("like_count", db.praiseCount("post", id));
        v.put("is_praise", db.praiseFlag("post", id, me));
        if (v.get("img_urls") == null) {
            v.put("img_urls", new ArrayList<>());
        }
        if (Store.blank(v.getString("cover_image_1"))) {
            v.put("cover_image_1", p.getString("img_url"));
        }
        if (Store.blank(v.getString("content_1"))) {
            v.put("content_1", Store.plain(p.getString("content"), 200));
        }
        if (Store.blank(v.getString("title"))) {
            v.put("title", Store.plain(p.getString("content"), 20));
        }
        return v;
    }

    /** ForumCommentBean. */
    static JSONObject comment(Store db, JSONObject c, JSONObject me) {
        JSONObject v = Store.copy(c);
        String id = c.getString("id");
        String uid = c.getString("user_id");
        v.put("nikename", db.name(uid));
        v.put("avatar", db.avatar(uid));
        v.put("user_name", db.name(uid));
        v.put("user_avatar", db.avatar(uid));
        v.put("comment_id", c.getString("pid"));
        v.put("reply_num", db.count("post_comments", x -> Store.eq(x, "pid", id)));
        v.put("like_count", db.praiseCount("post_comment", id));
        v.put("is_praise", db.praiseFlag("post_comment", id, me));
        return v;
    }

    /** CommentForumBean: my comment with the post it belongs to. */
    static JSONObject myComment(Store db, JSONObject c, JSONObject p) {
        JSONObject v = Store.copy(c);
        String pid = p.getString("id");
        v.put("title", p.getString("title"));
        v.put("img_url", p.getString("img_url"));
        v.put("type", p.getIntValue("type"));
        v.put("postContent", Store.plain(p.getString("content"), 200));
        v.put("user_name", db.name(c.getString("user_id")));
        v.put("user_avatar", db.avatar(c.getString("user_id")));
        v.put("comment_count", db.count("post_comments", x -> Store.eq(x, "post_id", pid)));
        v.put("like_count", db.praiseCount("post", pid));
        return v;
    }
}
