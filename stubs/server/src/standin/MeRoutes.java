/* Stand-in for the app's backend server: the web pages of the "me" tab, the wallet and the two games.
 * They talk to the app through its bridge "android" and the page functions the app calls (getInfo with
 * the token, addFile with an upload's reply). */
package standin;

import java.util.Map;

class MeRoutes {

    /** Shows the user the token names; the wallet adds the balance (cents as yuan). */
    private static final String GET_INFO = "<p id=\"user\"></p><script>"
            + "function getInfo(token){fetch('../user/getUserInfo?token='+token).then(r=>r.json()).then(j=>{"
            + "document.getElementById('user').textContent=j.state==1?j.data.nikename+(window.money?' 余额 '+(j.data.money/100)+' 元':''):j.msg;});}"
            + "</script>";

    static void register(Map<String, Route> r, Store db) {
        r.put("web/my_wallet", q -> Reply.ok("<h1>我的钱包</h1><script>var money=true;</script>" + GET_INFO));
        r.put("web/game_home", q -> Reply.ok(game("显摆真相")));
        r.put("web/game_identify", q -> Reply.ok(game("传承之路")));
    }

    /** A game's page: its buttons call the app's bridge; a picture the app uploads for it shows below. */
    static String game(String title) {
        StringBuilder sb = new StringBuilder("<h1>").append(title).append("</h1>").append(GET_INFO)
                .append("<button onclick=\"android.backAction()\">返回</button>")
                .append("<button onclick=\"android.upImg()\">上传图片</button>")
                .append("<button onclick=\"android.jumpLogin('')\">登录</button>");
        String[] screens = {"资讯", "论坛", "辩论", "商城"};
        for (int i = 0; i < screens.length; i++) {
            sb.append("<button onclick=\"android.jumpAPP(").append(i + 1).append(")\">").append(screens[i]).append("</button>");
        }
        return sb.append("<img id=\"file\"/><script>function addFile(body){document.getElementById('file').src=JSON.parse(body).imgPath;}</script>")
                .toString();
    }
}
