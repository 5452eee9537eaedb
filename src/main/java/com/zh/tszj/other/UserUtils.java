/*
 * Adds score to each user that getZ returns for a given user's zid. The amount depends on a tier
 * set by how many users getP and getY together return for that user's id.
 */
package com.zh.tszj.other;

import java.util.ArrayList;

public class UserUtils {

    public class Users {
        public int id, pid, zid, yid;
        public float score;
    }

    public void addScore(Users users) {
        ArrayList<Users> zlist = getZ(users.zid);
        for (int i = 0; i < zlist.size(); i++) {
            Users m = zlist.get(i);
            int type = getType(m);
            if (type == 1) {
                m.score += 0.5f;
            } else if (type == 2) {
                m.score += 1f;
            } else if (type == 3) {
                m.score += 2f;
            }
        }
    }

    /**
     * Tiers use the combined count: 201 or more gives 3, 101 to 200 gives 2 and 51 to 100 gives 1,
     * so exactly 50 gives 0. addScore then adds 2, 1, 0.5 or nothing.
     */
    private int getType(Users users) {
        ArrayList<Users> plist = getP(users.id);
        ArrayList<Users> ylist = getY(users.id);
        // 从最高档开始判断
        if (plist.size() + ylist.size() > 200) {
            return 3;
        }
        if (plist.size() + ylist.size() > 100) {
            return 2;
        }
        if (plist.size() + ylist.size() > 50) {
            return 1;
        }
        return 0;
    }

    public ArrayList<Users> getP(int id) {
        return new ArrayList<>();
    }

    public ArrayList<Users> getY(int id) {
        return new ArrayList<>();
    }

    public ArrayList<Users> getZ(int zid) {
        return new ArrayList<>();
    }
}
