package com.alvolio.wfcgj;

import android.app.Application;

import com.alvolio.wfcgj.utils.SharedPreferencesUtil;

public class MyApplication extends Application {

    /**
     * Tells the home screen to reload the car list on its next onResume. True at start so the
     * restored user's cars are loaded once.
     */
    public static boolean updateCarData = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Restores the user saved by the last login, so a restart keeps the session.
        SharedPreferencesUtil.getInstance(this).loginFromNative();
    }
}
