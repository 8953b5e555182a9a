/*
 * Runs the home screen: a pager of the logged-in user's cars, a self-rotating ad pager, a flipper
 * of bulletin texts and a grid of menu entries. initData posts adRunnable on mHandler; each run
 * fetches the ad list, downloads each ad image, builds an AdPagerAdapter once all bitmaps are
 * present, loads the bulletins into mViewFlipper and reposts itself on a two-hour cycle. onResume
 * calls initData again after an offline check and calls getCar when MyApplication.updateCarData is
 * set. getCar fills the shared list, which backs CarInfoPagerAdapter and the ten-car limit.
 * Car-page buttons and most menu entries check User.isLogin() first and open LoginActivity when no
 * user is logged in, and onDestroyView clears every callback queued on mHandler.
 */
package com.alvolio.wfcgj.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.MainActivity;
import com.alvolio.wfcgj.MyApplication;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseFragment;
import com.alvolio.wfcgj.base.BaseUIHandler;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.request.Url;
import com.alvolio.wfcgj.response.AdItem;
import com.alvolio.wfcgj.response.BBS;
import com.alvolio.wfcgj.response.CarListByAdd;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.activity.AddCarActivity;
import com.alvolio.wfcgj.ui.activity.BrowseActivity;
import com.alvolio.wfcgj.ui.activity.CarInfoActivity;
import com.alvolio.wfcgj.ui.activity.CheckCarActivity;
import com.alvolio.wfcgj.ui.activity.LoginActivity;
import com.alvolio.wfcgj.ui.activity.MyCarActivity;
import com.alvolio.wfcgj.ui.activity.PictureActivity;
import com.alvolio.wfcgj.ui.activity.PreciseQueryActivity;
import com.alvolio.wfcgj.ui.activity.WXOnlineActivity;
import com.alvolio.wfcgj.ui.dialog.CommonDialog;
import com.alvolio.wfcgj.ui.view.EmptyFooterView;
import com.alvolio.wfcgj.utils.SystemUtil;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.silladus.pagerindicator.PagerIndicator;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    /**
     * Intent extra keys under which the tv_more_info click passes the car's number, code and drive
     * number to CarInfoActivity.
     */
    public static final String carNumber = "carNumber";
    public static final String carCode = "carCode";
    public static final String carDriveNumber = "carDriveNumber";
    /**
     * Static, so it is shared by every instance and survives a new fragment; showView hands it to
     * setCurrentItem. Before an add screen opens it is set to the current page count, e.g. 3 with
     * three cars, and a successful delete resets it to 0.
     */
    public static int currentPosition = 0;
    /**
     * Argument key under which newInstance stores its parameter.
     */
    private static final String ARG_PARAM = "TYPE";
    @BindView(R.id.m_pager_indicator)
    PagerIndicator mPagerIndicator;
    @BindView(R.id.car_info_pager)
    ViewPager carInfoPager;
    @BindView(R.id.ad_pager)
    ViewPager adPager;
    @BindView(R.id.m_ad_pager_indicator)
    PagerIndicator mAdPagerIndicator;
    @BindView(R.id.car_info_empty)
    ImageView carInfoEmptyHint;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_tips)
    TextView tv_tips;
    @BindView(R.id.tv_announcement)
    TextView tv_announcement;
    @BindView(R.id.mViewFlipper)
    ViewFlipper mViewFlipper;
    @BindView(R.id.all_container)
    ViewGroup all_container;
    @BindView(R.id.m_ptr_frame)
    PtrFrameLayout mPtrFrameLayout;
    @BindView(R.id.page_empty)
    ImageView page_empty;
    /**
     * Cars of the logged-in user. getCar clears and refills it, and both add paths check its size
     * against the limit of 10.
     */
    private List<CarListByAdd.RowsUser> list = new ArrayList<>();
    /**
     * Start of the current two-hour ad cycle in epoch milliseconds; initData sets it and
     * adRunnable resets it when a cycle has ended.
     */
    private long getAdTime;
    /**
     * Reassigned from getMyActivity() right before each use inside callbacks, because the fragment
     * may have lost its activity by the time a response arrives.
     */
    private MainActivity mActivity;
    /**
     * Result of the previous network check in onResume; false makes the next onResume call
     * initData again.
     */
    private boolean isNetOk = true;
    /**
     * Hosts the two-hour refresh loop, the five-second retries and the ad auto-scroll;
     * onDestroyView removes all of them in one call.
     */
    private UIHandler mHandler = new UIHandler(this);
    /**
     * Lets the frame be pulled only when all_container is scrolled to its top or bottom. Both
     * callbacks end the gesture at once, so a pull fetches nothing.
     */
    private PtrHandler2 mPtrHandler = new PtrHandler2() {
        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
            // Checks all_container, not the content view the frame passes in, to decide whether
            // the pull may start.
            return PtrDefaultHandler2.checkContentCanBePulledUp(frame, all_container, footer);
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            mPtrFrameLayout.refreshComplete();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler2.checkContentCanBePulledDown(frame, all_container, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            mPtrFrameLayout.refreshComplete();
        }
    };
    /**
     * One run of the periodic refresh. The ad request and the bulletin request start in parallel
     * and their callbacks finish in any order.
     */
    private Runnable adRunnable = new Runnable() {
        // Shared by all image callbacks of a run, which write their bitmaps into its rows by
        // index.
        AdItem adItem;

        @Override
        public void run() {
            HttpRequest.getAd(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Log.e("getAd: ", response.body());
                    try {
                        // Any exception thrown while parsing or starting the downloads, such as a
                        // malformed body or fewer rows than count, ends in the catch below, which
                        // shows a toast.
                        adItem = new Gson().fromJson(response.body(), AdItem.class);
                        // The loop runs adItem.count times and indexes rows with it, so count must
                        // not exceed rows.size().
                        for (int i = 0; i < adItem.count; i++) {
                            // Copied into a final local so each callback keeps its own row index.
                            final int index = i;
                            HttpRequest.getBitmapFromUrl(adItem.rows.get(i).img_url, new BitmapCallback() {
                                @Override
                                public void onSuccess(Response<Bitmap> response) {
                                    adItem.rows.get(index).bitmap = response.body();
                                    // The adapter is built only when no row still lacks a bitmap.
                                    // With three ads, the first two downloads to finish each find
                                    // a null and stop, and the third one builds the pager.
                                    boolean isComplete = true;
                                    for (AdItem.RowsUser ad : adItem.rows) {
                                        if (ad.bitmap == null)
                                            isComplete = false;
                                    }
                                    // Nothing is built once the fragment has no activity.
                                    if (isComplete && getMyActivity() != null) {
                                        // The constructor already schedules the auto-scroll. A
                                        // previous adapter's scroll stops by itself once
                                        // setAdapter replaces it.
                                        AdPagerAdapter mAdPagerAdapter = new AdPagerAdapter();
                                        mAdPagerAdapter.setData(adItem.rows);
                                        adPager.setAdapter(mAdPagerAdapter);
                                        // Rebinds the ad dots to the pager each time a new adapter
                                        // is set, using the red drawable for the selected page and
                                        // the normal one for the rest.
                                        mAdPagerIndicator.setViewPager(adPager)
                                                .setIndicatorDrawable(R.drawable.guide_point_red, R.drawable.guide_point_nomal)
                                                .setIndicatorSize(6, 8)
                                                .initDot()
                                        ;
                                        // Hides the placeholder image only after the ad pages
                                        // exist.
                                        page_empty.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Response<Bitmap> response) {
                                    super.onError(response);
                                    // Retries the same URL with this same callback, for as long
                                    // as the download keeps failing.
                                    final String url = adItem.rows.get(index).img_url;
                                    // Passing this same callback again keeps index, so a retried
                                    // download still fills the right row.
                                    final BitmapCallback callback = this;
                                    retryLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            HttpRequest.getBitmapFromUrl(url, callback);
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A parse failure shows a toast and gives up; the next attempt is the next
                        // scheduled run.
                        if ((mActivity = (MainActivity) getMyActivity()) != null) {
                            Toast.makeText(mActivity.getApplicationContext(), "服务器出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A failed ad-list request is not retried here; only the bulletin request and
                    // the image downloads use retryLater.
                    if ((mActivity = (MainActivity) getMyActivity()) != null) {
                        Toast.makeText(mActivity.getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            HttpRequest.getBBS(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // The flipper is left untouched when count is 0.
                    BBS bbs = new Gson().fromJson(response.body(), BBS.class);
                    if (bbs.count > 0) {
                        Log.e("getBBS: ", response.body());
                        // A single bulletin is doubled, e.g. [A] becomes [A, A], so the flipper
                        // always has at least two children.
                        if (bbs.count < 2) {
                            List<BBS.RowsUser> cache = new ArrayList<>();
                            cache.addAll(bbs.rows);
                            cache.addAll(bbs.rows);
                            bbs.rows = cache;
                        }
                        // Replaces the bulletins of an earlier run; the views are gone once the
                        // fragment has no activity.
                        if (getMyActivity() != null)
                            mViewFlipper.removeAllViews();
                        // Each bulletin gets one 12sp, single-line TextView that is cut with an
                        // ellipsis at the end.
                        for (final BBS.RowsUser row : bbs.rows) {
                            // Checked on every pass, so the loop stops halfway if the activity
                            // goes away.
                            if ((mActivity = (MainActivity) getMyActivity()) == null)
                                return;
                            TextView tv = new TextView(mActivity);
                            tv.setTextSize(12);
                            tv.setGravity(Gravity.CENTER_VERTICAL);
                            tv.setMaxLines(1);
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            tv.setText(row.content);
                            mViewFlipper.addView(tv);
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Retries the bulletin request with the same callback.
                    final StringCallback callback = this;
                    retryLater(new Runnable() {
                        @Override
                        public void run() {
                            HttpRequest.getBBS(callback);
                        }
                    });
                }
            });
            long delayTime;
            // Reschedules itself: if two hours (7,200,000 ms) have passed since getAdTime, the
            // timestamp is reset and the next run is two hours later; otherwise the delay is the
            // time left, e.g. fetched 30 minutes ago gives 5,400,000 ms. Every run also refetches
            // the ad list and the bulletin list and replaces the flipper's bulletins.
            if (System.currentTimeMillis() - getAdTime >= 2 * 60 * 60 * 1000) {
                getAdTime = System.currentTimeMillis();
                delayTime = 2 * 60 * 60 * 1000;
            } else {
                delayTime = getAdTime + 2 * 60 * 60 * 1000 - System.currentTimeMillis();
            }
            // Reposts the same adRunnable instance, which is what lets initData's removeCallbacks
            // cancel it.
            mHandler.postDelayed(adRunnable, delayTime);
        }
    };

    /**
     * Creates the fragment with its parameter stored under ARG_PARAM in the arguments bundle.
     */
    public static HomeFragment newInstance(String param) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {
        // Sets the title and hint text and installs empty header and footer views on the
        // pull-to-refresh frame.
        tvTitleCenter.setText(getResources().getString(R.string.app_name));
        tv_tips.setText("快速查询没有返回信息时，还有精准查询可以用哦~");
        // Each view is set both as header or footer and as a UI handler, so it receives the
        // frame's pull events.
        EmptyFooterView header = new EmptyFooterView(getActivity());
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        EmptyFooterView footer = new EmptyFooterView(getActivity());
        mPtrFrameLayout.setFooterView(footer);
        mPtrFrameLayout.addPtrUIHandler(footer);

        // Installs the handler that decides when a pull may start.
        mPtrFrameLayout.setPtrHandler(mPtrHandler);
    }

    /**
     * Sends a failed request again five seconds later, while the fragment has its activity;
     * onDestroyView drops a pending retry.
     */
    private void retryLater(Runnable request) {
        if (getMyActivity() != null)
            mHandler.postDelayed(request, 5000);
    }

    @Override
    public void initData() {
        // The first run fires immediately and the next one is scheduled two hours later; a run
        // still pending from an earlier call is dropped, so only one loop runs.
        getAdTime = System.currentTimeMillis();
        // With getAdTime just set to now, the first run takes the else branch and schedules the
        // next run about 7,200,000 ms later.
        mHandler.removeCallbacks(adRunnable);
        mHandler.post(adRunnable);
    }

    /**
     * Empties the car list and shows the empty hint first, then fetches only when a user is logged
     * in. When logged out, or when the request fails, the hint stays visible.
     */
    private void getCar() {
        list.clear();
        showView(list);
        if (User.isLogin()) {
            HttpRequest.getCar(User.loginUser.id, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Nothing is shown once the fragment has no activity.
                    if (getMyActivity() == null)
                        return;
                    // Clears the flag so later onResume calls skip the fetch until something sets
                    // it again, as a successful delete does.
                    MyApplication.updateCarData = false;
                    Log.e("onSuccess: ", "car list: " + response.body());
                    // The parsed rows replace the list contents.
                    CarListByAdd carList = new Gson().fromJson(response.body(), CarListByAdd.class);
                    list.clear();
                    list.addAll(carList.rows);
                    // A new adapter is created each time. It copies the list, so changes to list
                    // made after this call don't reach it.
                    CarInfoPagerAdapter mCarInfoPagerAdapter = new CarInfoPagerAdapter();
                    mCarInfoPagerAdapter.setData(list);
                    carInfoPager.setAdapter(mCarInfoPagerAdapter);
                    showView(list);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This depends on the previous value, so a resume that is still offline also calls
        // initData again.
        if (!isNetOk) {
            initData();
        }
        isNetOk = SystemUtil.isNetworkAvailable(getActivity());
        if (!isNetOk) {
            Toast.makeText(getActivity().getApplicationContext(), "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
        }
        // Reloads the cars when the flag was left set, for example after a successful delete.
        if (MyApplication.updateCarData) {
            getCar();
        }
    }

    private void showView(List list) {
        // Toggles between the empty hint and the pager by list size, then moves to currentPosition
        // and rebinds the dots. An empty list shows the hint and gives the indicator a page count
        // of 0.
        if (list.size() > 0) {
            carInfoEmptyHint.setVisibility(View.GONE);
            carInfoPager.setVisibility(View.VISIBLE);
        } else {
            carInfoEmptyHint.setVisibility(View.VISIBLE);
            carInfoPager.setVisibility(View.GONE);
        }
        carInfoPager.setCurrentItem(currentPosition);
        // The dot count comes from the list passed in, not from the pager's adapter.
        mPagerIndicator.setViewPager(carInfoPager)
                .setIndicatorDrawable(R.drawable.guide_point_red, R.drawable.guide_point_nomal)
                .setIndicatorSize(6, 8)
                .setPageCount(list.size())
                .initDot();
    }

    @OnClick({R.id.menu_item0, R.id.menu_item1, R.id.menu_item2, R.id.menu_item3, R.id.car_info_empty, R.id.menu_0, R.id.menu_01, R.id.menu_02, R.id.menu_03, R.id.menu_04, R.id.menu_05, R.id.menu_06})
    public void onClick(View view) {
        switch (view.getId()) {
            // The car list, precise query and check screens each open only for a logged-in user.
            case R.id.menu_item0:
                //我的爱车
                if (User.isLogin())
                    startActivity(new Intent(getActivity(), MyCarActivity.class));
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.menu_item1:
                //精准查询
                if (User.isLogin())
                    startActivity(new Intent(getActivity(), PreciseQueryActivity.class));
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.menu_item2:
                //车检通道
                if (User.isLogin())
                    startActivity(new Intent(getActivity(), CheckCarActivity.class));
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // The online service screen opens without a login check.
            case R.id.menu_item3:
                //在线客服
                startActivity(new Intent(getActivity(), WXOnlineActivity.class));
                break;
            case R.id.car_info_empty:
                //添加爱车
                if (User.isLogin()) {
                    // With 10 cars already loaded, a toast is shown instead of the dialog.
                    if (list.size() < 10)
                        new CommonDialog(getActivity()).setDialogLayout(new CommonDialog.DialogLayout() {
                            @Override
                            public boolean isCancelable() {
                                return false;
                            }

                            @Override
                            public void setAttributes(WindowManager.LayoutParams params) {
                                DisplayMetrics data = getResources().getDisplayMetrics();
                                // Division comes first, e.g. 1080 px gives 270 * 3 = 810 and 1081
                                // px also gives 810.
                                params.width = (data.widthPixels / 4) * 3;
                            }

                            @Override
                            public View getContentView(final AlertDialog alertDialog) {

                                View.OnClickListener onclickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Set before either screen starts. With no adapter yet, as
                                        // when no cars have loaded, it becomes 0.
                                        currentPosition = carInfoPager.getAdapter() == null ? 0 : carInfoPager.getAdapter().getCount();
                                        // The button ids are reused: the cancel-id button opens
                                        // AddCarActivity and the confirm-id button opens
                                        // PictureActivity.
                                        switch (v.getId()) {
                                            case R.id.btn_cancel_dialog://手动输入
                                                startActivity(new Intent(getActivity(), AddCarActivity.class));
                                                break;
                                            case R.id.btn_confirm_dialog://图像识别
                                                startActivity(new Intent(getActivity(), PictureActivity.class));
                                                break;
                                        }
                                        // Either button closes the dialog after starting its
                                        // screen.
                                        alertDialog.dismiss();
                                    }
                                };
                                // Fills the shared dialog_common layout with this dialog's title,
                                // message and two button labels.
                                View inflate = View.inflate(getActivity(), R.layout.dialog_common, null);
                                TextView txt_dialog_message = ((TextView) inflate.findViewById(R.id.txt_dialog_message));
                                txt_dialog_message.setText("选择添加方式？");
                                Button btn_cancel_dialog = ((Button) inflate.findViewById(R.id.btn_cancel_dialog));
                                btn_cancel_dialog.setText("手动输入");
                                btn_cancel_dialog.setTextColor(getResources().getColor(R.color.maincolor));
                                Button btn_confirm_dialog = ((Button) inflate.findViewById(R.id.btn_confirm_dialog));
                                btn_confirm_dialog.setText("图像识别");
                                btn_confirm_dialog.setTextColor(getResources().getColor(R.color.maincolor));
                                TextView txt_dialog_titile = ((TextView) inflate.findViewById(R.id.txt_dialog_titile));
                                txt_dialog_titile.setText("提示");
                                btn_cancel_dialog.setOnClickListener(onclickListener);
                                btn_confirm_dialog.setOnClickListener(onclickListener);
                                return inflate;
                            }

                        }).show();
                    else
                        Toast.makeText(getActivity().getApplicationContext(), "最多只能添加10辆车", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // Opens AddCarActivity with extra action set to 2, after the same login check.
            case R.id.menu_0:
                if (User.isLogin())
                    startActivity(new Intent(getActivity(), AddCarActivity.class).putExtra("action", 2));
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.menu_01:
                // Implicit VIEW intent for Url.YHH, which is handled by whatever app is registered
                // for that URI.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Url.YHH));
                startActivity(intent);
                break;
            // Opens Url.XYK inside the app's own BrowseActivity instead of an outside app.
            case R.id.menu_02:
                //蜜付钱包
                startActivity(new Intent(getActivity(), BrowseActivity.class).putExtra("url", Url.XYK));
                break;
            // menu_03 to menu_06 only show a toast.
            case R.id.menu_03:
                //待定
                Toast.makeText(getActivity().getApplicationContext(), "建设中~", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_04:
                //待定
                Toast.makeText(getActivity().getApplicationContext(), "建设中~", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_05:
                //待定
                Toast.makeText(getActivity().getApplicationContext(), "建设中~", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_06:
                //待定
                Toast.makeText(getActivity().getApplicationContext(), "建设中~", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending runnable and message: the refresh loop, the retries
        // and the ad auto-scroll. This runs before super so no callback outlives the views.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Its handleMessage does nothing, so the handler is used only for posted runnables.
     */
    private static class UIHandler extends BaseUIHandler<HomeFragment> {

        UIHandler(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg, HomeFragment fragment) {
        }
    }

    /**
     * One page per car, built fresh in instantiateItem. All buttons share one click listener,
     * which finds the car through the position stored in the view's tag.
     */
    private class CarInfoPagerAdapter extends PagerAdapter {

        private List<CarListByAdd.RowsUser> mData = new ArrayList<>();

        /**
         * Copies the rows into the adapter's own list instead of keeping the caller's.
         */
        public void setData(List<CarListByAdd.RowsUser> mData) {
            this.mData.clear();
            this.mData.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reads position from mData, so it must be within the copied list.
            final CarListByAdd.RowsUser item = mData.get(position);
            View view = View.inflate(getActivity(), R.layout.item_pager_car_info, null);
            TextView tv_car_number = (TextView) view.findViewById(R.id.tv_car_number);
            TextView tv_count_for_car = (TextView) view.findViewById(R.id.tv_count_for_car);
            // viol_all is shown as text and then parsed, so it must be a decimal integer string.
            // Above 0 selects the pending-violations status, otherwise the no-violations one.
            tv_count_for_car.setText(item.viol_all);
            TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
            // viol_fraction fills the first number in the sentence and viol_count the second.
            tv_info.setText("扣分" + item.viol_fraction + "分，罚款" + item.viol_count + "元");
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            if (Integer.valueOf(item.viol_all) > 0) {
                tv_status.setText("未处理违章");
            } else
                tv_status.setText("无违章");
            TextView tv_more_info = (TextView) view.findViewById(R.id.tv_more_info);
            tv_more_info.setOnClickListener(mOnClickListener);
            TextView btn_del = (TextView) view.findViewById(R.id.btn_del);
            // The position tags let the shared listener look up the car in mData; the next and add
            // buttons need no tag.
            btn_del.setTag(position);
            btn_del.setOnClickListener(mOnClickListener);
            tv_more_info.setTag(position);//用于记录索引
            tv_car_number.setTag(position);
            tv_car_number.setText(item.car_number);
            tv_car_number.setOnClickListener(mOnClickListener);
            // Next-car and add-car act on the pager and the fragment's list, not on this page's
            // item.
            view.findViewById(R.id.btn_next_car).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.btn_add_car).setOnClickListener(mOnClickListener);


            container.addView(view);
            return view;
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every page action, including moving to the next car, needs a logged-in user.
                if (User.isLogin()) {
                    switch (v.getId()) {
                        case R.id.btn_next_car:
                            // Moves one page forward and stops at the last one, e.g. with 3 cars
                            // on page 2 nothing happens.
                            int position = carInfoPager.getCurrentItem();
                            if (position < getCount() - 1)
                                carInfoPager.setCurrentItem(++position);
                            break;
                        // Same 10-car limit, checked against the fragment's list; unlike the
                        // empty-hint dialog, this one can be cancelled.
                        case R.id.btn_add_car:
                            //添加爱车
                            if (list.size() < 10)
                                new CommonDialog(getActivity()).setDialogLayout(new CommonDialog.DialogLayout() {
                                    @Override
                                    public boolean isCancelable() {
                                        return true;
                                    }

                                    @Override
                                    public void setAttributes(WindowManager.LayoutParams params) {
                                        DisplayMetrics data = getResources().getDisplayMetrics();
                                        params.width = (data.widthPixels / 4) * 3;
                                    }

                                    @Override
                                    public View getContentView(final AlertDialog alertDialog) {

                                        View.OnClickListener onclickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Same as the empty-hint dialog: it records the
                                                // current page count before opening an add screen.
                                                currentPosition = carInfoPager.getAdapter() == null ? 0 : carInfoPager.getAdapter().getCount();
                                                switch (v.getId()) {
                                                    case R.id.btn_cancel_dialog://手动输入
                                                        startActivity(new Intent(getActivity(), AddCarActivity.class));
                                                        break;
                                                    case R.id.btn_confirm_dialog://图像识别
                                                        startActivity(new Intent(getActivity(), PictureActivity.class));
                                                        break;
                                                }
                                                alertDialog.dismiss();
                                            }
                                        };
                                        View inflate = View.inflate(getActivity(), R.layout.dialog_common, null);
                                        TextView txt_dialog_message = ((TextView) inflate.findViewById(R.id.txt_dialog_message));
                                        txt_dialog_message.setText("选择添加方式？");
                                        Button btn_cancel_dialog = ((Button) inflate.findViewById(R.id.btn_cancel_dialog));
                                        btn_cancel_dialog.setText("手动输入");
                                        btn_cancel_dialog.setTextColor(getResources().getColor(R.color.maincolor));
                                        Button btn_confirm_dialog = ((Button) inflate.findViewById(R.id.btn_confirm_dialog));
                                        btn_confirm_dialog.setText("图像识别");
                                        btn_confirm_dialog.setTextColor(getResources().getColor(R.color.maincolor));
                                        TextView txt_dialog_titile = ((TextView) inflate.findViewById(R.id.txt_dialog_titile));
                                        txt_dialog_titile.setText("提示");
                                        btn_cancel_dialog.setOnClickListener(onclickListener);
                                        btn_confirm_dialog.setOnClickListener(onclickListener);
                                        return inflate;
                                    }

                                }).show();
                            else
                                Toast.makeText(getActivity().getApplicationContext(), "最多只能添加10辆车", Toast.LENGTH_SHORT).show();
                            break;
                        // Passes id, car_driving as img_path, and the number, code and drive
                        // number under the class's extra keys.
                        case R.id.tv_more_info:
                            //查看详情
                            final CarListByAdd.RowsUser item = mData.get((Integer) v.getTag());
                            startActivity(new Intent(getActivity(), CarInfoActivity.class).putExtra("car_id", item.id).putExtra("img_path", item.car_driving).putExtra(carNumber, item.car_number).putExtra(carCode, item.car_code).putExtra(carDriveNumber, item.car_drive_number));
                            break;
                        case R.id.btn_del:
                            // The car is captured here so the confirm callback deletes the car
                            // whose delete button was tapped.
                            final CarListByAdd.RowsUser car = mData.get((Integer) v.getTag());
                            // Confirmation dialog that can't be cancelled: the cancel-id button
                            // only closes it and the confirm-id button sends the delete.
                            new CommonDialog(getActivity()).setDialogLayout(new CommonDialog.DialogLayout() {
                                @Override
                                public boolean isCancelable() {
                                    return false;
                                }

                                @Override
                                public void setAttributes(WindowManager.LayoutParams params) {
                                    DisplayMetrics data = getResources().getDisplayMetrics();
                                    params.width = (data.widthPixels / 4) * 3;
                                }

                                @Override
                                public View getContentView(final AlertDialog alertDialog) {

                                    View.OnClickListener onclickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.btn_cancel_dialog:
                                                    alertDialog.dismiss();
                                                    break;
                                                case R.id.btn_confirm_dialog:
                                                    // Deletes by id and car_driving. On success it sets
                                                    // the flag, resets the page to 0 and calls onResume
                                                    // directly, which reruns its steps, getCar included.
                                                    HttpRequest.deleteCar(car.id, car.car_driving, new StringCallback() {
                                                        @Override
                                                        public void onSuccess(Response<String> response) {
                                                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                                            // The server's message is shown whether or not the
                                                            // delete succeeded.
                                                            Toast.makeText(getActivity().getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                                            if (msg.success()) {
                                                                MyApplication.updateCarData = true;
                                                                currentPosition = 0;
                                                                onResume();
                                                            }
                                                        }
                                                    });
                                                    // The dialog closes right away, without waiting for
                                                    // the response.
                                                    alertDialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    View inflate = View.inflate(getActivity(), R.layout.dialog_common, null);
                                    TextView txt_dialog_message = ((TextView) inflate.findViewById(R.id.txt_dialog_message));
                                    txt_dialog_message.setText("确定删除车辆？");
                                    Button btn_cancel_dialog = ((Button) inflate.findViewById(R.id.btn_cancel_dialog));
                                    btn_cancel_dialog.setText("取消");
                                    btn_cancel_dialog.setTextColor(getResources().getColor(R.color.maincolor));
                                    Button btn_confirm_dialog = ((Button) inflate.findViewById(R.id.btn_confirm_dialog));
                                    btn_confirm_dialog.setText("确定");
                                    btn_confirm_dialog.setTextColor(getResources().getColor(R.color.maincolor));
                                    TextView txt_dialog_titile = ((TextView) inflate.findViewById(R.id.txt_dialog_titile));
                                    txt_dialog_titile.setText("提示");
                                    btn_cancel_dialog.setOnClickListener(onclickListener);
                                    btn_confirm_dialog.setOnClickListener(onclickListener);
                                    return inflate;
                                }

                            }).show();
                            break;
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page view; the next instantiateItem builds a new one.
            container.removeView((View) object);
        }

    }

    /**
     * Builds every ad page up front in setData and stores it by position. Auto-scroll starts in
     * the constructor and moves one page every delayMillis.
     */
    private class AdPagerAdapter extends PagerAdapter {
        /**
         * Prebuilt pages keyed by position. instantiateItem re-adds the same view each time a page
         * comes back.
         */
        private SparseArray<View> mViews = new SparseArray<>();
        private List<AdItem.RowsUser> data;
        /**
         * Index of the last auto-scroll step, starting at 0; it counts auto-scroll steps only.
         */
        private int currentItem;
        private long delayMillis = 5000;
        private Runnable mAdRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops once a newer adapter has replaced this one on the pager.
                if (adPager.getAdapter() != AdPagerAdapter.this)
                    return;
                // Wraps to the start, e.g. with 3 ads it goes 0, 1, 2, 0.
                currentItem++;
                currentItem = currentItem % getCount();
                adPager.setCurrentItem(currentItem);
                // Reposts itself every 5 seconds on mHandler, so it stops when onDestroyView clears
                // the handler or a newer adapter replaces this one.
                mHandler.postDelayed(mAdRunnable, delayMillis);
            }
        };
        private View.OnClickListener mAdClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An href of "#" marks an ad with no link, so the click is ignored; the tag holds
                // the position.
                if (!data.get((int) v.getTag()).href.equals("#")) {
                    startActivity(new Intent(getActivity(), BrowseActivity.class).putExtra("url", data.get((int) v.getTag()).href));
                }
            }
        };

        private AdPagerAdapter() {
            // The first step fires delayMillis after creation, by which time setData and
            // setAdapter have run in the same callback.
            mHandler.postDelayed(mAdRunnable, delayMillis);
        }

        public void setData(List<AdItem.RowsUser> data) {
            // Stores the caller's list itself, so its bitmaps must already be set before the pages
            // are built.
            this.data = data;
            for (int i = 0; i < data.size(); i++) {
                initPagerLayout(i);
            }
        }

        private void initPagerLayout(int position) {
            // Pages are built only while the fragment has an activity.
            if ((mActivity = (MainActivity) getMyActivity()) != null) {
                View view = View.inflate(mActivity, R.layout.item_pager_ad, null);
                ImageView iv = (ImageView) view.findViewById(R.id.ad_iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Uses the bitmap downloaded before the adapter was created.
                iv.setImageBitmap(data.get(position).bitmap);
                iv.setTag(position);
                iv.setOnClickListener(mAdClickListener);
                mViews.put(position, view);
            }
        }

        @Override
        public int getCount() {
            // Counts the data rows, not the prebuilt views.
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the stored view for that position rather than inflating a new one.
            View layout = mViews.get(position);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
