/* Stand-in for the app's backend server: what the start screens load (goods categories, shops of
 * the home tabs, carousels, adverts) and the notices and system messages. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class StartRoutes {

    static void register(Map<String, Route> r, Store db) {

        // parent_id "-1" (or none) gives every class, top level and children; else the children.
        r.put("goods/goodsCatsData", q -> {
            String parent = q.s("parent_id");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : db.t("goods_classes")) {
                if (parent == null || "-1".equals(parent) || parent.equals(c.getString("parent_id"))) {
                    JSONObject v = Store.copy(c);
                    v.put("parent_id", c.getString("parent_id"));
                    v.put("isChecked", false);
                    list.add(v);
                }
            }
            list.sort(Comparator.comparingInt(c -> c.getIntValue("cat_sort")));
            return Reply.ok(list);
        });

        // One row per shop shown on a category tab; type = the shop's goods class.
        r.put("shop/indexShops", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : db.t("shops")) {
                if (s.getIntValue("is_index") != 1) {
                    continue;
                }
                JSONObject v = new JSONObject(new LinkedHashMap<>());
                v.put("id", s.getString("id"));
                v.put("shop_id", s.getString("id"));
                v.put("shop_name", s.getString("shop_name"));
                v.put("shop_img", s.getString("shop_logo"));
                v.put("type", s.getString("class_id"));
                list.add(v);
            }
            return Reply.ok(list);
        });

        r.put("carousel/carouselData", q -> Reply.ok(carousels(db, "shop", q.s("type"))));
        r.put("carousel/postCarouselData", q -> Reply.ok(carousels(db, "post", null)));
        r.put("carousel/discussCarouselData", q -> Reply.ok(carousels(db, "discuss", null)));
        r.put("carousel/onecityCarouselData", q -> Reply.ok(carousels(db, "onecity", null)));

        r.put("advertise/advertiseData", q -> Reply.ok(adverts(db, q.s("site"))));
        r.put("advertise/showIndexAdvertising", q -> Reply.ok(adverts(db, "2")));

        // Without token or type: the scrolling notices. With them: the user's system messages.
        Route systemMessages = Route.loggedIn((q, me) -> {
            int type = q.i("type", 1);
            List<JSONObject> list = messages(db, me).stream().filter(m -> m.getIntValue("type") == type)
                    .collect(Collectors.toList());
            return Reply.ok(Store.page(list, q.curr(), q.limit()));
        });
        r.put("notice/noticeData", q -> !q.has("token") && !q.has("type")
                ? Reply.ok(Store.newest(db.t("notices"), "create_date")) : systemMessages.handle(q));

        r.put("notice/noticeDataById", Route.loggedIn((q, me) -> {
            JSONObject m = db.byId("messages", q.s("id"));
            if (m == null || !visible(m, me)) {
                return Reply.fail("消息不存在");
            }
            if (!read(db, m, me)) {
                JSONObject row = new JSONObject(new LinkedHashMap<>());
                row.put("message_id", m.getString("id"));
                row.put("user_id", me.getString("id"));
                row.put("create_date", Store.now());
                db.insert("message_reads", row);
            }
            return Reply.ok(message(db, m, me));
        }));

        // Message centre: one summary row for system messages (type 1) and one for chats (type 2).
        r.put("notice/getNewNotice", Route.loggedIn((q, me) -> {
            List<JSONObject> list = new ArrayList<>();
            List<JSONObject> sys = messages(db, me).stream().filter(m -> m.getIntValue("type") == 1)
                    .collect(Collectors.toList());
            JSONObject s = new JSONObject(new LinkedHashMap<>());
            s.put("type", 1);
            s.put("title", "系统消息");
            s.put("list_title", sys.isEmpty() ? "暂无消息" : sys.get(0).getString("title"));
            s.put("not_read_num", (int) sys.stream().filter(m -> m.getIntValue("is_read") != 1).count());
            s.put("create_date", sys.isEmpty() ? "" : sys.get(0).getString("create_date"));
            list.add(s);
            JSONObject c = new JSONObject(new LinkedHashMap<>());
            c.put("type", 2);
            c.put("title", "聊天消息");
            c.put("list_title", "");
            c.put("not_read_num", 0);
            c.put("create_date", "");
            list.add(c);
            return Reply.ok(list);
        }));
    }

    static List<JSONObject> carousels(Store db, String place, String type) {
        return db.t("carousels").stream()
                .filter(c -> place.equals(c.getString("place")))
                .filter(c -> type == null || "-1".equals(type) || type.equals(c.getString("type")))
                .sorted(Comparator.comparingInt(c -> c.getIntValue("sort")))
                .collect(Collectors.toList());
    }

    static List<JSONObject> adverts(Store db, String site) {
        return db.t("adverts").stream()
                .filter(a -> site == null || site.equals(a.getString("site")))
                .sorted(Comparator.comparingInt(a -> a.getIntValue("sort")))
                .collect(Collectors.toList());
    }

    /** user_id "" = a message for everyone. */
    static boolean visible(JSONObject m, JSONObject me) {
        String to = m.getString("user_id");
        return Store.blank(to) || to.equals(me.getString("id"));
    }

    static boolean read(Store db, JSONObject m, JSONObject me) {
        return db.count("message_reads", x -> Store.eq(x, "message_id", m.getString("id"))
                && Store.eq(x, "user_id", me.getString("id"))) > 0;
    }

    static JSONObject message(Store db, JSONObject m, JSONObject me) {
        JSONObject v = Store.copy(m);
        v.put("is_read", read(db, m, me) ? 1 : 0);
        return v;
    }

    static List<JSONObject> messages(Store db, JSONObject me) {
        return Store.newest(db.t("messages"), "create_date").stream().filter(m -> visible(m, me))
                .map(m -> message(db, m, me)).collect(Collectors.toList());
    }
}
