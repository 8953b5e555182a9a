/*
 * Keeps the logged-in user and the auth token in a private preference file and offers helpers that
 * turn date strings into milliseconds. getInstance builds one shared instance on first use, bound
 * to the application context. saveUser writes the user and sets User.loginUser, and
 * loginFromNative reads it back into User.loginUser. saveToken stores the token with its creation
 * time and lifetime, which getToken checks. The nested System class keeps a first-start flag in a
 * separate file.
 */
package com.alvolio.wfcgj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvolio.wfcgj.response.Token;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.activity.PayActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SharedPreferencesUtil {
    private static final String key_id = "id";
    private static final String key_phone = "phone";
    private static final String key_name = "name";
    private static final String key_head = "head";
    private static final String key_father = "father";
    private static final String key_type = "type";
    private static final String key_idcard = "idcard";
    private static final String key_money = "money";
    private static final String key_time = "regist_time";

    private static final String token_body = "token";
    private static final String token_expired_time = "token_expired_time";
    private static final String token_create_time = "token_create_time";

    private static final String SP_DATA_TABLE_NAME = "wfcgj";
    private SharedPreferences sp;

    private static SharedPreferencesUtil spUtil;

    private SharedPreferencesUtil() {}

    /**
     * The preferences are bound on the first call, and contexts passed on later calls are ignored.
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        if (spUtil == null) {
            spUtil = new SharedPreferencesUtil();
            spUtil.sp = context.getApplicationContext().getSharedPreferences(
                    SP_DATA_TABLE_NAME, Context.MODE_PRIVATE);// 得到存储对象
        }
        return spUtil;
    }

    /**
     * A null user means logout: it clears the whole file, the saved token included.
     */
    public void saveUser(User.RowsUser user) {
        if (user == null) {
            User.loginUser = null;
            sp.edit().clear().apply();
            return;
        }

        User.loginUser = user;
        // type and money are written as strings and parsed back in loginFromNative.
        sp.edit().putString(key_id, user.id)
                .putString(key_phone, user.phone)
                .putString(key_name, user.name)
                .putString(key_head, user.head_img)
                .putString(key_father, user.father)
                .putString(key_type, "" + user.type)
                .putString(key_idcard, user.idcard)
                .putString(key_money, "" + user.money)
                .putString(key_time, user.time)

                .apply();
    }
    public void updateVipStatus(){
        // This acts only while PayActivity.by_vip is set and resets the flag afterwards, so a
        // second call does nothing.
        if(PayActivity.by_vip){
            User.loginUser.type = 1;
            saveUser(User.loginUser);
            PayActivity.by_vip=false;
        }
    }

    public void loginFromNative() {
        User.RowsUser user = null;
        // An id of "0", the default when none is saved, means no stored user, so loginUser becomes
        // null.
        if (!sp.getString(key_id, "0").equals("0")) {
            user = new User.RowsUser();
            user.id = sp.getString(key_id, "0");
            user.phone = sp.getString(key_phone, "null");
            user.name = sp.getString(key_name, "null");
            user.head_img = sp.getString(key_head, "null");
            user.father = sp.getString(key_father, "null");
            user.type = Integer.valueOf(sp.getString(key_type, "0"));
            user.idcard = sp.getString(key_idcard, "null");
            user.money = Float.valueOf(sp.getString(key_money, "0"));
            user.time = sp.getString(key_time, "null");
        }
        User.loginUser = user;
    }

    /**
     * The creation time is stored as a millisecond string converted from t.time, which must have
     * the form yyyy-MM-dd HH:mm:ss.
     */
    public void saveToken(Token t) {
        sp.edit().putString(token_body, t.data.token)
                .putInt(token_expired_time, t.data.expiredTime)
                .putString(token_create_time, getLongTime(t.time))
                .apply();
    }

    /**
     * The token is returned only while the time since creation is within the lifetime minus 200.
     * With creation 1000000, lifetime 7200 and time 1007000, the gap is 7000 ≤ 7000, so the token
     * is returned; at 1007001 it returns null.
     */
    public String getToken(long time) {
        return (time - Long.valueOf(sp.getString(token_create_time, "0"))) <= (sp
                .getInt(token_expired_time, 0) - 200) ? sp.getString(
                token_body, null) : null;
    }

    /**
     * Parses in the default time zone and returns an empty string after printing the stack trace
     * when the text does not match.
     */
    public static String getLongTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String result = "";
        try {
            result = String.valueOf(sdf.parse(time).getTime());
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return result;
    }
    /**
     * The same as getLongTime, but for dates written with slashes.
     */
    public static String getLongTimeFromType2(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        String result = "";
        try {
            result = String.valueOf(sdf.parse(time).getTime());
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return result;
    }
    public static String getStringTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date dt = new Date(time);

        // Adds a random two-digit suffix: Math.random()*89 truncates to 0 through 88, and adding
        // 10 gives 10 through 98.
        return sdf.format(dt) + (10 + (int) (Math.random() * (89)));
    }

    public static class System {
        private static System mSystem;

        // 系统配置
        private static final String SP_DATA_TABLE_SYSTEM_INFO = "system_info";

        private SharedPreferences spSystem;

        /**
         * Read with a default of true, so a file that was never written counts as a first start.
         */
        private String tag_first = "is_first_start";

        private System() {}

        public static System getInstance(Context context) {
            if (mSystem == null) {
                mSystem = new System();
                mSystem.spSystem = context.getApplicationContext()
                        .getSharedPreferences(SP_DATA_TABLE_SYSTEM_INFO,
                                Context.MODE_PRIVATE);// 得到存储对象
            }
            return mSystem;
        }

        public boolean isFirstStart() {

            return spSystem.getBoolean(tag_first, true);
        }

        /**
         * Writes false, then drops the shared instance so the next getInstance builds a new
         * wrapper.
         */
        public void saveAppStartStatus() {

            spSystem.edit().putBoolean(tag_first, false).apply();

            destroy();
        }

        private void destroy() {
            mSystem = null;
        }
    }
}
