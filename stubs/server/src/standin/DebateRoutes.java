/* Stand-in for the app's backend server: debates ("discuss" module): list, details, the two sides'
 * arguments, comments with replies, praise, creating a debate. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class DebateRoutes {

    static final Comments COMMENTS = new Comments("discuss_comments", "discuss_comment", "discuss_id", "discusses",
            "辩题不存在", "create_date", DebateRoutes::comment);

    static void register(Map<String, Route> r, Store db) {

        r.put("discuss/discussData", q -> {
            List<JSONObject> rows = Store.newest(db.t("discusses"), "create_date");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(d -> listItem(db, d))
                    .collect(Collectors.toList()));
        });

        r.put("discuss/discussById", q -> {
            JSONObject d = db.byId("discusses", q.s("id"));
            if (d == null) {
                return Reply.fail("辩题不存在");
            }
            JSONObject v = listItem(db, d);
            v.put("user_name", db.name(d.getString("user_id")));
            v.put("avatar", db.avatar(d.getString("user_id")));
            v.put("claim_num", db.count("claims", c -> Store.eq(c, "discuss_id", d.getString("id"))));
            v.put("counterclaim_num", db.count("counterclaims", c -> Store.eq(c, "discuss_id", d.getString("id"))));
            v.put("is_collect", db.collectFlag(2, d.getString("id"), q.me()));
            return Reply.ok(v);
        });

        // id "-1": the debate's own comments; otherwise the replies under comment id. Newest first.
        r.put("discuss/discussReplyCommentData", q -> {
            JSONObject me = q.me();
            String id = q.text("id");
            boolean top = id.isEmpty() || "-1".equals(id);
            List<JSONObject> rows = top
                    ? Store.newest(db.where("discuss_comments", c -> Store.eq(c, "discuss_id", q.s("discuss_id"))
                    && Store.blank(c.getString("pid"))), "create_date")
                    : Store.newest(db.where("discuss_comments", c -> Store.eq(c, "pid", id)), "create_date");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> comment(db, c, me))
                    .collect(Collectors.toList()));
        });

        r.put("discuss/barrageData", q -> {
            List<JSONObject> rows = Store.newest(db.where("discuss_comments", c -> Store.eq(c, "discuss_id", q.s("discuss_id"))),
                    "create_date");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(c -> comment(db, c, null))
                    .collect(Collectors.toList()));
        });

        // pid "-1" = a comment on the debate itself.
        r.put("discuss/launchAtirade", Route.loggedIn((q, me) -> COMMENTS.add(db, q, me, q.s("discuss_id"),
                "-1".equals(q.text("pid")) ? "" : q.text("pid"), false, "请输入内容", "发表成功")));

        r.put("discuss/discussCommentPraise", Route.loggedIn((q, me) ->
                praise(db, me, "discuss_comments", "discuss_comment", q.s("comment_id"))));

        r.put("discuss/discussCommentDel", Route.loggedIn((q, me) -> COMMENTS.delete(db, me, q.s("comment_id"))));

        r.put("discuss/claimData", q -> Reply.ok(side(db, q, "claims", "claim")));
        r.put("discuss/counterclaimData", q -> Reply.ok(side(db, q, "counterclaims", "counterclaim")));
        r.put("discuss/addClaim", Route.loggedIn((q, me) -> argue(db, q, me, "claims")));
        r.put("discuss/addCounterclaim", Route.loggedIn((q, me) -> argue(db, q, me, "counterclaims")));
        r.put("discuss/claimPraise", Route.loggedIn((q, me) -> praise(db, me, "claims", "claim", q.s("claim_id"))));
        r.put("discuss/counterclaimPraise", Route.loggedIn((q, me) ->
                praise(db, me, "counterclaims", "counterclaim", q.s("counterclaim_id"))));

        r.put("discuss/addDiscuss_new", Route.loggedIn((q, me) -> addDiscuss(db, q, me)));
        r.put("discuss/addDiscuss", Route.loggedIn((q, me) -> addDiscuss(db, q, me)));
    }

    /** DebateListItemBean; join_num = distinct people who argued or commented. */
    static JSONObject listItem(Store db, JSONObject d) {
        JSONObject v = Store.copy(d);
        String id = d.getString("id");
        Set<String> people = new HashSet<>();
        for (String t : new String[]{"claims", "counterclaims", "discuss_comments"}) {
            db.where(t, c -> Store.eq(c, "discuss_id", id)).forEach(c -> people.add(c.getString("user_id")));
        }
        v.put("join_num", people.size());
        return v;
    }

    /** NewsCommentBean shape, as the debate screens read it. */
    static JSONObject comment(Store db, JSONObject c, JSONObject me) {
        return Comments.view(db, COMMENTS.table, COMMENTS.kind, c, me);
    }

    static List<JSONObject> side(Store db, Req q, String table, String kind) {
        JSONObject me = q.me();
        List<JSONObject> rows = Store.newest(db.where(table, c -> Store.eq(c, "discuss_id", q.s("discuss_id"))), "create_date");
        return Store.page(rows, q.curr(), q.limit()).stream().map(c -> {
            JSONObject v = Store.copy(c);
            v.put("user_name", db.name(c.getString("user_id")));
            v.put("avatar", db.avatar(c.getString("user_id")));
            v.put("praise_num", db.praiseCount(kind, c.getString("id")));
            v.put("is_praise", db.praiseFlag(kind, c.getString("id"), me));
            return v;
        }).collect(Collectors.toList());
    }

    /** An argument for one side; only while the debate is open. */
    static Reply argue(Store db, Req q, JSONObject me, String table) {
        if (q.text("content").isEmpty()) {
            return Reply.fail("请填写内容");
        }
        JSONObject d = db.byId("discusses", q.s("discuss_id"));
        if (d == null) {
            return Reply.fail("辩题不存在");
        }
        long now = System.currentTimeMillis();
        if (!Store.blank(d.getString("start_date")) && Store.time(d.getString("start_date")) > now) {
            return Reply.fail("话题暂未开始");
        }
        if (!Store.blank(d.getString("end_date")) && Store.time(d.getString("end_date")) < now) {
            return Reply.fail("话题已结束");
        }
        JSONObject c = new JSONObject(new LinkedHashMap<>());
        c.put("id", db.nextId(table));
        c.put("discuss_id", d.getString("id"));
        c.put("user_id", me.getString("id"));
        c.put("title", q.text("title"));
        c.put("content", q.s("content"));
        c.put("create_date", Store.now());
        db.insert(table, c);
        return Reply.ok("发表成功", null);
    }

    static Reply praise(Store db, JSONObject me, String table, String kind, String id) {
        return Comments.praise(db, me, table, kind, id, "内容不存在", "亲，已经点过赞了");
    }

    static Reply addDiscuss(Store db, Req q, JSONObject me) {
        if (q.text("title").isEmpty()) {
            return Reply.fail("请输入标题");
        }
        if (q.text("content").isEmpty()) {
            return Reply.fail("请输入内容");
        }
        if (q.text("img_url").isEmpty()) {
            return Reply.fail("请选择图片");
        }
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("id", db.nextId("discusses"));
        d.put("title", q.text("title"));
        d.put("content", q.text("content"));
        d.put("img_url", q.text("img_url"));
        d.put("start_date", q.text("start_date").isEmpty() ? Store.now() : q.text("start_date"));
        d.put("end_date", q.text("end_date"));
        d.put("viewpoint1", q.text("viewpoint1"));
        d.put("viewpoint2", q.text("viewpoint2"));
        d.put("user_id", me.getString("id"));
        d.put("create_date", Store.now());
        db.insert("discusses", d);
        return Reply.ok("发布成功", listItem(db, d));
    }
}
