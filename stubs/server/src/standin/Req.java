/* Stand-in for the app's backend server: one request, its merged query and form parameters and
 * the user its token names. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Req {

    final String path;
    final Map<String, String> p;
    final Store db;

    Req(String path, Map<String, String> params, Store db) {
        this.path = path;
        this.p = params;
        this.db = db;
    }

    String s(String name) {
        return p.get(name);
    }

    /** Trimmed text, "" when absent. */
    String text(String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    int i(String name, int def) {
        try {
            return Integer.parseInt(p.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    boolean has(String name) {
        return p.containsKey(name);
    }

    int curr() {
        return Math.max(1, i("curr", 1));
    }

    int limit() {
        return i("limit", 10);
    }

    /** The logged-in user, or null for a missing or unknown token. */
    JSONObject me() {
        return db.userByToken(p.get("token"));
    }
}
