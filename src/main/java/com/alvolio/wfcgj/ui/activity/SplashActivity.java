/*
 * Runs a three-second countdown on a circular progress bar, then opens GuideActivity on first
 * start or MainActivity otherwise, and finishes. Tapping the bar or the skip text takes the same
 * path early, and onClick cancels the timer first so the path is not taken twice.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.MainActivity;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.ui.view.CircleProgressBar;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.circleProgressbar)
    CircleProgressBar circleProgressbar;

    /**
     * The timer ticks every 100 ms over 3000 ms. Progress is the remaining time in tenths of a
     * second, so 1500 ms left shows 15 and the count falls toward 0.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(3000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            circleProgressbar.setProgressNotInUiThread((int) (millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            // onClick never reads its view argument, so passing null here is fine.
            onClick(null);
        }
    };

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        mCountDownTimer.start();
    }

    @Override
    protected boolean isClipToPadding() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left during the countdown opens nothing.
        mCountDownTimer.cancel();
    }

    @OnClick({R.id.circleProgressbar, R.id.tv_skip})
    public void onClick(View view) {
        mCountDownTimer.cancel();
        // A stored first-start flag decides whether the guide or the main screen comes next.
        if (SharedPreferencesUtil.System.getInstance(getApplicationContext()).isFirstStart()) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
