package com.alvolio.wfcgj.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;

/**
 * Shows the page of the "url" extra, an http address or a file:///android_asset/ page, with the
 * page's title in the title bar.
 */
public class BrowseActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_browse;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        // JavaScript stays on for every page this view loads, including pages reached through
        // links.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen instead of an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The title is set after each finished page, so it follows navigation inside the
                // view.
                tvTitleCenter.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.tv_title_left)
    public void onClick(View view) {
        finish();
    }
}
