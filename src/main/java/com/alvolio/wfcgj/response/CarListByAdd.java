/*
 * Models a paged car list; each row holds plate, code, engine number, type, owner and violation
 * totals, all as strings.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class CarListByAdd {


    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public String car_number;
        public String car_code;
        public String car_drive_number;
        public String car_type;
        public String car_user;
        /**
         * Violation totals are strings here, so callers must parse them before doing arithmetic.
         */
        public String viol_all;
        public String viol_count;
        public String viol_fraction;
        public String car_driving;
        public String id;
        public String time;
        public String user_id;
    }




}
