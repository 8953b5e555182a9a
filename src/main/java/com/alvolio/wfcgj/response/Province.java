/*
 * Models a page of province rows, each with an integer id, full name, short prefix, query_status
 * and self_ck.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class Province {


    /**
     * count : 11
     * all_count : 11
     * rows : [{"id":1,"name_full":"北京","time":"2018050207","name_simple":"京","query_status":1,"self_ck":0},{"id":2,"name_full":"上海","time":"2018050207","name_simple":"沪","query_status":1,"self_ck":0},{"id":3,"name_full":"江苏","time":"2018050207","name_simple":"苏","query_status":1,"self_ck":0},{"id":4,"name_full":"浙江","time":"2018050207","name_simple":"浙","query_status":1,"self_ck":0},{"id":5,"name_full":"河南","time":"2018050207","name_simple":"豫","query_status":1,"self_ck":0},{"id":6,"name_full":"四川","time":"2018050207","name_simple":"川","query_status":1,"self_ck":0},{"id":7,"name_full":"广州","time":"2018050207","name_simple":"粤","query_status":1,"self_ck":0},{"id":8,"name_full":"重庆","time":"2018050207","name_simple":"渝","query_status":1,"self_ck":0},{"id":9,"name_full":"深圳","time":"2018050207","name_simple":"粤","query_status":1,"self_ck":0},{"id":10,"name_full":"海南","time":"2018050207","name_simple":"琼","query_status":1,"self_ck":0},{"id":11,"name_full":"上海","time":"2018050207","name_simple":"沪","query_status":2,"self_ck":0}]
     */

    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {
        /**
         * id : 1
         * name_full : 北京
         * time : 2018050207
         * name_simple : 京
         * query_status : 1
         * self_ck : 0
         */

        public int id;
        /**
         * Names repeat; the sample lists one full name under ids 2 and 11, told apart only by
         * query_status.
         */
        public String name_full;
        public String time;
        /**
         * Not unique: the sample gives the same prefix to more than one row, so use id as the key.
         */
        public String name_simple;
        /**
         * An int flag; in the sample it is 1 for most rows and 2 for id 11.
         */
        public int query_status;
        public int self_ck;
    }
}
