/* Stand-in for the app's backend server: matches ("activity" module): the list, signing up, the
 * entries (works) with ranking, praise and comments with replies. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class MatchRoutes {

    static final Comments COMMENTS = new Comments("activity_comments", "activity_comment", "activity_user_id", "works",
            "作品不存在", "create_date", MatchRoutes::comment);

    static void register(Map<String, Route> r, Store db) {

        // is_apply 0 = signed up; then user_name/tel are the ones given at sign-up.
        r.put("activity/getActivityData", q -> {
            JSONObject me = q.me();
            return Reply.ok(Store.newest(db.t("activities"), "create_date").stream().map(a -> {
                JSONObject v = Store.copy(a);
                JSONObject apply = application(db, a.getString("id"), me);
                v.put("is_apply", apply == null ? 1 : 0);
                if (apply != null) {
                    v.put("user_name", apply.getString("name"));
                    v.put("tel", apply.getString("tel"));
                }
                return v;
            }).collect(Collectors.toList()));
        });

        r.put("activity/activityApply", Route.loggedIn((q, me) -> {
            JSONObject a = db.byId("activities", q.s("activity_id"));
            if (a == null) {
                return Reply.fail("活动不存在");
            }
            if (q.text("name").isEmpty() || q.text("tel").isEmpty()) {
                return Reply.fail("请填写姓名和手机号");
            }
            if (application(db, a.getString("id"), me) != null) {
                return Reply.fail("您已报名");
            }
            if (!Store.blank(a.getString("end_date")) && Store.time(a.getString("end_date")) < System.currentTimeMillis()) {
                return Reply.fail("活动已结束");
            }
            JSONObject row = new JSONObject(new LinkedHashMap<>());
            row.put("id", db.nextId("activity_applies"));
            row.put("activity_id", a.getString("id"));
            row.put("user_id", me.getString("id"));
            row.put("name", q.text("name"));
            row.put("tel", q.text("tel"));
            row.put("create_date", Store.now());
            db.insert("activity_applies", row);
            return Reply.ok("报名成功", null);
        }));

        // My entry in this match, or data null.
        r.put("activity/isPublishActivityProduct", Route.loggedIn((q, me) -> {
            JSONObject w = mine(db, q.s("activity_id"), me);
            return Reply.ok(w == null ? null : work(db, w, me));
        }));

        // One entry per user and match: publishing again replaces it.
        r.put("activity/publishActivityProduct", Route.loggedIn((q, me) -> {
            JSONObject a = db.byId("activities", q.s("activity_id"));
            if (a == null) {
                return Reply.fail("活动不存在");
            }
            int type = q.i("type", 0);
            if (type != 1 && type != 2) {
                return Reply.fail("作品类型有误");
            }
            if (q.text("title").isEmpty()) {
                return Reply.fail("请填写标题");
            }
            if (type == 2 && q.text("video_url").isEmpty()) {
                return Reply.fail("视频地址为空");
            }
            JSONObject w = mine(db, a.getString("id"), me);
            if (w == null) {
                w = new JSONObject(new LinkedHashMap<>());
                w.put("id", db.nextId("works"));
                w.put("activity_id", a.getString("id"));
                w.put("user_id", me.getString("id"));
                w.put("share_num", 0);
                db.insert("works", w);
            }
            w.put("type", type);
            w.put("title", q.text("title"));
            w.put("content", q.s("content") == null ? "" : q.s("content"));
            w.put("pic_url", q.text("pic_url"));
            w.put("video_url", q.text("video_url"));
            w.put("create_date", Store.now());
            return Reply.ok("发布成功", work(db, w, me));
        }));

        // Ranking: most praised first.
        r.put("activity/getTopActivityUser", q -> {
            JSONObject me = q.me();
            return Reply.ok(works(db, q.s("activity_id"), me).stream()
                    .sorted((x, y) -> y.getIntValue("praise_num") - x.getIntValue("praise_num"))
                    .limit(10).collect(Collectors.toList()));
        });

        r.put("activity/getallActivityUser", q ->
                Reply.ok(Store.page(works(db, q.s("activity_id"), q.me()), q.curr(), q.limit())));

        r.put("activity/activityUserById", q -> {
            JSONObject w = db.byId("works", q.s("id"));
            return w == null ? Reply.fail("作品不存在") : Reply.ok(work(db, w, q.me()));
        });

        r.put("activity/activityUserProductPraise", Route.loggedIn((q, me) ->
                Comments.praise(db, me, "works", "work", q.s("id"), "作品不存在", "亲，您已经点过赞了")));

        r.put("activity/activityUsercommentData", q -> {
            JSONObject me = q.me();
            List<JSONObject> rows = Store.newest(db.where("activity_comments", c -> Store.eq(c, "activity_user_id",
                    q.s("activity_user_id")) && Store.blank(c.getString("pid"))), "create_date");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> comment(db, c, me))
                    .collect(Collectors.toList()));
        });

        r.put("activity/activityUserReplyCommentData", q -> {
            JSONObject me = q.me();
            List<JSONObject> rows = db.where("activity_comments", c -> Store.eq(c, "pid", q.s("id")));
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> comment(db, c, me))
                    .collect(Collectors.toList()));
        });

        r.put("activity/addActivityUsercomment", Route.loggedIn((q, me) ->
                COMMENTS.add(db, q, me, q.s("activity_user_id"), q.text("pid"), false, "请输入内容", "评论成功")));

        r.put("activity/delActivityUserComment", Route.loggedIn((q, me) -> COMMENTS.delete(db, me, q.s("id"))));
    }

    static JSONObject application(Store db, String activityId, JSONObject me) {
        if (me == null) {
            return null;
        }
        return db.where("activity_applies", x -> Store.eq(x, "activity_id", activityId)
                && Store.eq(x, "user_id", me.getString("id"))).stream().findFirst().orElse(null);
    }

    static JSONObject mine(Store db, String activityId, JSONObject me) {
        return db.where("works", w -> Store.eq(w, "activity_id", activityId) && Store.eq(w, "user_id", me.getString("id")))
                .stream().findFirst().orElse(null);
    }

    static List<JSONObject> works(Store db, String activityId, JSONObject me) {
        return Store.newest(db.where("works", w -> Store.eq(w, "activity_id", activityId)), "create_date").stream()
                .map(w -> work(db, w, me)).collect(Collectors.toList());
    }

    /** WorksBean with author, counts and the caller's praise flag (0 = praised). */
    static JSONObject work(Store db, JSONObject w, JSONObject me) {
        JSONObject v = Store.copy(w);
        String id = w.getString("id");
        String uid = w.getString("user_id");
        int praises = db.praiseCount("work", id);
        v.put("user_name", db.name(uid));
        v.put("user_avatar", db.avatar(uid));
        v.put("user_applyid", uid);
        v.put("praise_num", praises);
        v.put("grade", String.valueOf(praises));
        v.put("comment_num", db.count("activity_comments", c -> Store.eq(c, "activity_user_id", id)));
        v.put("is_praise", db.praiseFlag("work", id, me));
        v.put("is_apply", application(db, w.getString("activity_id"), me) == null ? 1 : 0);
        return v;
    }

    /** MatchCommentBean; activity_user_id is the work id. */
    static JSONObject comment(Store db, JSONObject c, JSONObject me) {
        JSONObject v = Store.copy(c);
        String id = c.getString("id");
        v.put("user_name", db.name(c.getString("user_id")));
        v.put("user_avatar", db.avatar(c.getString("user_id")));
        v.put("comment_id", c.getString("pid"));
        v.put("praise_num", db.praiseCount("activity_comment", id));
        v.put("reply_num", db.count("activity_comments", x -> Store.eq(x, "pid", id)));
        v.put("is_praise", db.praiseFlag("activity_comment", id, me));
        return v;
    }
}
