/* Stand-in for the app's backend server: the in-memory tables, loaded from seed.json, and the
 * helpers every route shares (ids, dates, paging, users, praises, collections). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Store {

    static final String DATE = "yyyy-MM-dd HH:mm:ss";

    final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    /** token -> user id */
    final Map<String, String> tokens = new LinkedHashMap<>();
    /** uploaded and generated files by name */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Store(String seedJson) {
        JSONObject seed = JSON.parseObject(seedJson, Feature.OrderedField);
        long now = System.currentTimeMillis();
        for (String name : seed.keySet()) {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : seed.getJSONArray(name)) {
                JSONObject row = (JSONObject) o;
                // "@now+2d" style values become real dates relative to the start time.
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("@now")) {
                        e.setValue(relativeDate(now, (String) e.getValue()));
                    }
                }
                rows.add(row);
            }
            tables.put(name, rows);
        }
    }

    static String relativeDate(long now, String spec) {
        String s = spec.substring(4);
        long t = now;
        if (!s.isEmpty()) {
            char unit = s.charAt(s.length() - 1);
            long n = Long.parseLong(s.substring(1, s.length() - 1));
            long ms = unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L;
            t += (s.charAt(0) == '-' ? -1 : 1) * n * ms;
        }
        return new SimpleDateFormat(DATE).format(new Date(t));
    }

    static String now() {
        return new SimpleDateFormat(DATE).format(new Date());
    }

    static long time(String date) {
        try {
            return new SimpleDateFormat(DATE).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    List<JSONObject> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<JSONObject> where(String table, Predicate<JSONObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    JSONObject find(String table, String key, Object value) {
        if (value == null) {
            return null;
        }
        String v = String.valueOf(value);
        for (JSONObject row : t(table)) {
            if (v.equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    JSONObject byId(String table, Object id) {
        return find(table, "id", id);
    }

    int count(String table, Predicate<JSONObject> p) {
        return (int) t(table).stream().filter(p).count();
    }

    /** Next numeric id of a table (max + 1). */
    int nextInt(String table) {
        int max = 0;
        for (JSONObject row : t(table)) {
            try {
                max = Math.max(max, Integer.parseInt(row.getString("id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    String nextId(String table) {
        return String.valueOf(nextInt(table));
    }

    JSONObject insert(String table, JSONObject row) {
        t(table).add(row);
        return row;
    }

    static boolean eq(JSONObject row, String key, Object value) {
        return value != null && String.valueOf(value).equals(row.getString(key));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static <T> List<T> page(List<T> list, int curr, int limit) {
        if (curr < 1) {
            curr = 1;
        }
        if (limit < 1) {
            limit = 10;
        }
        int from = (curr - 1) * limit;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    /** Newest first by the given date column. */
    static List<JSONObject> newest(List<JSONObject> rows, String dateKey) {
        List<JSONObject> list = new ArrayList<>(rows);
        list.sort((a, b) -> {
            int c = String.valueOf(b.getString(dateKey)).compareTo(String.valueOf(a.getString(dateKey)));
            return c != 0 ? c : Integer.compare(num(b, "id"), num(a, "id"));
        });
        return list;
    }

    static int num(JSONObject row, String key) {
        try {
            return Integer.parseInt(row.getString(key));
        } catch (Exception e) {
            return 0;
        }
    }

    static JSONObject copy(JSONObject row) {
        JSONObject c = new JSONObject(new LinkedHashMap<>());
        c.putAll(row);
        return c;
    }

    static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String s : ids.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    static String plain(String html, int max) {
        String s = html == null ? "" : html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
        return s.length() > max ? s.substring(0, max) : s;
    }

    /*================================ users ================================*/

    String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("id"));
        return token;
    }

    JSONObject userByToken(String token) {
        if (token == null) {
            return null;
        }
        String id = tokens.get(token);
        return id == null ? null : byId("users", id);
    }

    String name(String userId) {
        JSONObject u = byId("users", userId);
        return u == null ? "" : u.getString("nikename");
    }

    String avatar(String userId) {
        JSONObject u = byId("users", userId);
        return u == null ? "" : u.getString("avatar");
    }

    boolean follows(String userId, String targetId) {
        return userId != null && count("follows", f -> eq(f, "user_id", userId) && eq(f, "target_id", targetId)) > 0;
    }

    /** UserInfo as the app reads it; counts are computed from the tables. */
    JSONObject userView(JSONObject u, JSONObject viewer) {
        JSONObject v = copy(u);
        String id = u.getString("id");
        v.remove("recommend_id");
        v.put("publish_num", count("news", n -> eq(n, "user_id", id)) + count("posts", p -> eq(p, "user_id", id))
                + count("discusses", d -> eq(d, "user_id", id)));
        v.put("attention_num", count("follows", f -> eq(f, "user_id", id)));
        v.put("fans_num", count("follows", f -> eq(f, "target_id", id)));
        v.put("getpraise_num", count("praises", p -> eq(p, "owner_id", id)));
        v.put("is_attention", viewer != null && follows(viewer.getString("id"), id) ? 0 : 1);
        return v;
    }

    /*================================ praises and collections ================================*/

    boolean praised(String kind, String targetId, JSONObject user) {
        return user != null && count("praises", p -> eq(p, "kind", kind) && eq(p, "target_id", targetId)
                && eq(p, "user_id", user.getString("id"))) > 0;
    }

    int praiseCount(String kind, String targetId) {
        return count("praises", p -> eq(p, "kind", kind) && eq(p, "target_id", targetId));
    }

    /** @return false when the user had already praised it */
    boolean praise(String kind, String targetId, JSONObject user, String ownerId) {
        if (praised(kind, targetId, user)) {
            return false;
        }
        JSONObject p = new JSONObject(new LinkedHashMap<>());
        p.put("id", nextId("praises"));
        p.put("kind", kind);
        p.put("target_id", targetId);
        p.put("user_id", user.getString("id"));
        p.put("owner_id", ownerId);
        p.put("create_date", now());
        insert("praises", p);
        return true;
    }

    /** The app's inverted flag: 0 = done, 1 = not. */
    int praiseFlag(String kind, String targetId, JSONObject user) {
        return praised(kind, targetId, user) ? 0 : 1;
    }

    int collectFlag(int type, String targetId, JSONObject user) {
        return user != null && count("collects", c -> eq(c, "type", type) && eq(c, "target_id", targetId)
                && eq(c, "user_id", user.getString("id"))) > 0 ? 0 : 1;
    }

    /** Removes rows of a table that match, with their praises. */
    int delete(String table, String praiseKind, Predicate<JSONObject> p) {
        List<JSONObject> gone = where(table, p);
        t(table).removeAll(gone);
        for (JSONObject g : gone) {
            t("praises").removeIf(x -> eq(x, "kind", praiseKind) && eq(x, "target_id", g.getString("id")));
        }
        return gone.size();
    }

    static JSONArray array(List<?> list) {
        JSONArray a = new JSONArray();
        a.addAll(list);
        return a;
    }
}
