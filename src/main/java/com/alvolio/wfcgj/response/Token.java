/*
 * Carries a token and its integer expiredTime under data, plus the Msg fields.
 */
package com.alvolio.wfcgj.response;

public class Token extends Msg {


    public Body data;
    public String time;

    public static class Body {

        public String token;
        public int expiredTime;
    }
}
