/*
 * Shows a share page with a square image area and share menu items, and shares a generated image
 * plus a registration link built from the logged-in user's id and phone. A menu click checks
 * login. shareTo then either reuses the cached selectBitmap, or fetches a list of background
 * images, picks one at random, downloads it, turns it into the share image through
 * ImageCodeEncodingUtils, caches it and shares it. onResume swaps between a login tip and the
 * content each time the page returns. The pull-to-refresh frame only bounces, since its handler
 * completes at once.
 */
package com.alvolio.wfcgj.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseFragment;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.MyShareCodeBgImage;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.activity.ToShareActivity;
import com.alvolio.wfcgj.ui.view.EmptyFooterView;
import com.alvolio.wfcgj.utils.ImageCodeEncodingUtils;
import com.alvolio.wfcgj.utils.ShareTool;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.util.Random;

public class ShareFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the title that initView puts in the title bar.
     */
    private static final String ARG_PARAM = "TYPE";

    @BindView(R.id.m_ptr_frame)
    PtrFrameLayout mPtrFrameLayout;
    @BindView(R.id.all_container)
    ViewGroup all_container;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.layout_content)
    LinearLayout layout_content;
    @BindView(R.id.mImage)
    ImageView mImage;
    @BindView(R.id.tv_tips)
    TextView tv_tips;
    /**
     * Share image built on the first successful shareTo. It is kept for the life of this fragment,
     * so later shares reuse the same randomly chosen background and skip both requests.
     */
    private Bitmap selectBitmap;

    /**
     * Creates the fragment with its title in the arguments; initView reads it back, so a fragment
     * built without this method has no arguments there.
     */
    public static ShareFragment newInstance(String title) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setLayoutRes() {
        return R.layout.fragment_share;
    }

    @Override
    public void initView() {
        tvTitleCenter.setText(getArguments().getString(ARG_PARAM));
        // The image is made square, each side equal to the screen width in pixels: on a
        // 1080-pixel-wide screen it is 1080 by 1080.
        int side = getResources().getDisplayMetrics().widthPixels;
        mImage.setLayoutParams(new LinearLayout.LayoutParams(side, side));

        // Each view is registered both as the frame's header or footer view and as a UI handler,
        // so it receives the frame's pull state changes.
        EmptyFooterView header = new EmptyFooterView(getActivity());
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        EmptyFooterView footer = new EmptyFooterView(getActivity());
        mPtrFrameLayout.setFooterView(footer);
        mPtrFrameLayout.addPtrUIHandler(footer);

        // mPtrHandler ends every refresh and load-more at once, so pulling only moves the content
        // and lets it spring back.
        mPtrFrameLayout.setPtrHandler(mPtrHandler);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume rather than once, so coming back after logging in or out shows
        // the right panel without recreating the fragment.
        if (User.isLogin()) {
            tv_tips.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
        } else {
            tv_tips.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.tv_tips, R.id.menu_0, R.id.menu_01, R.id.menu_02, R.id.menu_03})
    public void onClick(View v) {
        // Each share item checks login first because the share link is built from User.loginUser;
        // menu_03 opens ToShareActivity with no login check.
        switch (v.getId()) {
            case R.id.menu_0:
                if (User.isLogin()) {
                    shareTo(1);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_01:
                if (User.isLogin()) {
                    shareTo(0);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_02:
                if (User.isLogin()) {
                    shareTo(3);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_03:
                startActivity(new Intent(getActivity(), ToShareActivity.class));
                break;
        }
    }


    /**
     * platform is passed through to ShareTool.toShare unchanged; the menu items send 1, 0 and 3.
     */
    private void shareTo(final int platform) {
        /**
         * 如果已经请求过，则复用！
         */
        if (selectBitmap != null) {
            ShareTool.toShare(getActivity(), selectBitmap,
                    platform, "http://app.share.example:85/reg.html?i=" + User.loginUser.id + "&p=" + User.loginUser.phone);
        } else {
            // Loading starts here; each path that goes on to touch the UI ends it with
            // requestFinish before sharing or showing an error toast.
            requestLoading();
            HttpRequest.getShareImg(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Log.e("getShareImg: ", response.body());
                    // The user may have left the page while the request was pending.
                    if (getActivity() == null)
                        return;
                    MyShareCodeBgImage myShareCodeBgImage;
                    int mIndex;
                    // An unparsable body, or no background image (nextInt throws on an empty
                    // list), ends the loading with a message.
                    try {
                        myShareCodeBgImage = new Gson().fromJson(response.body(), MyShareCodeBgImage.class);
                        // The index is uniform over the rows: with 3 background images, nextInt(3)
                        // gives 0, 1 or 2.
                        mIndex = new Random().nextInt(myShareCodeBgImage.rows.size());
                    } catch (Exception e) {
                        requestFinish();
                        Toast.makeText(getActivity().getApplicationContext(),
                                "服务器出错", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Chained inside the first callback, so the download starts only after a
                    // background has been chosen from the list.
                    HttpRequest.getBitmapFromUrl(myShareCodeBgImage.rows.get(mIndex).img_url, new BitmapCallback() {
                        @Override
                        public void onSuccess(Response<Bitmap> response) {
                            if (getActivity() == null)
                                return;
                            // Caching here, before requestFinish and the share, is what lets the
                            // next shareTo take the fast branch.
                            selectBitmap = ImageCodeEncodingUtils.createMyQRCodeImage(response.body());
                            requestFinish();
                            ShareTool.toShare(getActivity(), selectBitmap,
                                    platform, "http://app.share.example:85/reg.html?i=" + User.loginUser.id + "&p=" + User.loginUser.phone);
                        }

                        @Override
                        public void onError(Response<Bitmap> response) {
                            super.onError(response);
                            if (getActivity() == null)
                                return;
                            requestFinish();
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (getActivity() == null)
                        return;
                    requestFinish();
                    Toast.makeText(getActivity().getApplicationContext(),
                            "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Handler for the pull frame: both gestures complete immediately, and the can-pull checks test
     * all_container instead of the content view the frame passes in.
     */
    private PtrHandler2 mPtrHandler = new PtrHandler2() {
        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            mPtrFrameLayout.refreshComplete();
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            mPtrFrameLayout.refreshComplete();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler2.checkContentCanBePulledDown(frame, all_container, header);
        }

        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
            return PtrDefaultHandler2.checkContentCanBePulledUp(frame, all_container, footer);
        }
    };

}
