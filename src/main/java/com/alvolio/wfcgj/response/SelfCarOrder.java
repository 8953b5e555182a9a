/*
 * Models a page of orders; each row holds order and price ids, total as a string, an integer
 * status, a unique_code and driver name, phone and number.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class SelfCarOrder {



    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public String append;

        public String id;
        public String price_id;
        public String user_phone;
        public String total;
        public String user_id;
        public String time;
        public String order_no;
        public int status;
        public String unique_code;
        public String driver_name;
        public String driver_phone;
        public String driver_no;
    }
}
