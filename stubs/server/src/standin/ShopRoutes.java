/* Stand-in for the app's backend server: goods, shops and orders (prices and money in cents).
 * Orders are paid only from the in-app balance (user/transferCPF); no other payment is taken. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class ShopRoutes {

    /** order_status values as the order screens read them. */
    static final int TO_SHIP = 1, DONE = 3, REFUSED = 4, CANCELLED = 5, UNPAID = 6, TO_RECEIVE = 7, REFUNDING = 8, REFUNDED = 9;

    static void register(Map<String, Route> r, Store db) {

        /*------------------------------ goods ------------------------------*/

        r.put("goods/goodsById", q -> {
            JSONObject g = db.byId("goods", q.s("id"));
            return g == null ? Reply.fail("商品不存在") : Reply.ok(goods(db, g));
        });

        // By keyword, by shop, or by category (type) and sub-category (type2, 0 = all).
        r.put("goods/getGoods", q -> {
            Predicate<JSONObject> p;
            if (q.has("key")) {
                String key = q.text("key").toLowerCase();
                p = g -> String.valueOf(g.getString("goods_name")).toLowerCase().contains(key);
            } else if (q.has("shop_id")) {
                p = g -> Store.eq(g, "shop_id", q.s("shop_id"));
            } else {
                int type = q.i("type", 0);
                int type2 = q.i("type2", 0);
                p = g -> (type == 0 || g.getIntValue("class_id") == type) && (type2 == 0 || g.getIntValue("class_id2") == type2);
            }
            return Reply.ok(goodsPage(db, Store.newest(db.where("goods", p), "create_date"), q));
        });

        r.put("goods/getGoodsSpec", q -> Reply.ok(db.where("goods_specs", s -> Store.eq(s, "goods_id", q.s("goods_id")))));

        r.put("goods/getSeckillGoods", q -> Reply.ok(timed(db, 1)));
        r.put("goods/getTimeLimitGoods", q -> Reply.ok(timed(db, 2)));
        r.put("goods/getServerTime", q -> Reply.ok(System.currentTimeMillis()));
        r.put("goods/isShowBuyingSpree", q -> Reply.ok(!timed(db, 2).isEmpty()));

        r.put("goods/vipGoods", q -> Reply.ok(goodsPage(db, Store.newest(db.where("goods",
                g -> g.getIntValue("is_type") == q.i("is_type", 0)), "create_date"), q)));

        r.put("goods/getThreeOneThreeGoods", q -> Reply.ok(db.where("goods", g -> g.getIntValue("is_313") == 1
                && Store.eq(g, "shop_id", q.s("shop_id"))).stream().map(g -> goods(db, g)).collect(Collectors.toList())));

        r.put("goods/getCityGoods", q -> {
            String key = q.text("key").toLowerCase();
            return Reply.ok(goodsPage(db, Store.newest(db.where("goods", g -> g.getIntValue("is_city") == 1
                    && String.valueOf(g.getString("goods_name")).toLowerCase().contains(key)), "create_date"), q));
        });

        r.put("goods/getCityGoodsByArea", q -> Reply.ok(db.where("goods", g -> g.getIntValue("is_city") == 1
                && g.getIntValue("area_id") == q.i("id", -1)).stream().map(g -> goods(db, g)).collect(Collectors.toList())));

        // City goods around a point; the radius shrinks as the map zooms in. No point yet: all of them.
        r.put("goods/getCityGoodsByUser", q -> {
            String cls = q.text("class_id");
            double lon, lat;
            try {
                lon = Double.parseDouble(q.text("lon"));
                lat = Double.parseDouble(q.text("lat"));
            } catch (NumberFormatException e) {
                lon = Double.NaN;
                lat = Double.NaN;
            }
            double radiusKm = 50000 / Math.pow(2, Math.max(1, q.i("zoom", 10)));
            double x = lon, y = lat;
            return Reply.ok(db.where("goods", g -> g.getIntValue("is_city") == 1
                    && (cls.isEmpty() || "0".equals(cls) || cls.equals(g.getString("class_id")))
                    && (Double.isNaN(x) || km(y, x, g.getDoubleValue("latitude"), g.getDoubleValue("longitude")) <= radiusKm))
                    .stream().map(g -> goods(db, g)).collect(Collectors.toList()));
        });

        r.put("goods/recommendCityGoods", q -> {
            List<JSONObject> rows = db.where("goods", g -> g.getIntValue("is_city") == 1 && g.getIntValue("is_recommend") == 1);
            rows.sort((a, b) -> b.getIntValue("sale_num") - a.getIntValue("sale_num"));
            return Reply.ok(goodsPage(db, rows, q));
        });

        /*------------------------------ shops ------------------------------*/

        // With key: search by name (type "0" = every category); without: one category's ranking.
        r.put("shop/getShops", q -> {
            String type = q.text("type");
            String key = q.text("key").toLowerCase();
            List<JSONObject> rows = db.where("shops", s -> (type.isEmpty() || "0".equals(type) || "-1".equals(type)
                    || type.equals(s.getString("class_id"))) && String.valueOf(s.getString("shop_name")).toLowerCase().contains(key));
            rows.sort((a, b) -> b.getIntValue("sale_num") - a.getIntValue("sale_num"));
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(s -> shop(db, s)).collect(Collectors.toList()));
        });

        r.put("web/goods", q -> goodsPage(db, q.s("id")));

        r.put("shop/newShops", q -> Reply.ok(Store.page(Store.newest(db.t("shops"), "create_date"), q.curr(), q.limit())
                .stream().map(s -> shop(db, s)).collect(Collectors.toList())));

        // Flagship shops (is_ultimate 2), best sellers first.
        r.put("shop/ultimateShops", q -> {
            List<JSONObject> rows = db.where("shops", s -> s.getIntValue("is_ultimate") == 2);
            rows.sort((a, b) -> b.getIntValue("sale_num") - a.getIntValue("sale_num"));
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(s -> shop(db, s)).collect(Collectors.toList()));
        });

        r.put("shop/shopInfo", q -> {
            JSONObject s = db.byId("shops", q.s("id"));
            return s == null ? Reply.fail("店铺不存在") : Reply.ok(shop(db, s));
        });

        r.put("shop/getCityShop", q -> {
            String key = q.text("key").toLowerCase();
            List<JSONObject> rows = db.where("shops", s -> s.getIntValue("is_city") == 1
                    && String.valueOf(s.getString("shop_name")).toLowerCase().contains(key));
            return Reply.ok(Store.page(rows, q.curr(), q.limit()).stream().map(s -> shop(db, s)).collect(Collectors.toList()));
        });

        /*------------------------------ orders ------------------------------*/

        // goods = Base64 of [{goods_id, goods_spec_id, goods_num, ...}]; prices are taken from the
        // stored goods and specs. One order id, one row per shop.
        r.put("order/addOrder", Route.loggedIn((q, me) -> {
            JSONArray items = items(q.text("goods"));
            if (items == null) {
                return Reply.fail("商品信息有误");
            }
            if (items.isEmpty()) {
                return Reply.fail("请选择商品");
            }
            List<JSONObject> lines = new ArrayList<>();
            for (Object o : items) {
                JSONObject item = (JSONObject) o;
                JSONObject g = db.byId("goods", item.getString("goods_id"));
                if (g == null) {
                    return Reply.fail("商品不存在");
                }
                JSONObject spec = null;
                if (!Store.blank(item.getString("goods_spec_id"))) {
                    spec = db.byId("goods_specs", item.getString("goods_spec_id"));
                    if (spec == null || !Store.eq(spec, "goods_id", g.getString("id"))) {
                        return Reply.fail("商品规格不存在");
                    }
                }
                int num = Math.max(1, item.getIntValue("goods_num"));
                if (g.getIntValue("goods_stock") < num) {
                    return Reply.fail(g.getString("goods_name") + " 库存不足");
                }
                JSONObject line = line(g, spec, num);
                lines.add(line);
            }
            String orderId = String.valueOf(nextOrderId(db));
            Map<String, JSONObject> byShop = new LinkedHashMap<>();
            for (JSONObject line : lines) {
                JSONObject g = db.byId("goods", line.getString("id"));
                g.put("goods_stock", g.getIntValue("goods_stock") - line.getIntValue("goods_stock"));
                JSONObject row = byShop.computeIfAbsent(line.getString("shop_id"), sid -> newOrder(db, orderId, me, sid, q));
                row.getJSONArray("goods").add(line);
                row.put("all_price", row.getIntValue("all_price") + line.getIntValue("market_price") * line.getIntValue("goods_stock"));
                // The app never deletes settled lines itself: ordered goods leave the buyer's cart here.
                db.t("carts").removeAll(OrderRoutes.cartLines(db, me, line.getString("id"), line.getString("goods_spec_id")));
            }
            JSONObject data = new JSONObject(new LinkedHashMap<>());
            data.put("id", orderId);
            return Reply.ok("下单成功", data);
        }));

        // The cart, one row per shop with its goods lines, as the cart screen reads OrderInfo.
        r.put("user/userCartData", Route.loggedIn((q, me) -> {
            Map<String, JSONObject> byShop = new LinkedHashMap<>();
            for (JSONObject c : db.where("carts", c -> Store.eq(c, "user_id", me.getString("id")))) {
                JSONObject g = db.byId("goods", c.getString("goods_id"));
                JSONObject shop = byShop.computeIfAbsent(g.getString("shop_id"), sid -> {
                    JSONObject row = new JSONObject(new LinkedHashMap<>());
                    row.put("id", sid);
                    row.put("shop_name", db.byId("shops", sid).getString("shop_name"));
                    row.put("goodsList", new JSONArray());
                    return row;
                });
                shop.getJSONArray("goodsList").add(line(g, db.byId("goods_specs", c.getString("goods_spec_id")), c.getIntValue("goods_num")));
            }
            return Reply.ok(new ArrayList<>(byShop.values()));
        }));

        r.put("order/orderData", Route.loggedIn((q, me) ->
                Reply.ok(orderRows(db, q.s("order_id"), me).stream().map(o -> order(db, o)).collect(Collectors.toList()))));

        r.put("order/getOrderData", Route.loggedIn((q, me) -> {
            int status = q.i("order_status", 0);
            return Reply.ok(Store.newest(db.where("orders", o -> Store.eq(o, "user_id", me.getString("id"))
                    && (status == 0 || o.getIntValue("order_status") == status)), "create_date")
                    .stream().map(o -> order(db, o)).collect(Collectors.toList()));
        }));

        r.put("order/updateOrder", Route.loggedIn((q, me) -> {
            List<JSONObject> rows = orderRows(db, q.s("order_id"), me);
            if (rows.isEmpty()) {
                return Reply.fail("订单不存在");
            }
            if (rows.stream().anyMatch(o -> o.getIntValue("order_status") != UNPAID)) {
                return Reply.fail("订单不是待付款状态");
            }
            if (q.text("address").isEmpty() || q.text("linkman_tel").isEmpty()) {
                return Reply.fail("请选择地址");
            }
            boolean needsCode = rows.stream().anyMatch(o -> shopInt(db, o, "shop_type") == 2);
            if (needsCode && q.text("invite_code").isEmpty()) {
                return Reply.fail("请填写邀请码");
            }
            for (JSONObject o : rows) {
                o.put("address", q.text("address"));
                o.put("linkman", q.text("linkman"));
                o.put("linkman_tel", q.text("linkman_tel"));
                o.put("invite_code", q.text("invite_code"));
                o.put("order_remarks", q.text("order_remarks"));
                o.put("is_combination", q.i("is_combination", 2));
            }
            return Reply.ok("提交成功", null);
        }));

        // 5 = cancel an unpaid order (stock goes back), 3 = confirm receipt.
        r.put("order/updateOrderStatus", Route.loggedIn((q, me) -> {
            List<JSONObject> rows = orderRows(db, q.s("order_id"), me);
            if (rows.isEmpty()) {
                return Reply.fail("订单不存在");
            }
            int to = q.i("order_status", 0);
            int from = to == CANCELLED ? UNPAID : to == DONE ? TO_RECEIVE : -1;
            if (rows.stream().anyMatch(o -> o.getIntValue("order_status") != from)) {
                return Reply.fail("当前订单状态不能进行此操作");
            }
            for (JSONObject o : rows) {
                o.put("order_status", to);
                if (to == CANCELLED) {
                    for (Object l : o.getJSONArray("goods")) {
                        JSONObject g = db.byId("goods", ((JSONObject) l).getString("id"));
                        if (g != null) {
                            g.put("goods_stock", g.getIntValue("goods_stock") + ((JSONObject) l).getIntValue("goods_stock"));
                        }
                    }
                }
            }
            return Reply.ok("操作成功", null);
        }));

        r.put("order/delOrder", Route.loggedIn((q, me) -> {
            List<JSONObject> rows = orderRows(db, q.s("order_id"), me);
            if (rows.isEmpty()) {
                return Reply.fail("订单不存在");
            }
            if (rows.stream().anyMatch(o -> !java.util.Arrays.asList(DONE, REFUSED, CANCELLED, REFUNDED).contains(o.getIntValue("order_status")))) {
                return Reply.fail("当前订单不能删除");
            }
            db.t("orders").removeAll(rows);
            return Reply.ok("删除成功", null);
        }));

        // A paid order not yet shipped goes to "refunding".
        r.put("order/returnMoney", Route.loggedIn((q, me) -> {
            List<JSONObject> rows = orderRows(db, q.s("order_id"), me);
            if (rows.isEmpty()) {
                return Reply.fail("订单不存在");
            }
            if (rows.stream().anyMatch(o -> o.getIntValue("order_status") != TO_SHIP)) {
                return Reply.fail("当前订单不能退款");
            }
            rows.forEach(o -> o.put("order_status", REFUNDING));
            return Reply.ok("已申请退款", null);
        }));
    }

    /**
     * The goods page of ShopWebActivity: the goods row, and buttons that call the app's "android"
     * bridge; cart and buy first go through the server with the token the app hands to getInfo.
     */
    static Reply goodsPage(Store db, String id) {
        JSONObject g = db.byId("goods", id);
        if (g == null) {
            return Reply.fail("商品不存在");
        }
        String name = StandInServer.esc(g.getString("goods_name"));
        return Reply.ok("<h2>" + name + "</h2><p>￥" + g.getIntValue("market_price") / 100f + "</p><p>"
                + StandInServer.esc(goods(db, g).getString("shop_name")) + "</p><p>" + StandInServer.esc(g.getString("goods_desc")) + "</p>"
                + "<button onclick=\"android.backAction('')\">返回</button>"
                + "<button onclick=\"android.share('" + name + "', '', " + g.getIntValue("market_price") + ", '" + g.getIntValue("is_type") + "')\">分享</button>"
                + "<button onclick=\"android.jumpShop('" + g.getString("shop_id") + "')\">进店</button>"
                + "<button onclick=\"android.gotoService('" + g.getString("shop_id") + "', '" + name + "', '')\">客服</button>"
                + "<button onclick=\"android.getMore()\">更多</button>"
                + "<button onclick=\"send('user/addCart', '&goods_num=1', function () { android.jumpGoodsCar(''); })\">加入购物车</button>"
                + "<button onclick=\"send('order/addOrder', '&all_price=" + g.getIntValue("market_price") + "&all_old_price=" + g.getIntValue("market_price")
                + "&order_type=1&goods=' + encodeURIComponent('[{&quot;goods_id&quot;:&quot;" + id + "&quot;,&quot;goods_num&quot;:1}]'),"
                + " function (d) { android.jumpPayOrder(d.id); })\">立即购买</button>"
                + "<script>var token;"
                + "function getInfo(t) { token = t; }"
                + "function send(path, args, then) { if (!token) { android.jumpLogin(''); return; } var x = new XMLHttpRequest();"
                + " x.open('POST', '../' + path + '?token=' + token + '&goods_id=" + id + "' + args);"
                + " x.onload = function () { var r = JSON.parse(x.responseText); if (r.state == 1) { then(r.data); } else { alert(r.msg); } }; x.send(); }"
                + "</script>");
    }

    /** One goods line of an order or a cart: the goods, or its spec where one is chosen, and the number. */
    static JSONObject line(JSONObject g, JSONObject spec, int num) {
        JSONObject line = new JSONObject(new LinkedHashMap<>());
        line.put("id", g.getString("id"));
        line.put("goods_name", g.getString("goods_name"));
        line.put("goods_img", spec != null && !Store.blank(spec.getString("goods_spec_img"))
                ? spec.getString("goods_spec_img") : g.getString("goods_img"));
        line.put("goods_spec_id", spec == null ? "" : spec.getString("id"));
        line.put("spec_name", spec == null ? "" : spec.getString("spec_name"));
        line.put("market_price", spec == null ? g.getIntValue("market_price") : spec.getIntValue("market_price"));
        line.put("cpf_num", spec == null ? g.getIntValue("cpf_num") : spec.getIntValue("cpf_num"));
        line.put("goods_stock", num);
        line.put("shop_id", g.getString("shop_id"));
        return line;
    }

    /** The goods list of an order: Base64 (plain or URL-safe) of a JSON array, or the array itself. */
    static JSONArray items(String text) {
        if (text.startsWith("[")) {
            return JSON.parseArray(text);
        }
        for (Base64.Decoder d : new Base64.Decoder[]{Base64.getMimeDecoder(), Base64.getUrlDecoder()}) {
            try {
                return JSON.parseArray(new String(d.decode(text.replaceAll("\\s", "")), StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** What the balance must cover: the 娇子 amount when every shop takes it, else the price. */
    static int due(Store db, List<JSONObject> rows) {
        boolean cpf = rows.stream().allMatch(o -> shopInt(db, o, "is_open_jiaozipay") == 1);
        int sum = 0;
        for (JSONObject o : rows) {
            for (Object l : o.getJSONArray("goods")) {
                JSONObject line = (JSONObject) l;
                sum += (cpf ? line.getIntValue("cpf_num") : line.getIntValue("market_price")) * line.getIntValue("goods_stock");
            }
            if (!cpf && o.getIntValue("is_combination") == 1) {
                sum -= o.getJSONArray("goods").stream().mapToInt(l -> ((JSONObject) l).getIntValue("cpf_num")
                        * ((JSONObject) l).getIntValue("goods_stock")).sum();
            }
        }
        return Math.max(0, sum);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static List<JSONObject> goodsPage(Store db, List<JSONObject> rows, Req q) {
        return Store.page(rows, q.curr(), q.limit()).stream().map(g -> goods(db, g)).collect(Collectors.toList());
    }

    /** Flash-sale (1) or limited-time (2) goods not yet over, soonest first. */
    static List<JSONObject> timed(Store db, int kind) {
        long now = System.currentTimeMillis();
        return db.where("goods", g -> g.getIntValue("is_seckill") == kind && Store.time(g.getString("end_time")) > now)
                .stream().sorted(Comparator.comparing(g -> g.getString("start_time")))
                .map(g -> goods(db, g)).collect(Collectors.toList());
    }

    /** GoodsDetails (goods_stock here = what is in stock). */
    static JSONObject goods(Store db, JSONObject g) {
        JSONObject v = Store.copy(g);
        JSONObject s = db.byId("shops", g.getString("shop_id"));
        v.put("shop_name", s == null ? "" : s.getString("shop_name"));
        if (v.get("shop_price") != null) {
            v.put("shop_price", String.valueOf(v.get("shop_price")));
        }
        return v;
    }

    /** ShopDetails with a few of its goods. */
    static JSONObject shop(Store db, JSONObject s) {
        JSONObject v = Store.copy(s);
        v.put("goodsList", db.where("goods", g -> Store.eq(g, "shop_id", s.getString("id"))).stream().limit(3)
                .map(g -> goods(db, g)).collect(Collectors.toList()));
        return v;
    }

    static int nextOrderId(Store db) {
        int max = 100000;
        for (JSONObject o : db.t("orders")) {
            max = Math.max(max, Store.num(o, "order_id"));
        }
        return max + 1;
    }

    static JSONObject newOrder(Store db, String orderId, JSONObject me, String shopId, Req q) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("id", db.nextId("orders"));
        o.put("order_id", orderId);
        o.put("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orderId);
        o.put("user_id", me.getString("id"));
        o.put("shop_id", shopId);
        o.put("order_status", UNPAID);
        o.put("order_type", q.i("order_type", 1));
        o.put("all_price", 0);
        o.put("goods", new JSONArray());
        o.put("create_date", Store.now());
        return db.insert("orders", o);
    }

    static List<JSONObject> orderRows(Store db, String orderId, JSONObject me) {
        return db.where("orders", o -> Store.eq(o, "order_id", orderId) && Store.eq(o, "user_id", me.getString("id")));
    }

    static int shopInt(Store db, JSONObject o, String key) {
        JSONObject s = db.byId("shops", o.getString("shop_id"));
        return s == null ? 0 : s.getIntValue(key);
    }

    /** OrderInfo: id is the shop id (the shop title opens the shop), order_id the order. */
    static JSONObject order(Store db, JSONObject o) {
        JSONObject v = new JSONObject(new LinkedHashMap<>());
        JSONObject s = db.byId("shops", o.getString("shop_id"));
        if (s != null) {
            for (String k : new String[]{"shop_name", "shop_logo", "shop_background_img", "intro", "brand_type"}) {
                v.put(k, s.getString(k));
            }
            v.put("sale_num", String.valueOf(s.getIntValue("sale_num")));
            v.put("shop_type", s.getIntValue("shop_type"));
            v.put("is_ultimate", s.getIntValue("is_ultimate"));
            v.put("is_open_jiaozipay", s.getIntValue("is_open_jiaozipay"));
        }
        v.put("id", o.getString("shop_id"));
        v.put("order_id", o.getString("order_id"));
        v.put("order_no", o.getString("order_no"));
        v.put("type", String.valueOf(o.getIntValue("order_type")));
        v.put("order_status", o.getIntValue("order_status"));
        v.put("province", "");
        v.put("city", "");
        v.put("county", "");
        for (String k : new String[]{"address", "linkman", "linkman_tel", "invite_code", "order_remarks"}) {
            v.put(k, o.getString(k) == null ? "" : o.getString(k));
        }
        List<JSONObject> lines = new ArrayList<>();
        for (Object l : o.getJSONArray("goods")) {
            JSONObject line = Store.copy((JSONObject) l);
            line.put("shop_name", v.getString("shop_name"));
            line.put("invite_code", v.getString("invite_code"));
            lines.add(line);
        }
        v.put("goodsImg", lines.isEmpty() ? "" : lines.get(0).getString("goods_img"));
        v.put("goodsList", lines);
        return v;
    }
}
