/*
 * Models a page of feedback entries; each row pairs the submitted content and files with the
 * response text, its time and an integer status.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class Feedback {


    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public int id;
        public String content;
        public String files;
        public String response_time;
        public String response;
        public int status;
        public String time;
        public String user_id;
        public String user_name;
    }
}
