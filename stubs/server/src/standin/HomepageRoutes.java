/* Stand-in for the app's backend server: the personal homepage that PersonalHomepageActivity loads,
 * and what a user has published, which that page lists. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class HomepageRoutes {

    /**
     * The page learns its user when the app calls getInfo(token, userId); it then lists that user's
     * news, short videos, circle posts and debates, each opening through the app's "android" bridge.
     */
    private static final String PAGE = "<div id=\"home\"></div><script>"
            + "var home, signedIn;"
            + "function getInfo(token, userId) { signedIn = !!token; var x = new XMLHttpRequest();"
            + " x.open('GET', '../page/personalHome?id=' + encodeURIComponent(userId));"
            + " x.onload = function () { home = JSON.parse(x.responseText).data; show(); }; x.send(); }"
            + "function row(action, title) { return '<p onclick=\"' + action + '\">' + title + '</p>'; }"
            + "function show() { var u = home.user, h = '<h1>' + u.nikename + '</h1>'"
            + " + row('android.backAction()', '返回') + row('android.sharePersonal([home.user.id, home.user.nikename, home.user.avatar])', '分享')"
            + " + row('android.upImg()', '换背景') + row('android.gotoService(home.user.id, home.user.nikename)', '私信');"
            + " if (!signedIn) { h += row(\"android.jumpLogin('')\", '登录'); }"
            + " home.news.forEach(function (n, i) { h += row('android.jumpDetail(1, JSON.stringify(home.news[' + i + ']))', n.title); });"
            + " home.videos.forEach(function (n, i) { h += row('android.videoPlay(' + i + ', JSON.stringify(home.videos))', n.title); });"
            + " home.posts.forEach(function (p, i) { h += row((p.type == 2 ? 'android.playCircleVideo(' : 'android.jumpDetail(2, ')"
            + " + 'JSON.stringify(home.posts[' + i + ']))', p.title); });"
            + " home.debates.forEach(function (d, i) { h += row('android.jumpDetail(3, JSON.stringify(home.debates[' + i + ']))', d.title); });"
            + " document.getElementById('home').innerHTML = h; }"
            + "function upUserBgImg(body) { document.body.style.backgroundImage = 'url(' + JSON.parse(body).imgUrl + ')'; }"
            + "function upVideoList(list) { home.videos = JSON.parse(list); show(); }"
            + "</script>";

    static void register(Map<String, Route> r, Store db) {
        r.put("web/personal_home", q -> Reply.ok(PAGE));

        r.put("page/personalHome", q -> {
            JSONObject u = db.byId("users", q.s("id"));
            if (u == null) {
                return Reply.fail("用户不存在");
            }
            String id = u.getString("id");
            JSONObject me = q.me();
            List<JSONObject> news = Store.newest(db.where("news", n -> Store.eq(n, "user_id", id)), "create_date")
                    .stream().map(n -> NewsRoutes.view(db, n, me)).collect(Collectors.toList());
            JSONObject data = new JSONObject(new LinkedHashMap<>());
            data.put("user", db.userView(u, me));
            data.put("news", news.stream().filter(n -> n.getIntValue("show_type") != NewsRoutes.SMALL_VIDEO).collect(Collectors.toList()));
            data.put("videos", news.stream().filter(n -> n.getIntValue("show_type") == NewsRoutes.SMALL_VIDEO).collect(Collectors.toList()));
            data.put("posts", Store.newest(db.where("posts", p -> Store.eq(p, "user_id", id)), "create_time")
                    .stream().map(p -> ForumRoutes.view(db, p, me)).collect(Collectors.toList()));
            data.put("debates", Store.newest(db.where("discusses", d -> Store.eq(d, "user_id", id)), "create_date")
                    .stream().map(d -> DebateRoutes.listItem(db, d)).collect(Collectors.toList()));
            return Reply.ok(data);
        });
    }
}
