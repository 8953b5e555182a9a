/*
 * Shows one car-check order from Intent extras as a three-step progress bar, the order details and
 * a fixed fee of 168, plus a submit button for some statuses. initView uses order_status to decide
 * whether the button container appears, and initData uses statusIndex to draw the progress bar and
 * fills the text views from the other extras. Tapping btn_post first asks the server for its time,
 * then builds HttpRequest.order_id from the order number and id, opens PayActivity with the price,
 * and closes this screen.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;

public class CheckCarOrderDetailActivity extends BaseActivity {


  @BindView(R.id.tv_title_left)
  TextView tvTitleLeft;
  @BindView(R.id.tv_title_center)
  TextView tvTitleCenter;
  @BindView(R.id.tv_order_number_content)
  TextView tv_orderNum;
  @BindView(R.id.tv_car_number)
  TextView tv_car_number;
  @BindView(R.id.tv_car_money)
  TextView tv_car_money;
  @BindView(R.id.tv_car_money_over)
  TextView tv_car_money_over;
  @BindView(R.id.tv_car_money_service)
  TextView tv_car_money_service;
  @BindView(R.id.tv_car_disagree_count)
  TextView tv_car_disagree_count;
  @BindView(R.id.tv_all_cost)
  TextView tv_all_cost;

  @BindView(R.id.btn_container)// 提交订单、撤销订单按钮
      ViewGroup btn_container;

  @BindView(R.id.checkbox_group_order_status)
  LinearLayout checkbox_group_order_status;

  @BindView(R.id.checkbox_group_order_status_img)
  LinearLayout checkbox_group_order_status_img;

  /**
   * Set in initData and sent to PayActivity as the amount; it stays null until initData has run.
   */
  private String price;

  @Override protected int setLayoutRes() {
    return R.layout.activity_order_detail_check_car;
  }

  @Override protected void initView() {

    // 按订单状态显示提交订单、撤销订单按钮
    int order_status = getIntent().getIntExtra("order_status", 100);
    // A missing extra defaults to 100, which leaves the container as the layout defines it. For
    // example, an unpaid order (0) shows the buttons, while a completed one, passed as 4, does
    // not.
    if (order_status == 0 || order_status == 2) {
      btn_container.setVisibility(View.VISIBLE);
    }

    tvTitleLeft.setVisibility(View.VISIBLE);
    tvTitleCenter.setText("订单详情");
  }

  @Override protected void initData() {

    // The casts expect the image row to hold, in order, an image, a line, an image, a line and an
    // image, and the checkbox row to start with three CheckBoxes; any other layout order fails
    // here.
    ImageView imgChecked0 = (ImageView) checkbox_group_order_status_img.getChildAt(0);

    // The first step is marked in every case, even before the status is read.
    imgChecked0.setImageResource(R.mipmap.ic_checked_order_progress);

    View progressLine = checkbox_group_order_status_img.getChildAt(1);
    ImageView imgChecked1 = (ImageView) checkbox_group_order_status_img.getChildAt(2);

    View progressLine1 = checkbox_group_order_status_img.getChildAt(3);
    ImageView imgChecked2 = (ImageView) checkbox_group_order_status_img.getChildAt(4);

    CheckBox checkBox0 = (CheckBox) checkbox_group_order_status.getChildAt(0);
    CheckBox checkBox1 = (CheckBox) checkbox_group_order_status.getChildAt(1);
    CheckBox checkBox2 = (CheckBox) checkbox_group_order_status.getChildAt(2);

    // 订单状态
    int statusIndex = getIntent().getIntExtra("statusIndex", 0);

    // Each case colours the lines and marks the images up to the step reached. For example, 4
    // colours both lines and checks all three steps, while -1 stops at step two and labels it as
    // cancelled. Any other value leaves the texts defined in the layout.
    switch (statusIndex) {
      case 0: // 提交订单
        checkBox0.setText("提交订单");
        checkBox1.setText("订单支付");
        checkBox2.setText("订单完成");
        break;
      case 1:  //订单支付
        checkBox0.setText("提交订单");
        progressLine.setBackgroundColor(getResources().getColor(R.color.maincolor));
        imgChecked1.setImageResource(R.mipmap.ic_checked_order_progress);
        checkBox1.setChecked(true);
        checkBox1.setText("订单支付");
        checkBox2.setText("订单完成");
        break;
      case 2: // 待补款
        checkBox0.setText("待补款");
        checkBox1.setText("已补款");
        checkBox2.setText("处理中");
        break;
      // Only the middle checkbox is changed here, so the other two keep their layout text.
      case 3: //待报价
        checkBox1.setChecked(true);
        checkBox1.setText("待报价");
        break;
      case 4:  // 订单完成

        checkBox0.setText("提交订单");
        progressLine.setBackgroundColor(getResources().getColor(R.color.maincolor));
        checkBox1.setChecked(true);
        checkBox1.setText("订单支付");
        progressLine1.setBackgroundColor(getResources().getColor(R.color.maincolor));
        checkBox2.setChecked(true);
        checkBox2.setText("订单完成");
        imgChecked1.setImageResource(R.mipmap.ic_checked_order_progress);
        imgChecked2.setImageResource(R.mipmap.ic_checked_order_progress);

        break;
      case -1: // 订单撤销
        checkBox0.setText("提交订单");
        progressLine.setBackgroundColor(getResources().getColor(R.color.maincolor));
        imgChecked1.setImageResource(R.mipmap.ic_checked_order_progress);
        checkBox1.setChecked(true);
        checkBox1.setText("撤销订单");
        break;
    }

    tv_orderNum.setText(getIntent().getStringExtra("order_no"));// 订单批次号
    tv_car_number.setText(getIntent().getStringExtra("carNum"));// 车牌号码
    // 车架号
    tv_car_money.setText(getIntent().getStringExtra("carCode"));
    tv_car_money_service.setText(getIntent().getStringExtra("car_drive_number"));
    // 检测日期
    tv_car_money_over.setText(getIntent().getStringExtra("date_inspect"));
    // 检车费用
    tv_car_disagree_count.setText("¥168");

    // Only the amount is coloured; the label before it and the unit after it keep the normal text
    // colour.
    tv_all_cost.setText(withPriceColor("实付款：", "168", "元"));

    // The amount paid is fixed and repeats the 168 shown above, so both must be changed together.
    price = "168";
  }

  @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.btn_post })
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.tv_title_left:// 返回
        finish();
        break;

      case R.id.btn_post:// 提交订单，立即支付
        // Nothing opens until the time callback runs; only after it does is the payment screen
        // started.
        HttpRequest.getNetTime(new HttpRequest.NetTimeCallback() {
          @Override public void onTimeBack(long netTime) {
            // A static field joins the displayed order number and the orderId extra, for example
            // "B123" and "45" give "B12345".
            HttpRequest.order_id =
                tv_orderNum.getText().toString() + getIntent().getStringExtra("orderId");
            Log.e("onTimeBack: ", HttpRequest.order_id);

            startActivity(new Intent(CheckCarOrderDetailActivity.this, PayActivity.class).putExtra(
                "subject", "车检订单提交").putExtra("money", price).putExtra("pay_type", 5));
            // Finishing here means pressing back from the payment screen does not return to this
            // detail page.
            finish();
          }
        });

        break;
    }
  }

  /**
   * 金额显示为#ff552e，前后文字不变色
   */
  private Spanned withPriceColor(String str, String richStr, String tail) {
    // For example, ("实付款：", "168", "元") produces 实付款：<font color="#ff552e">168</font>元 before it
    // is parsed into a Spanned.
    return Html.fromHtml(str + "<font color=\"#ff552e\">" + richStr + "</font>" + tail);
  }
}
