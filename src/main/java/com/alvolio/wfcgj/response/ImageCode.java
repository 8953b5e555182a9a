/*
 * Carries the captcha image address under data.captchaImgUrl beside the Msg fields.
 */
package com.alvolio.wfcgj.response;

public class ImageCode extends Msg {

    public DataUser data;
    public String time;

    public static class DataUser {
        public String captchaImgUrl;
    }
}
