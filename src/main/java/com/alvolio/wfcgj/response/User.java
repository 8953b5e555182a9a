/*
 * Models a user list response and holds the signed-in user in a static field shared app-wide;
 * isLogin reports whether that field is set.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class User {
    public static boolean isLogin() {
        return loginUser != null;
    }

    /**
     * Null means logged out; clearing it is what makes isLogin return false.
     */
    public static RowsUser loginUser;

    public int count;
    public String msg;
    public List<RowsUser> rows;

    public static class RowsUser {
        public String id;
        public float money;
        public String father;
        public int is_rea;
        public String time;
        public int type;
        public String name;
        public String idcard;
        public String phone;
        public String head_img;
    }
}
