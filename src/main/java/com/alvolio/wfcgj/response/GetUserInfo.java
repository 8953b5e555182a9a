/*
 * Models a user info page whose rows hold head_img, money as a string, type and is_rea.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class GetUserInfo {


    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public String head_img;
        public String money;
        public int type;
        public int is_rea;
    }



}
