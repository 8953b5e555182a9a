/*
 * Models a page of orders; each row holds car identifiers, buyer details, price, price_cp and
 * use_ticket as strings, an integer status and service fields.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class Order {

    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public String id;
        public String car_number;
        public String car_code;
        public String car_drivenumber;
        public String order_no;
        public String user_id;
        public String user_name;
        public String user_phone;
        /**
         * Prices are strings, so convert them before any arithmetic or comparison.
         */
        public String price;
        public String price_cp;
        public String use_ticket;
        public String append;
        public int status;
        public String time;
        public String service_time;
        public String server_text;
        public String img_path;
    }
}
