/*
 * Models a page of voucher rows with an integer quota, rule and status, plus title, detail and
 * date strings.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class Voucher {


    /**
     * count : 1
     * all_count : 1
     * rows : [{"id":1,"title":"200元无门槛代金券","quota":200,"rule":0,"invalid":"2019-12-31","time":"2019-04-14 22:34:12","use_time":"2019-04-14 22:34:12","balance":"爱惜车-2018","detail":"代金券是在消费金额中抵扱现金的凭证，代金券一般印刷在纸上","status":1}]
     */

    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {
        /**
         * id : 1
         * title : 200元无门槛代金券
         * quota : 200
         * rule : 0
         * invalid : 2019-12-31
         * time : 2019-04-14 22:34:12
         * use_time : 2019-04-14 22:34:12
         * balance : 爱惜车-2018
         * detail : 代金券是在消费金额中抵扱现金的凭证，代金券一般印刷在纸上
         * status : 1
         */

        public String id;
        public String title;
        /**
         * Integer amount; the sample row has quota 200 with rule 0.
         */
        public int quota;
        public int rule;
        /**
         * Date text, not a parsed date; the sample shows only a day here, while time and use_time
         * include a clock time.
         */
        public String invalid;
        public String time;
        public String use_time;
        public String balance;
        /**
         * Not in the sample row; it stays null when the key is absent.
         */
        public String user_id;
        public String detail;
        public int status;
    }
}
