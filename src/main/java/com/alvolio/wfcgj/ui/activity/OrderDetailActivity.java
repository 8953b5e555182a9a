/*
 * Shows the violation rows of one order, whose id arrives as the order_id intent extra. initData
 * builds a single PageLayout, adds its root view to the grandparent of the title text and starts
 * the request. Each row shows location, time and behaviour as plain text; status, points, fee and
 * fine go through withColor, which colours only the value green.
 */
package com.alvolio.wfcgj.ui.activity;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;
import com.alvolio.wfcgj.adapter.ViewHolder;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.OrderByCar;
import com.alvolio.wfcgj.ui.view.PageLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class OrderDetailActivity extends BaseActivity {
    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("订单详情");
    }

    @Override
    protected void initData() {
        // getData ignores reqCode 0 and always loads the rows for the order id.
        PageLayout<OrderByCar.RowsUser> pageLayout = new PageLayout<OrderByCar.RowsUser>(0, this) {
            @Override
            public CommonAdapter<OrderByCar.RowsUser> createListAdapter() {
                return new CommonAdapter<OrderByCar.RowsUser>(OrderDetailActivity.this, null, R.layout.item_order_listview) {
                    @Override
                    public void convert(ViewHolder holder, OrderByCar.RowsUser item, int position) {
                        TextView statusView = holder.getView(R.id.statusText);
                        // Status 0 reads 已下单; any other value reads 可下单.
                        String status = item.status == 0 ? "已下单" : "可下单";
                        statusView.setText(withColor("违章状态：",status));
                        ((TextView) holder.getView(R.id.locationText)).setText("违章地点：" + item.viol_location);
                        ((TextView) holder.getView(R.id.timeText)).setText("违章时间：" + item.viol_time);

                        TextView degreeView = holder.getView(R.id.degreeText);
                        String degree = item.viol_fraction + "";
                        // The <br/> in the label puts the value on its own line. A fraction of 3
                        // renders as 扣分, a line break, then a green 3.
                        degreeView.setText(withColor("扣分<br/>",degree));
                        TextView serviceView = holder.getView(R.id.serviceText);
                        String fee = "¥"+item.price;
                        serviceView.setText(withColor("订单费用<br/>",fee));
                        TextView countView = holder.getView(R.id.countText);
                        String fine = "¥"+item.viol_count;
                        countView.setText(withColor("罚款<br/>",fine));
                        holder.getView(R.id.codeText).setVisibility(View.GONE);
                        ((TextView) holder.getView(R.id.reasonText)).setText("违章行为：" + item.viol_detail);
                        holder.getView(R.id.tv_info_detail).setVisibility(View.GONE);
                    }
                };
            }

            // Joins the label and a font tag of colour #2ca146 around the value into one HTML
            // string and parses it with Html.fromHtml. This is why labels can carry tags such as
            // <br/>.
            private Spanned withColor(CharSequence label, CharSequence value) {
                return Html.fromHtml(label + "<font color=\"" + "#2ca146" +"\">" + value + "</font>");
            }

            @Override
            public void getData(int reqCode,int pageIndex) {
                // Read from the intent as a String extra each time a request is made.
                String orderId = getIntent().getStringExtra("order_id");
                HttpRequest.getOrderByGroupId(orderId, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("onSuccess: ", response.body());
                        OrderByCar orderByCar = new Gson().fromJson(response.body(),OrderByCar.class);
                        List<OrderByCar.RowsUser> rows = orderByCar.rows;
                        completeCall(rows, "暂无车辆信息~");
                    }
                });
            }
        };
        ((ViewGroup) tvTitleCenter.getParent().getParent()).addView(pageLayout.rootView);
        // The root view has already been attached to the title's grandparent layout. After the
        // handler call, requestData(0) starts the single load for this screen.
        pageLayout.removePtrUIHandler(false, true);
        pageLayout.requestData(0);
    }


    @OnClick({R.id.tv_title_left, R.id.tv_title_center})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }
}
