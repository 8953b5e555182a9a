/*
 * Models withdrawal records with a count and rows; each row holds money as a string, bank account
 * details, an integer status, and a service time and message.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class WithdrawalInfo {


    public int count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public int id;
        public String money;
        public String bank_user;
        public String bank_name;
        public String bank_number;
        public String time;
        public int status;
        public String service_time;
        public String service_msg;
        public String user_id;
    }
}
