/* Stand-in for the app's backend server: the cart (one row per goods and spec of a user). */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderRoutes {

    static void register(Map<String, Route> r, Store db) {

        // The goods page's add-to-cart button: a line already in the cart grows by the number.
        r.put("user/addCart", Route.loggedIn((q, me) -> {
            JSONObject g = db.byId("goods", q.s("goods_id"));
            if (g == null) {
                return Reply.fail("商品不存在");
            }
            String spec = q.text("goods_spec_id");
            JSONObject s = spec.isEmpty() ? null : db.byId("goods_specs", spec);
            if (!spec.isEmpty() && (s == null || !Store.eq(s, "goods_id", g.getString("id")))) {
                return Reply.fail("商品规格不存在");
            }
            List<JSONObject> lines = cartLines(db, me, g.getString("id"), spec);
            int num = Math.max(1, q.i("goods_num", 1)) + (lines.isEmpty() ? 0 : lines.get(0).getIntValue("goods_num"));
            if (num > g.getIntValue("goods_stock")) {
                return Reply.fail(g.getString("goods_name") + " 库存不足");
            }
            JSONObject c = lines.isEmpty() ? new JSONObject(new LinkedHashMap<>()) : lines.get(0);
            if (lines.isEmpty()) {
                c.put("id", db.nextId("carts"));
                c.put("user_id", me.getString("id"));
                c.put("goods_id", g.getString("id"));
                c.put("goods_spec_id", spec);
                db.insert("carts", c);
            }
            c.put("goods_num", num);
            return Reply.ok("已加入购物车", null);
        }));

        // The cart screen's quantity: at least 1, at most what is in stock.
        r.put("user/updateCart", Route.loggedIn((q, me) -> {
            List<JSONObject> lines = cartLines(db, me, q.text("goods_id"), q.text("goods_spec_id"));
            if (lines.isEmpty()) {
                return Reply.fail("购物车中没有此商品");
            }
            int num = q.i("goods_num", 0);
            JSONObject g = db.byId("goods", q.text("goods_id"));
            if (num < 1) {
                return Reply.fail("数量有误");
            }
            if (num > g.getIntValue("goods_stock")) {
                return Reply.fail(g.getString("goods_name") + " 库存不足");
            }
            lines.get(0).put("goods_num", num);
            return Reply.ok("修改成功", null);
        }));

        r.put("user/delCart", Route.loggedIn((q, me) -> {
            List<JSONObject> lines = cartLines(db, me, q.text("goods_id"), q.text("goods_spec_id"));
            if (lines.isEmpty()) {
                return Reply.fail("购物车中没有此商品");
            }
            db.t("carts").removeAll(lines);
            return Reply.ok("删除成功", null);
        }));
    }

    static List<JSONObject> cartLines(Store db, JSONObject me, String goodsId, String specId) {
        return db.where("carts", c -> Store.eq(c, "user_id", me.getString("id")) && Store.eq(c, "goods_id", goodsId)
                && specId.equals(c.getString("goods_spec_id") == null ? "" : c.getString("goods_spec_id")));
    }
}
