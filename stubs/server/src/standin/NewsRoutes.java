/* Stand-in for the app's backend server: the news area (categories, feeds, search, pinned and hot
 * lists, details with read count, comments and replies, praise, publishing). */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class NewsRoutes {

    /** show_type of a small video; those appear in the feed as one strip row. */
    static final int SMALL_VIDEO = 6;

    static final Comments COMMENTS = new Comments("news_comments", "news_comment", "news_id", "news",
            "资讯不存在", "create_date", NewsRoutes::comment);

    static void register(Map<String, Route> r, Store db) {

        r.put("news/newsClassData", q -> Reply.ok(db.t("news_classes").stream()
                .sorted(Comparator.comparingInt(c -> c.getIntValue("sort"))).collect(Collectors.toList())));

        // By category (class_id 0 = recommended, all categories), or by keyword in the title.
        r.put("news/newsData", q -> {
            JSONObject me = q.me();
            boolean search = q.has("title");
            String key = q.text("title").toLowerCase();
            int cls = q.i("class_id", 0);
            List<JSONObject> rows = Store.newest(db.where("news", n -> n.getIntValue("show_type") != SMALL_VIDEO
                    && (search ? String.valueOf(n.getString("title")).toLowerCase().contains(key) : cls == 0 || n.getIntValue("class_id") == cls)),
                    "create_date");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : Store.page(rows, q.curr(), q.limit())) {
                list.add(view(db, n, me));
            }
            if (!search && q.curr() == 1) {
                List<JSONObject> videos = Store.newest(db.where("news", n -> n.getIntValue("show_type") == SMALL_VIDEO
                        && (cls == 0 || n.getIntValue("class_id") == cls)), "create_date");
                if (!videos.isEmpty()) {
                    list.add(Math.min(2, list.size()), strip(db, cls, videos, me));
                }
            }
            return Reply.ok(list);
        });

        // key = pinned items, hot = most read.
        r.put("news/newsKeyData", q -> {
            JSONObject me = q.me();
            JSONObject data = new JSONObject(new LinkedHashMap<>());
            data.put("key", Store.newest(db.where("news", n -> n.getIntValue("is_top") == 1), "create_date")
                    .stream().map(n -> view(db, n, me)).collect(Collectors.toList()));
            data.put("hot", db.where("news", n -> n.getIntValue("show_type") != SMALL_VIDEO).stream()
                    .sorted((a, b) -> b.getIntValue("read_num") - a.getIntValue("read_num")).limit(5)
                    .map(n -> view(db, n, me)).collect(Collectors.toList()));
            return Reply.ok(data);
        });

        r.put("news/newsById", q -> {
            JSONObject n = db.byId("news", q.s("id"));
            if (n == null) {
                return Reply.fail("资讯不存在");
            }
            n.put("read_num", n.getIntValue("read_num") + 1);
            return Reply.ok(view(db, n, q.me()));
        });

        r.put("news/newsCommentData", q -> {
            JSONObject me = q.me();
            List<JSONObject> rows = Store.newest(db.where("news_comments", c -> Store.eq(c, "news_id", q.s("news_id"))
                    && Store.blank(c.getString("pid"))), "create_date");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> comment(db, c, me))
                    .collect(Collectors.toList()));
        });

        // Newest first, as the comments: after posting, the app reloads page 1 to show the new reply.
        r.put("news/newsReplyCommentData", q -> {
            JSONObject me = q.me();
            List<JSONObject> rows = Store.newest(db.where("news_comments", c -> Store.eq(c, "pid", q.s("id"))), "create_date");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> comment(db, c, me))
                    .collect(Collectors.toList()));
        });

        // Top-level comment, or (pid given) a reply under that comment.
        r.put("news/addNewsComment", Route.loggedIn((q, me) ->
                COMMENTS.add(db, q, me, q.text("news_id"), q.text("pid"), true, "评论内容不能为空", "评论成功")));

        r.put("news/newsPraise", Route.loggedIn((q, me) ->
                Comments.praise(db, me, "news", "news", q.s("news_id"), "资讯不存在", "您已经点过赞了")));

        // The match comment screen praises its comments through this path too.
        r.put("news/newsCommentPraise", Route.loggedIn((q, me) -> {
            String id = q.s("comment_id");
            Comments c = db.byId(COMMENTS.table, id) != null ? COMMENTS : MatchRoutes.COMMENTS;
            return Comments.praise(db, me, c.table, c.kind, id, "评论不存在", "您已经点过赞了");
        }));

        r.put("news/delNewsComment", Route.loggedIn((q, me) -> COMMENTS.delete(db, me, q.s("id"))));

        r.put("news/addVideo", Route.loggedIn((q, me) -> {
            if (q.text("title").isEmpty()) {
                return Reply.fail("请输入标题");
            }
            if (q.text("link_url").isEmpty()) {
                return Reply.fail("视频地址为空");
            }
            JSONObject n = newNews(db, me, q.i("class_id", 0), q.text("title"), "", q.i("show_type", SMALL_VIDEO),
                    q.text("show_content"));
            n.put("link_url", q.text("link_url"));
            n.put("news_from", q.i("news_from", 2));
            return Reply.ok("发布成功", view(db, n, me));
        }));

        r.put("news/addNews", Route.loggedIn((q, me) -> {
            if (q.text("title").isEmpty()) {
                return Reply.fail("请填写标题");
            }
            if (q.text("content").isEmpty()) {
                return Reply.fail("请填写内容");
            }
            if (db.byId("news_classes", q.s("class_id")) == null) {
                return Reply.fail("请选择分类");
            }
            JSONObject n = newNews(db, me, q.i("class_id", 0), q.text("title"), q.s("content"), q.i("show_type", 1),
                    q.text("show_content"));
            return Reply.ok("发布成功", view(db, n, me));
        }));
    }

    static JSONObject newNews(Store db, JSONObject me, int cls, String title, String content, int showType, String cover) {
        JSONObject n = new JSONObject(new LinkedHashMap<>());
        n.put("id", db.nextId("news"));
        n.put("class_id", cls);
        n.put("user_id", me.getString("id"));
        n.put("author_name", me.getString("nikename"));
        n.put("title", title);
        n.put("content", content);
        n.put("create_date", Store.now());
        n.put("is_link", 0);
        n.put("link_url", "");
        n.put("show_type", showType);
        n.put("show_content", cover);
        List<String> pics = new ArrayList<>();
        if (!cover.isEmpty()) {
            pics.add(cover);
        }
        Matcher m = Pattern.compile("<img[^>]*src=\"([^\"]+)\"").matcher(content);
        while (m.find()) {
            if (!pics.contains(m.group(1))) {
                pics.add(m.group(1));
            }
        }
        n.put("showContentArr", pics);
        n.put("read_num", 0);
        n.put("is_top", 0);
        return db.insert("news", n);
    }

    /** NewsBean with counts and the caller's inverted praise/collect flags. */
    static JSONObject view(Store db, JSONObject n, JSONObject me) {
        JSONObject v = Store.copy(n);
        String id = n.getString("id");
        v.put("comment_num", db.count("news_comments", c -> Store.eq(c, "news_id", id)));
        v.put("praise_num", db.praiseCount("news", id));
        v.put("is_praise", db.praiseFlag("news", id, me));
        v.put("is_collect", Math.min(db.collectFlag(1, id, me), db.collectFlag(3, id, me)));
        if (v.get("showContentArr") == null) {
            v.put("showContentArr", new ArrayList<>());
        }
        if (Store.blank(v.getString("author_name"))) {
            v.put("author_name", db.name(n.getString("user_id")));
        }
        return v;
    }

    /** The feed row that holds the small videos of a category. */
    static JSONObject strip(Store db, int cls, List<JSONObject> videos, JSONObject me) {
        JSONObject s = new JSONObject(new LinkedHashMap<>());
        s.put("id", "videos-" + cls);
        s.put("class_id", cls);
        s.put("title", "精彩小视频");
        s.put("author_name", "");
        s.put("create_date", videos.get(0).getString("create_date"));
        s.put("show_type", SMALL_VIDEO);
        s.put("is_link", 0);
        s.put("show_content", videos.get(0).getString("show_content"));
        s.put("showContentArr", new ArrayList<>());
        s.put("read_num", videos.stream().mapToInt(v -> v.getIntValue("read_num")).sum());
        s.put("comment_num", 0);
        s.put("praise_num", 0);
        s.put("is_praise", 1);
        s.put("is_collect", 1);
        s.put("videoList", videos.stream().map(v -> view(db, v, me)).collect(Collectors.toList()));
        return s;
    }

    /** NewsCommentBean: author from the users table, counts and the caller's praise flag. */
    static JSONObject comment(Store db, JSONObject c, JSONObject me) {
        return Comments.view(db, COMMENTS.table, COMMENTS.kind, c, me);
    }
}
