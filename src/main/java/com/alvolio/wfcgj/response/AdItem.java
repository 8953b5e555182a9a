/*
 * Models a page of ad rows with counts; each row keeps an image address, a link, a time and a
 * Bitmap field for holding the image in memory.
 */
package com.alvolio.wfcgj.response;

import android.graphics.Bitmap;

import java.util.List;

public class AdItem {



    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {
        public String id;
        public String img_url;
        public String href;
        public String time;

        public Bitmap bitmap;
    }



}
