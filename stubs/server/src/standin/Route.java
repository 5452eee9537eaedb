/* Stand-in for the app's backend server: one endpoint. */
package standin;

import com.alibaba.fastjson.JSONObject;

interface Route {
    Reply handle(Req r);

    /** An endpoint for the logged-in user: without a valid token it answers "login expired". */
    static Route loggedIn(ForUser body) {
        return q -> {
            JSONObject me = q.me();
            return me == null ? Reply.expired() : body.handle(q, me);
        };
    }

    /** The work of a logged-in endpoint, given the user. */
    interface ForUser {
        Reply handle(Req q, JSONObject me);
    }
}
