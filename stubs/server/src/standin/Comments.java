/* Stand-in for the app's backend server: what the news, forum, debate and match areas share: their
 * comments with replies (adding, deleting one's own with its replies, the plain view) and praising. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

class Comments {

    /** One comment row as its area's screens read it. */
    interface View {
        JSONObject of(Store db, JSONObject c, JSONObject me);
    }

    final String table;
    /** Praise kind of one comment. */
    final String kind;
    /** The column naming the row commented on, that row's table and the failure when it is missing. */
    final String on;
    final String onTable;
    final String missing;
    final String dateKey;
    final View view;

    Comments(String table, String kind, String on, String onTable, String missing, String dateKey, View view) {
        this.table = table;
        this.kind = kind;
        this.on = on;
        this.onTable = onTable;
        this.missing = missing;
        this.dateKey = dateKey;
        this.view = view;
    }

    /**
     * A comment on the row onId names, or (pid not "") a reply under comment pid. With fromParent a
     * reply goes on its parent's row whatever onId says; else the row is checked before the parent.
     */
    Reply add(Store db, Req q, JSONObject me, String onId, String pid, boolean fromParent, String empty, String done) {
        if (q.text("content").isEmpty()) {
            return Reply.fail(empty);
        }
        JSONObject parent = pid.isEmpty() ? null : db.byId(table, pid);
        if (fromParent && !pid.isEmpty()) {
            if (parent == null) {
                return Reply.fail("评论不存在");
            }
            onId = parent.getString(on);
        }
        JSONObject target = db.byId(onTable, onId);
        if (target == null) {
            return Reply.fail(missing);
        }
        if (!pid.isEmpty() && parent == null) {
            return Reply.fail("评论不存在");
        }
        JSONObject c = new JSONObject(new LinkedHashMap<>());
        c.put("id", db.nextId(table));
        c.put(on, target.getString("id"));
        c.put("user_id", me.getString("id"));
        c.put("pid", pid);
        c.put("user_pname", q.text("user_pname"));
        c.put("content", q.s("content"));
        c.put(dateKey, Store.now());
        db.insert(table, c);
        return Reply.ok(done, view.of(db, c, me));
    }

    /** Deletes the caller's own comment with its replies (and their praises). */
    Reply delete(Store db, JSONObject me, String id) {
        JSONObject c = db.byId(table, id);
        if (c == null) {
            return Reply.fail("评论不存在");
        }
        if (!Store.eq(c, "user_id", me.getString("id"))) {
            return Reply.fail("只能删除自己的评论");
        }
        String cid = c.getString("id");
        db.delete(table, kind, x -> Store.eq(x, "id", cid) || Store.eq(x, "pid", cid));
        return Reply.ok("删除成功", null);
    }

    /** NewsCommentBean shape (news and debates): author, counts and the caller's praise flag. */
    static JSONObject view(Store db, String table, String kind, JSONObject c, JSONObject me) {
        JSONObject v = Store.copy(c);
        String id = c.getString("id");
        v.put("user_name", db.name(c.getString("user_id")));
        v.put("user_avatar", db.avatar(c.getString("user_id")));
        v.put("praise_num", db.praiseCount(kind, id));
        v.put("reply_num", db.count(table, x -> Store.eq(x, "pid", id)));
        v.put("is_praise", db.praiseFlag(kind, id, me));
        return v;
    }

    /** Praises the row of table that id names, once per user; its author gets the credit. */
    static Reply praise(Store db, JSONObject me, String table, String kind, String id, String missing, String again) {
        JSONObject row = db.byId(table, id);
        if (row == null) {
            return Reply.fail(missing);
        }
        return db.praise(kind, id, me, row.getString("user_id"))
                ? Reply.ok("点赞成功", db.praiseCount(kind, id)) : Reply.fail(again);
    }
}
