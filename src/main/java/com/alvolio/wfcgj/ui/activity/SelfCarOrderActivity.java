/*
 * Shows the logged-in user's self-car orders in seven tabs, one per status filter, and lets the
 * user delete some orders or place a follow-up order. The pager adapter builds all seven
 * PageLayout pages up front and keeps them for its whole life, so each tab loads its first page of
 * 20 rows only the first time it is attached. onResume switches between the tabs and a login
 * prompt based on User.isLogin(), and the prompt opens LoginActivity. In each row the delete and
 * order buttons share one listener that finds the row through the button's tag. A successful
 * follow-up order opens PayActivity and closes this screen.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;
import com.alvolio.wfcgj.adapter.ViewHolder;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.SelfCarOrder;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.view.PageLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class SelfCarOrderActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;
    @BindView(android.R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_empty_tips)
    TextView tvEmptyTips;

    @Override
    public int setLayoutRes() {
        return R.layout.fragment_order;
    }

    @Override
    public void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("我的订单");

        // Setting the adapter makes the pager instantiate its first pages, which starts their
        // first loads. setupWithViewPager then takes the tab labels from getPageTitle.
        viewPager.setAdapter(new OrderPagerAdapter());
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * The center and right title views are bound here, but their cases do nothing.
     */
    @OnClick({R.id.tv_empty_tips, R.id.tv_title_left, R.id.tv_title_center, R.id.tv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                break;
            case R.id.tv_title_center:
                break;
            case R.id.tv_empty_tips:
                // The tips text is only visible while logged out, and it leads to login. When the
                // user comes back, onResume checks the login state again.
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from LoginActivity shows the tabs without
        // recreating the activity.
        if (User.isLogin()) {
            viewPager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            tvEmptyTips.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            tvEmptyTips.setVisibility(View.VISIBLE);
        }

    }

    private class OrderPagerAdapter extends PagerAdapter {
        /**
         * titleText and reqCode are parallel arrays: tab i shows titleText[i] and queries status
         * reqCode[i]. For example, tab 2 "未支付" queries status 0. convert also uses both arrays to
         * label a row's status, so they must stay the same length and order.
         */
        private String[] titleText = new String[]{"全部", "处理中", "未支付", "需补款", "已补款", "已完成", "已撤销"};
        private int[] reqCode = new int[]{-2, 1, 0, 2, 3, 4, -1};

        /**
         * Pages are keyed by tab index. destroyItem only detaches the view, so a page keeps its
         * loaded rows when it scrolls out of the pager.
         */
        private SparseArray<PageLayout> pageArr = new SparseArray<>();

        private OrderPagerAdapter() {
            for (int i = 0; i < titleText.length; i++) {
                // Each page receives the status code for its tab, not the tab index.
                pageArr.put(i, initPageLayout(reqCode[i]));
            }
        }

        private PageLayout<SelfCarOrder.RowsUser> initPageLayout(int reqCode) {
            return new PageLayout<SelfCarOrder.RowsUser>(reqCode, SelfCarOrderActivity.this) {
                @Override
                public CommonAdapter<SelfCarOrder.RowsUser> createListAdapter() {
                    return new CommonAdapter<SelfCarOrder.RowsUser>(SelfCarOrderActivity.this, null, R.layout.item_order_listview1) {
                        // One listener serves both buttons of every row. It reads the row position
                        // from the tag that convert sets on the button.
                        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int position = (int) v.getTag();
                                // Here getData() is the adapter's row list, not the page's
                                // getData(reqCode, pageIndex) loader below.
                                final SelfCarOrder.RowsUser item = getData().get(position);
                                switch (v.getId()) {
                                    case R.id.btn_del:
                                        // The delete request carries the order id, and the local
                                        // list changes only after the server reports success.
                                        HttpRequest.delSelfCar(item.id, new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                                if (msg.success()) {
                                                    Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                                    // success() means code == 1, so this check always
                                                    // passes and the row is removed.
                                                    if (msg.code > 0) {
                                                        // The clicked row's item is removed, not its index,
                                                        // since the list may change before the reply arrives.
                                                        getData().remove(item);
                                                        notifyDataSetChanged();
                                                        // After the removal, updateTips is given the same
                                                        // empty-list text that getData passes to
                                                        // completeCall.
                                                        updateTips("暂无订单信息~");
                                                    }
                                                }
                                            }
                                        });
                                        break;
                                    case R.id.btn_order:
                                        // The follow-up order is keyed by order id. On success the
                                        // payment screen gets the subject, the row's total and
                                        // pay_type 7.
                                        HttpRequest.selfCar2ndOrder(item.id, new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                                if (msg.success()) {
                                                    startActivity(new Intent(SelfCarOrderActivity.this, PayActivity.class).putExtra("subject", "本人本车").putExtra("money", item.total).putExtra("pay_type", 7));
                                                    // This screen finishes, so going back from payment
                                                    // does not return to this list.
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onError(Response<String> response) {
                                                super.onError(response);
                                                Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };

                        @Override
                        public void convert(ViewHolder holder, SelfCarOrder.RowsUser item, int position) {
                            ((TextView) holder.getView(R.id.tv_symbol)).setText("本");
                            TextView tvCarNum = holder.getView(R.id.tv_car_number);
                            tvCarNum.setText(item.driver_name);
                            // The car-number view shows the driver name, and its tag holds the
                            // whole row item.
                            tvCarNum.setTag(item);
                            ((TextView) holder.getView(R.id.tv_order_number)).setText("订单批次：" + item.order_no);
                            ((TextView) holder.getView(R.id.tv_order_time)).setText("下单时间：" + item.time);
                            ((TextView) holder.getView(R.id.tv_count)).setText("¥" + item.total);
                            // 状态码按 reqCode 对应到标题
                            int statusIndex = 0;
                            // There is no break, so the last match wins, but the codes are
                            // distinct, so at most one matches. A status not in reqCode keeps
                            // index 0 and shows "全部". For example, status 3 matches index 4 and
                            // shows "已补款".
                            for (int i = 0; i < OrderPagerAdapter.this.reqCode.length; i++) {
                                if (OrderPagerAdapter.this.reqCode[i] == item.status) {
                                    statusIndex = i;
                                }
                            }
                            ((TextView) holder.getView(R.id.tv_status)).setText(titleText[statusIndex]);

                            TextView btnDel = holder.getView(R.id.btn_del);
                            // The tag and listener are set again on every bind, so the tag always
                            // holds the position this view is showing now.
                            btnDel.setTag(position);
                            btnDel.setOnClickListener(mOnClickListener);
                            // Delete is offered only for status -1 ("已撤销") and 0 ("未支付").
                            if (item.status == -1 || item.status == 0) {
                                btnDel.setVisibility(View.VISIBLE);
                            } else {
                                btnDel.setVisibility(View.GONE);
                            }
                            TextView btnOrder = holder.getView(R.id.btn_order);
                            btnOrder.setTag(position);
                            btnOrder.setOnClickListener(mOnClickListener);
                            // The order button appears only for status 0 ("未支付") and 2 ("需补款").
                            if (item.status == 0 || item.status == 2) {
                                btnOrder.setVisibility(View.VISIBLE);
                            } else {
                                btnOrder.setVisibility(View.GONE);
                            }
                        }

                    };
                }

                @Override
                public void getData(int reqCode, int pageIndex) {
                    // The user id comes from User.loginUser, the status from this page's reqCode,
                    // and the page number from PageLayout. The page size is fixed at 20.
                    HttpRequest.getSelfCarList(User.loginUser.id, reqCode, pageIndex, 20, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("getSelfCarList: ", response.body());
                            SelfCarOrder order = new Gson().fromJson(response.body(), SelfCarOrder.class);
                            List<SelfCarOrder.RowsUser> rows = order.rows;
                            // The parsed rows and the empty-list text go to completeCall.
                            completeCall(rows, "暂无订单信息~");
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            String errorText = "网络请求失败";
                            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                            // onErrorCall gets the same text the toast shows.
                            onErrorCall(errorText);
                        }
                    });
                }
            };
        }

        @Override
        public int getCount() {
            // The tab count comes from titleText, so reqCode must have at least this many entries.
            return titleText.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as the key, so matching by identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageLayout page = pageArr.get(position);
            container.addView(page.rootView);
            // A null data field means the page has never loaded. A page that already has data is
            // reattached without fetching again.
            if (page.data == null) {
                page.requestData(1);
            }
            return page.rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached. The PageLayout and its data stay in pageArr for the next
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleText[position];
        }
    }
}
