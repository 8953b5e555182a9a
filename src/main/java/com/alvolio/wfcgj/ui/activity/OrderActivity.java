/*
 * Shows the logged-in user's orders in nine tabs. Each tab is backed by a PageLayout that fetches
 * its own status-filtered list by page index. OrderPagerAdapter builds every PageLayout up front
 * in its constructor, keyed by tab index, and starts a tab's first request only when the pager
 * first instantiates it and the page still has no data. Each row's buttons delete the order or
 * open PayActivity, and tapping a row opens OrderDetailActivity with the order's id and status.
 * onResume hides the tabs and pager behind a login prompt whenever no user is logged in.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.alvolio.wfcgj.response.Order;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.view.PageLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class OrderActivity extends BaseActivity{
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
    }

    /**
     * The tabs take their titles from the adapter's getPageTitle, so the adapter must be set
     * before setupWithViewPager is called.
     */
    @Override
    protected void initData() {
        viewPager.setAdapter(new OrderPagerAdapter());
        tabs.setupWithViewPager(viewPager);
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.tv_title_right, R.id.tv_empty_tips})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                this.finish();
                break;
            // This tip is visible only when logged out (see onResume). Tapping it opens the login
            // screen and closes this one.
            case R.id.tv_empty_tips:
                startActivity(new Intent(this, LoginActivity.class));
                this.finish();
                break;
        }
    }

    private class OrderPagerAdapter extends PagerAdapter {
        /**
         * Server filter code for each tab, index-aligned with titleText; for example, tab 2 (已报价)
         * requests code 5. Both arrays have nine entries, and the constructor relies on that when
         * it indexes reqCode with titleText's range.
         */
        private int[] reqCode = {-2, 0, 5, 2, 1, 3, 4, 6, -1};
        /**
         * Indexed by order status + 1, so statuses -1 through 6 map to entries 0 through 7. For
         * example, status 2 reads index 3 (待补款), and status -1 reads index 0 (已撤销).
         */
        private String[] statusText = {"已撤销","未支付","处理中", "待补款", "已补款", "待报价", "已报价", "成功"};

        private String[] titleText = {"全部", "未支付", "已报价", "待补款", "处理中", "已补款", "待报价", "已完成", "已撤销"};
        /**
         * Holds all nine pages for the adapter's whole life. A page removed in destroyItem
         * therefore keeps its data and is re-added later without a new request.
         */
        private SparseArray<PageLayout> pageArr = new SparseArray<>();

        private OrderPagerAdapter() {
            for (int i = 0; i < titleText.length; i++) {
                pageArr.put(i, initPageLayout(reqCode[i]));
            }
        }

        /**
         * Each page combines a row adapter, the request for its reqCode and a row-click handler.
         * The row adapter starts with null data; rows arrive through completeCall in getData.
         */
        private PageLayout<Order.RowsUser> initPageLayout(int reqCode) {
            return new PageLayout<Order.RowsUser>(reqCode,OrderActivity.this) {
                @Override
                public CommonAdapter<Order.RowsUser> createListAdapter() {
                    return new CommonAdapter<Order.RowsUser>(OrderActivity.this, null, R.layout.item_order_listview1) {
                        // One listener serves both buttons of every row. It finds the row through
                        // the position that convert stores as each button's tag.
                        View.OnClickListener mOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (int) v.getTag();
                                // This getData() takes no arguments and returns the adapter's own
                                // row list; it is not the page's request method.
                                Order.RowsUser item = getData().get(position);
                                switch (v.getId()) {
                                    case R.id.btn_del:
                                        HttpRequest.delOrderById(item.id, new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                Log.e("delOrderById: ", response.body());
                                                Msg msg = new Gson().fromJson(response.body(),Msg.class);
                                                Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                                // The server message is toasted in every case, but
                                                // only a positive code removes the row. After
                                                // removal the list is redrawn and the empty-state
                                                // text is passed to updateTips, in case this was the
                                                // last row.
                                                if (msg.code > 0 ) {
                                                    getData().remove(item);
                                                    notifyDataSetChanged();
                                                    updateTips("暂无订单信息~");
                                                }

                                            }
                                        });
                                        break;
                                    case R.id.btn_order:
                                        String payMoney;
                                        // A status 2 order pays its append amount instead of the
                                        // full price; this is the same amount convert shows for
                                        // that status.
                                        if (item.status == 2) {
                                            payMoney = item.append;
                                        } else {
                                            payMoney = item.price;
                                        }
                                        startActivity(new Intent(OrderActivity.this, PayActivity.class)   //立即支付
                                                .putExtra("2nd", 2)
                                                .putExtra("group_id", item.id)
                                                .putExtra("subject", "违章订单提交")
                                                .putExtra("money", payMoney)
                                                .putExtra("pay_type", 1));
                                        // The order screen closes as soon as the payment screen
                                        // starts.
                                        OrderActivity.this.finish();
                                        break;
                                }
                            }
                        };

                        @Override
                        public void convert(ViewHolder holder, Order.RowsUser item, int position) {
                            TextView tvCarNum = holder.getView(R.id.tv_car_number);
                            tvCarNum.setText(item.car_number);
                            // The whole row object is stored on this view so onItemClick can read
                            // it back from the clicked row.
                            tvCarNum.setTag(item);//记录数据
                            ((TextView) holder.getView(R.id.tv_order_number)).setText("订单批次：" + item.order_no);
                            ((TextView) holder.getView(R.id.tv_order_time)).setText("下单时间：" + item.time);
                            TextView serviceTime = holder.getView(R.id.tv_service_time);
                            TextView serviceText = holder.getView(R.id.tv_service_text);
                            TextView tvStatus = holder.getView(R.id.tv_status);
                            // For example, status 5 reads statusText[6], 已报价; this is the same
                            // label as the tab that requests code 5.
                            tvStatus.setText(statusText[item.status+1]);
                            ((TextView) holder.getView(R.id.tv_count)).setText("¥" + item.price);
                            TextView btnDel = holder.getView(R.id.btn_del);
                            TextView btnOrder = holder.getView(R.id.btn_order);

                            // The colour is reset to the main colour on every bind, so a recycled
                            // row does not keep the red set for status 0 or 2.
                            tvStatus.setTextColor(getResources().getColor(R.color.maincolor));
                            // Service time and feedback are shown for every status except 0, 1 and
                            // 4, and hidden again for those, since list rows are recycled.
                            if (item.status != 0 && item.status != 1 && item.status != 4) {
                                serviceTime.setText("服务时间：" + item.service_time);
                                serviceTime.setVisibility(View.VISIBLE);
                                serviceText.setText("服务反馈：" + item.server_text);
                                serviceText.setVisibility(View.VISIBLE);
                            } else {
                                serviceTime.setVisibility(View.GONE);
                                serviceText.setVisibility(View.GONE);
                            }

                            // The cases fall through on purpose: status 2 hides delete, shows the
                            // append amount, turns red and shows pay; status 0 turns red and shows
                            // pay; status 5 only shows pay. Both buttons start from their layout
                            // state first, since list rows are recycled.
                            btnDel.setVisibility(View.VISIBLE);
                            btnOrder.setVisibility(View.GONE);
                            switch (item.status) {
                                case 2:
                                    ((TextView) holder.getView(R.id.tv_count)).setText("¥" + item.append);
                                    btnDel.setVisibility(View.GONE);//该状态没有取消按钮
                                case 0:
                                    tvStatus.setTextColor(Color.RED);
                                case 5:
                                    btnOrder.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                case 3:
                                    btnDel.setVisibility(View.GONE);//该状态没有取消按钮
                                    break;
                            }
                            // The tags hold the row position for the shared listener. They are
                            // rewritten on every bind because rows are recycled.
                            btnDel.setTag(position);
                            btnDel.setOnClickListener(mOnClickListener);
                            btnOrder.setTag(position);
                            btnOrder.setOnClickListener(mOnClickListener);
                        }
                    };
                }

                @Override
                public void getData(int reqCode, int pageIndex) {
                    // Passes the user id, the page index, 20 and this tab's filter code. The
                    // parsed rows go to completeCall together with the text to show when there are
                    // no rows.
                    HttpRequest.getOrderGroup(User.loginUser.id,pageIndex,20,reqCode, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("getOrderGroup", response.body());
                            Order order = new Gson().fromJson(response.body(),Order.class);
                            List<Order.RowsUser> rows = order.rows;
                            completeCall(rows, "暂无订单信息~");
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            String errorText = "网络请求失败";
                            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                            // The failure is reported to the page with the same text as the toast.
                            onErrorCall(errorText);
                        }
                    });
                }

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the object convert stored on tv_car_number, not from an
                    // index lookup by position.
                    Order.RowsUser item = (Order.RowsUser) view.findViewById(R.id.tv_car_number).getTag();
                    startActivity(new Intent(OrderActivity.this,OrderDetailActivity.class).putExtra("order_id",item.id).putExtra("order_status",item.status));
                }
            };
        }

        @Override
        public int getCount() {
            return titleText.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageLayout page = pageArr.get(position);
            container.addView(page.rootView);
            // A page makes its first request here, on first display. Later re-instantiation finds
            // data present and skips the request.
            if (page.data == null) {
                page.requestData(1);
            }

            return page.rootView;
        }

        /**
         * Only the view is detached; the PageLayout stays in pageArr together with its data.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleText[position];
        }

    }

    /**
     * Runs on every resume, so visibility follows the login state each time the screen comes back
     * to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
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
}
