/*
 * Models a page of image rows, each with id, address and time, plus counts and a currentIndex int.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class MyShareCodeBgImage {

    public int count;
    public int all_count;
    public int currentIndex;
    public List<RowsUser> rows;

    public static class RowsUser {

        public int id;
        public String img_url;
        public String time;

    }
}
