/*
 * Declares code and msg itself rather than extending Msg, so it has no success(); data.accountList
 * rows hold province name, user type and account.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class User122 {

    public DataUser data;
    public String msg;
    public int code;
    public String time;

    public static class DataUser {
        public List<AccountListUser> accountList;
        public static class AccountListUser {
            public String ProvinceName;
            public String userType;
            public String vehicleAccount;
        }
    }
}
