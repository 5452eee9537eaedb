/* Stand-in for the app's backend server: the reply envelope {"state","msg","data"}. */
package standin;

class Reply {

    static final String EXPIRED = "登录过期,请重新登录";

    final int state;
    final String msg;
    final Object data;

    Reply(int state, String msg, Object data) {
        this.state = state;
        this.msg = msg;
        this.data = data;
    }

    static Reply ok(Object data) {
        return new Reply(1, "操作成功", data);
    }

    static Reply ok(String msg, Object data) {
        return new Reply(1, msg, data);
    }

    static Reply fail(String msg) {
        return new Reply(0, msg, null);
    }

    static Reply expired() {
        return new Reply(101, EXPIRED, null);
    }
}
