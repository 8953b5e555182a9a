/*
 * Models a page of per-car rows linked to a group_id, with price and rea_price as strings.
 * viol_fraction is an int, while viol_count stays a string.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class OrderByCar {


    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public int id;
        public String car_number;
        public String group_id;
        public String rea_price;
        public String price;
        public String viol_count;
        public int viol_fraction;
        public String viol_detail;
        public String viol_location;
        public String viol_time;
        public int status;
        public String time;
    }
}
