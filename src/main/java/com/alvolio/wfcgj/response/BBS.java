/*
 * Models a paged list of posts with two counters and rows holding an id, text content and a time
 * string.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class BBS {


    /**
     * count : 3
     * all_count : 3
     * rows : [{"id":2,"content":"就','列表项之间可以设置边距，设置列表项之间的间距可使用 Padding 实现，所以我们可以在子项布局中使用 Padding 代替 ItemDecoration","time":"2019043014006"},{"id":1,"content":"android官方推出了RecyclerView，它相比较ListView更加强大，在功能和性能上更好。RecyclerView需要自己实现的代码挺多的","time":"2019043014002"}]
     */

    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {
        public int id;
        public String content;
        /**
         * Timestamps are compact digit strings, not parsed dates.
         */
        public String time;
    }


}
