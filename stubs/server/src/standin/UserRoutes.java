/* Stand-in for the app's backend server: login, the user's account (passwords, pay password, balance,
 * yield way, friends), follows, collections, and the user's own comments and publications. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class UserRoutes {

    /** What one recommended friend earns the inviter, in cents (the friend list shows "100 元"). */
    static final int RECOMMEND_REWARD = 10000;

    static void register(Map<String, Route> r, Store db) {

        r.put("user/login", q -> {
            if (Store.blank(q.s("tel")) || Store.blank(q.s("password"))) {
                return Reply.fail("请输入手机号和密码");
            }
            JSONObject u = db.find("users", "tel", q.text("tel"));
            if (u == null) {
                return Reply.fail("该手机号未注册");
            }
            if (Store.blank(u.getString("password")) || !u.getString("password").equals(q.s("password"))) {
                return Reply.fail("账号或密码错误");
            }
            u.put("login_date", Store.now());
            JSONObject v = db.userView(u, u);
            v.put("token", db.login(u));
            return Reply.ok("登录成功", v);
        });

        r.put("user/getUserInfo", Route.loggedIn((q, me) -> Reply.ok(db.userView(me, me))));

        r.put("user/updateUserInfo", Route.loggedIn((q, me) -> {
            if (q.text("nikename").isEmpty()) {
                return Reply.fail("请输入昵称");
            }
            me.put("nikename", q.text("nikename"));
            me.put("sex", q.i("sex", 0));
            return Reply.ok("保存成功", db.userView(me, me));
        }));

        // No token is sent: the user is found by phone. The reply carries the password as it stood
        // before, so the app can tell a first setting (null) from a change.
        r.put("user/updatePwd", q -> {
            JSONObject u = db.find("users", "tel", q.text("tel"));
            if (u == null) {
                return Reply.fail("用户不存在");
            }
            if (q.text("password").length() < 6) {
                return Reply.fail("请输入至少6位密码");
            }
            String before = u.getString("password");
            u.put("password", q.text("password"));
            JSONObject v = db.userView(u, u);
            v.put("password", before);
            return Reply.ok(before == null ? "设置成功" : "修改成功", v);
        });

        // The code is made here and handed back in msgCode (no SMS gateway behind the stand-in).
        r.put("user/setExchangeSms", q -> {
            JSONObject u = db.find("users", "tel", q.text("tel"));
            if (u == null) {
                return Reply.fail("用户不存在");
            }
            u.put("msgCode", String.format("%06d", new Random().nextInt(1000000)));
            return Reply.ok("验证码已发送", db.userView(u, u));
        });

        r.put("user/UptadeExchangePwd", Route.loggedIn((q, me) -> {
            if (!me.getString("tel").equals(q.text("tel"))) {
                return Reply.fail("手机号与当前账号不一致");
            }
            if (Store.blank(me.getString("msgCode")) || !me.getString("msgCode").equals(q.text("msgCode"))) {
                return Reply.fail("验证码错误");
            }
            if (q.text("exchange_pwd").length() < 6) {
                return Reply.fail("请输入至少6位密码");
            }
            me.put("exchange_pwd", q.text("exchange_pwd"));
            me.put("msgCode", null);
            return Reply.ok("修改成功", db.userView(me, me));
        }));

        r.put("user/setExchangePwd", Route.loggedIn((q, me) -> {
            if (q.text("exchange_pwd").length() < 6) {
                return Reply.fail("请输入至少6位密码");
            }
            me.put("exchange_pwd", q.text("exchange_pwd"));
            return Reply.ok("设置成功", db.userView(me, me));
        }));

        r.put("user/getCpfUser", Route.loggedIn((q, me) -> {
            JSONObject data = new JSONObject(new LinkedHashMap<>());
            data.put("reppoint", Store.blank(me.getString("reppoint")) ? "0" : me.getString("reppoint"));
            return Reply.ok(data);
        }));

        // Pays an unpaid order from the in-app balance; points are yuan as text ("12.5").
        r.put("user/transferCPF", Route.loggedIn((q, me) -> {
            if (Store.blank(me.getString("exchange_pwd"))) {
                return Reply.fail("请先设置支付密码");
            }
            if (!me.getString("exchange_pwd").equals(q.s("pwd"))) {
                return Reply.fail("支付密码错误");
            }
            List<JSONObject> orders = ShopRoutes.orderRows(db, q.s("tid"), me);
            if (orders.isEmpty()) {
                return Reply.fail("订单不存在");
            }
            if (orders.stream().anyMatch(o -> o.getIntValue("order_status") != ShopRoutes.UNPAID)) {
                return Reply.fail("订单不是待付款状态");
            }
            int cents;
            try {
                cents = new java.math.BigDecimal(q.text("points")).movePointRight(2).intValue();
            } catch (Exception e) {
                return Reply.fail("支付金额有误");
            }
            // The balance pays exactly what the orders are due.
            if (cents != ShopRoutes.due(db, orders)) {
                return Reply.fail("支付金额与订单金额不符");
            }
            if (me.getIntValue("money") < cents) {
                return Reply.fail("娇子余额不足");
            }
            me.put("money", me.getIntValue("money") - cents);
            for (JSONObject o : orders) {
                o.put("order_status", ShopRoutes.TO_SHIP);
                o.put("pay_type", "balance");
                o.put("pay_date", Store.now());
            }
            orders.get(0).put("paid", cents);
            return Reply.ok("支付成功", null);
        }));

        r.put("user/updateYieldWay", Route.loggedIn((q, me) -> {
            int way = q.i("way", 0);
            if (way != 1 && way != 2) {
                return Reply.fail("收益方式有误");
            }
            me.put("is_yield", way);
            return Reply.ok("设置成功", null);
        }));

        r.put("user/getRecommendUser", Route.loggedIn((q, me) -> {
            List<JSONObject> friends = Store.newest(db.where("users", u -> Store.eq(u, "recommend_id", me.getString("id"))),
                    "create_date");
            return Reply.ok(Store.page(friends, q.curr(), q.limit()).stream().map(u -> {
                JSONObject f = new JSONObject(new LinkedHashMap<>());
                for (String k : new String[]{"id", "nikename", "sex", "invite_code", "integral", "avatar", "login_date", "status"}) {
                    f.put(k, u.get(k));
                }
                f.put("money", String.valueOf(u.getIntValue("money")));
                return f;
            }).collect(Collectors.toList()));
        }));

        r.put("user/getRecommendMoney", Route.loggedIn((q, me) -> {
            int n = db.count("users", u -> Store.eq(u, "recommend_id", me.getString("id")));
            JSONObject data = new JSONObject(new LinkedHashMap<>());
            data.put("recommendNum", n);
            data.put("money", n * RECOMMEND_REWARD);
            return Reply.ok(data);
        }));

        /*------------------------------ follows ------------------------------*/

        r.put("user/userAttention", Route.loggedIn((q, me) -> {
            JSONObject target = db.byId("users", q.s("id"));
            if (target == null) {
                return Reply.fail("用户不存在");
            }
            if (target == me) {
                return Reply.fail("不能关注自己");
            }
            if (db.follows(me.getString("id"), target.getString("id"))) {
                return Reply.fail("您已关注");
            }
            JSONObject f = new JSONObject(new LinkedHashMap<>());
            f.put("id", db.nextId("follows"));
            f.put("user_id", me.getString("id"));
            f.put("target_id", target.getString("id"));
            f.put("create_date", Store.now());
            db.insert("follows", f);
            return Reply.ok("关注成功", null);
        }));

        r.put("user/cancelUserAttention", Route.loggedIn((q, me) -> {
            boolean removed = db.t("follows").removeIf(f -> Store.eq(f, "user_id", me.getString("id"))
                    && Store.eq(f, "target_id", q.s("id")));
            return removed ? Reply.ok("取消关注", null) : Reply.fail("您还没有关注");
        }));

        r.put("user/userAttentionData", Route.loggedIn((q, me) -> {
            List<JSONObject> rows = Store.newest(db.where("follows", f -> Store.eq(f, "user_id", me.getString("id"))), "create_date");
            return Reply.ok(users(db, Store.page(rows, q.curr(), q.limit()), "target_id", me));
        }));

        r.put("user/userFansData", Route.loggedIn((q, me) -> {
            List<JSONObject> rows = Store.newest(db.where("follows", f -> Store.eq(f, "target_id", me.getString("id"))), "create_date");
            return Reply.ok(users(db, Store.page(rows, q.curr(), q.limit()), "user_id", me));
        }));

        /*------------------------------ collections (1 news, 2 debate, 3 small video) ------------------------------*/

        r.put("user/userCollect", Route.loggedIn((q, me) -> {
            int type = q.i("type", 0);
            String id = q.s("id");
            if (target(db, type, id) == null) {
                return Reply.fail("收藏的内容不存在");
            }
            if (db.collectFlag(type, id, me) == 0) {
                return Reply.fail("您已经收藏过了");
            }
            JSONObject c = new JSONObject(new LinkedHashMap<>());
            c.put("id", db.nextId("collects"));
            c.put("user_id", me.getString("id"));
            c.put("type", type);
            c.put("target_id", id);
            c.put("create_date", Store.now());
            db.insert("collects", c);
            return Reply.ok("收藏成功", null);
        }));

        // ids are target ids, one or "id1,id2,..." (no type is sent).
        r.put("user/cancelUserCollect", Route.loggedIn((q, me) -> {
            List<String> ids = Store.split(q.s("ids"));
            boolean removed = db.t("collects").removeIf(c -> Store.eq(c, "user_id", me.getString("id"))
                    && ids.contains(c.getString("target_id")));
            return removed ? Reply.ok("取消收藏", null) : Reply.fail("没有可取消的收藏");
        }));

        r.put("user/userCollectData", Route.loggedIn((q, me) -> {
            int type = q.i("type", 1);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : Store.newest(db.where("collects", c -> Store.eq(c, "user_id", me.getString("id"))
                    && c.getIntValue("type") == type), "create_date")) {
                JSONObject t = target(db, type, c.getString("target_id"));
                if (t != null) {
                    list.add(type == 2 ? DebateRoutes.listItem(db, t) : NewsRoutes.view(db, t, me));
                }
            }
            return Reply.ok(Store.page(list, q.curr(), q.limit()));
        }));

        r.put("user/oneKeyCancelUserCollect", Route.loggedIn((q, me) -> {
            int type = q.i("type", 0);
            db.t("collects").removeIf(c -> Store.eq(c, "user_id", me.getString("id")) && c.getIntValue("type") == type);
            return Reply.ok("已清空", null);
        }));

        /*------------------------------ my comments (1 news, 2 forum, 4 small video) ------------------------------*/

        r.put("user/userCommentData", Route.loggedIn((q, me) -> {
            int type = q.i("type", 1);
            String uid = me.getString("id");
            List<JSONObject> list = new ArrayList<>();
            if (type == 2) {
                for (JSONObject c : Store.newest(db.where("post_comments", c -> Store.eq(c, "user_id", uid)), "create_time")) {
                    JSONObject p = db.byId("posts", c.getString("post_id"));
                    if (p != null) {
                        list.add(ForumRoutes.myComment(db, c, p));
                    }
                }
            } else {
                for (JSONObject c : Store.newest(db.where("news_comments", c -> Store.eq(c, "user_id", uid)), "create_date")) {
                    JSONObject n = db.byId("news", c.getString("news_id"));
                    if (n != null && (n.getIntValue("show_type") == NewsRoutes.SMALL_VIDEO) == (type == 4)) {
                        JSONObject v = NewsRoutes.view(db, n, me);
                        v.put("news_id", n.getString("id"));
                        v.putAll(NewsRoutes.comment(db, c, me));
                        v.put("praise_num", db.praiseCount("news", n.getString("id")));
                        list.add(v);
                    }
                }
            }
            return Reply.ok(Store.page(list, q.curr(), q.limit()));
        }));

        /*------------------------------ my publications (1 news, 2 post, 3 debate, 4 small video) ------------------------------*/

        r.put("user/userPublishData", Route.loggedIn((q, me) -> {
            int type = q.i("type", 1);
            List<JSONObject> rows = Store.newest(db.where(table(type), mine(type, me.getString("id"))),
                    type == 2 ? "create_time" : "create_date");
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(x -> type == 2 ? ForumRoutes.view(db, x, me)
                    : type == 3 ? DebateRoutes.listItem(db, x) : NewsRoutes.view(db, x, me)).collect(Collectors.toList()));
        }));

        r.put("user/delPublishData", Route.loggedIn((q, me) -> {
            int type = q.i("type", 1);
            List<String> ids = Store.split(q.s("ids"));
            int n = deletePublished(db, type, mine(type, me.getString("id")).and(x -> ids.contains(x.getString("id"))));
            return n > 0 ? Reply.ok("删除成功", n) : Reply.fail("没有可删除的内容");
        }));

        r.put("user/oneKeyDelPublishData", Route.loggedIn((q, me) -> {
            int type = q.i("type", 1);
            return Reply.ok("删除成功", deletePublished(db, type, mine(type, me.getString("id"))));
        }));

        r.put("user/userAddressData", Route.loggedIn((q, me) -> {
            List<JSONObject> rows = db.where("addresses", a -> Store.eq(a, "user_id", me.getString("id")));
            // is_default 1 = the default address (listed first), 2 = not.
            rows.sort(Comparator.comparingInt(a -> a.getIntValue("is_default") == 1 ? 0 : 1));
            return Reply.ok(Store.page(rows, q.curr(), q.limit()));
        }));

        r.put("user/addUserAddress", Route.loggedIn((q, me) -> {
            JSONObject a = new JSONObject(new LinkedHashMap<>());
            a.put("id", db.nextId("addresses"));
            a.put("user_id", me.getString("id"));
            a.put("create_date", Store.now());
            return address(db, q, db.insert("addresses", a), "添加成功");
        }));

        r.put("user/updateUserAddress", Route.loggedIn((q, me) -> {
            JSONObject a = myAddress(db, q, me);
            return a == null ? Reply.fail("地址不存在") : address(db, q, a, "修改成功");
        }));

        r.put("user/delUserAddress", Route.loggedIn((q, me) -> {
            JSONObject a = myAddress(db, q, me);
            if (a == null) {
                return Reply.fail("地址不存在");
            }
            db.t("addresses").remove(a);
            return Reply.ok("删除成功", null);
        }));

        r.put("user/setDefaultAddress", Route.loggedIn((q, me) -> {
            JSONObject a = myAddress(db, q, me);
            if (a == null) {
                return Reply.fail("地址不存在");
            }
            makeDefault(db, a);
            return Reply.ok("设置成功", null);
        }));
    }

    /** The address the id names, when it is the caller's. */
    static JSONObject myAddress(Store db, Req q, JSONObject me) {
        JSONObject a = db.byId("addresses", q.s("id"));
        return a != null && Store.eq(a, "user_id", me.getString("id")) ? a : null;
    }

    /** Fills an address from the request; a new default one takes the flag from the user's others. */
    static Reply address(Store db, Req q, JSONObject a, String msg) {
        if (q.text("user_name").isEmpty() || q.text("user_phone").isEmpty() || q.text("user_address").isEmpty()) {
            return Reply.fail("请填写收货人、电话和详细地址");
        }
        for (String key : new String[]{"user_name", "user_phone", "province", "city", "county", "user_address"}) {
            a.put(key, q.text(key));
        }
        a.put("is_default", q.i("is_default", 2));
        if (a.getIntValue("is_default") == 1) {
            makeDefault(db, a);
        }
        return Reply.ok(msg, null);
    }

    static void makeDefault(Store db, JSONObject a) {
        for (JSONObject other : db.where("addresses", o -> Store.eq(o, "user_id", a.getString("user_id")))) {
            other.put("is_default", other == a ? 1 : 2);
        }
    }

    static List<JSONObject> users(Store db, List<JSONObject> follows, String key, JSONObject me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : follows) {
            JSONObject u = db.byId("users", f.getString(key));
            if (u != null) {
                JSONObject v = db.userView(u, me);
                v.remove("password");
                v.remove("exchange_pwd");
                v.remove("msgCode");
                list.add(v);
            }
        }
        return list;
    }

    static JSONObject target(Store db, int type, String id) {
        if (type == 2) {
            return db.byId("discusses", id);
        }
        if (type == 1 || type == 3) {
            return db.byId("news", id);
        }
        return null;
    }

    static String table(int type) {
        return type == 2 ? "posts" : type == 3 ? "discusses" : "news";
    }

    static Predicate<JSONObject> mine(int type, String uid) {
        Predicate<JSONObject> own = x -> Store.eq(x, "user_id", uid);
        if (type == 1) {
            return own.and(x -> x.getIntValue("show_type") != NewsRoutes.SMALL_VIDEO);
        }
        if (type == 4) {
            return own.and(x -> x.getIntValue("show_type") == NewsRoutes.SMALL_VIDEO);
        }
        return own;
    }

    /** Deletes publications with what hangs on them (comments, praises, collections). */
    static int deletePublished(Store db, int type, Predicate<JSONObject> p) {
        List<String> ids = db.where(table(type), p).stream().map(x -> x.getString("id")).collect(Collectors.toList());
        if (type == 2) {
            db.delete("posts", "post", x -> ids.contains(x.getString("id")));
            db.delete("post_comments", "post_comment", c -> ids.contains(c.getString("post_id")));
        } else if (type == 3) {
            db.delete("discusses", "discuss", x -> ids.contains(x.getString("id")));
            db.delete("discuss_comments", "discuss_comment", c -> ids.contains(c.getString("discuss_id")));
            db.delete("claims", "claim", c -> ids.contains(c.getString("discuss_id")));
            db.delete("counterclaims", "counterclaim", c -> ids.contains(c.getString("discuss_id")));
            db.t("collects").removeIf(c -> c.getIntValue("type") == 2 && ids.contains(c.getString("target_id")));
        } else {
            db.delete("news", "news", x -> ids.contains(x.getString("id")));
            db.delete("news_comments", "news_comment", c -> ids.contains(c.getString("news_id")));
            db.t("collects").removeIf(c -> c.getIntValue("type") != 2 && ids.contains(c.getString("target_id")));
        }
        return ids.size();
    }
}
