/*
 * Models a message page with a count and rows of content, money and status.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class MsgFromNet {

    public int count;
    /**
     * Static, so one list is shared by every instance and lives outside any single response.
     */
    public static List<RowsUser> datas;
    public List<RowsUser> rows;

    public static class RowsUser {

        public String id;
        public String money;
        public String time;
        public int status;
        public String user_id;
        public String content;
    }
}
