package com.alvolio.wfcgj.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.ui.view.LoadingAnimationView;
import com.alvolio.wfcgj.utils.UIHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Base of every screen: sets the layout, binds its views, then runs initView and initData.
 */
public abstract class BaseActivity extends Activity {

    /**
     * The loading indicator while it is shown, else null.
     */
    private LoadingAnimationView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutRes());
        // The theme makes the status bar translucent. By default the page is padded below it and
        // the bar is tinted; otherwise the page draws under it.
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(isClipToPadding());
        if (isClipToPadding()) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.maincolor);
        }
        // The bindings look views up in the decor view, so the content must be set first.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    protected abstract int setLayoutRes();

    protected abstract void initView();

    protected void initData() {
    }

    /**
     * false lets the page draw under the status bar (full-screen images).
     */
    protected boolean isClipToPadding() {
        return true;
    }

    /**
     * Shows the loading indicator over the centre of the page. It takes no touches, so the page
     * stays usable while it runs.
     */
    public void requestLoading() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingAnimationView(this);
            int size = UIHelper.dp2px(this, 100);
            ((FrameLayout) findViewById(android.R.id.content)).addView(mLoadingView,
                    new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
    }

    /**
     * Hides the loading indicator; does nothing when none is shown.
     */
    public void requestFinish() {
        if (mLoadingView != null) {
            ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            mLoadingView = null;
        }
    }

    /**
     * A callback for a request sent with the loading indicator shown: a failed request hides it
     * and says so.
     */
    public abstract class LoadingCallback extends StringCallback {
        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            requestFinish();
            Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
        }
    }
}
