/*
 * Models a page of inspection orders with counts; each row ties an order number and car
 * identifiers to a user, an inspection date and an integer status.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class CheckCarOrder {


    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public int id;
        public String order_no;
        public String car_number;
        public String car_code;
        public String car_drive_number;
        public String user_id;
        public String user_name;
        public String user_phone;
        public String rea_name;
        public String date_inspect;
        public int status;
        public String time;
    }
}
