/*
 * Shows the logged-in user's car-check orders in four tabs, one per order status, each tab a
 * PageLayout that loads pages of orders from the server. The pager adapter builds all four pages
 * when it is created, and instantiateItem requests page 1 for a tab only while that page has no
 * data yet. onResume chooses between the tabs and a login prompt based on User.isLogin(), and
 * tapping the prompt opens LoginActivity. Tapping an order reads the row object stored on its
 * car-number view and passes its fields as extras to CheckCarOrderDetailActivity.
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
import com.alvolio.wfcgj.response.CheckCarOrder;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.view.PageLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class CheckCarOrderActivity extends BaseActivity {


  @BindView(R.id.tv_title_left)
  TextView tvTitleLeft;
  @BindView(R.id.tv_title_center)
  TextView tvTitleCenter;
  @BindView(R.id.tv_title_right)
  TextView tvTitleRight;
  @BindView(R.id.view_pager)
  ViewPager viewPager;
  @BindView(android.R.id.tabs)
  TabLayout tabs;
  @BindView(R.id.tv_empty_tips)
  TextView tvEmptyTips;

  @Override public int setLayoutRes() {
    return R.layout.fragment_order;
  }

  @Override public void initView() {

    tvTitleLeft.setVisibility(View.VISIBLE);
    tvTitleCenter.setText("我的订单");

    // The adapter is set before setupWithViewPager so the tabs are created from getPageTitle.
    viewPager.setAdapter(new OrderPagerAdapter());

    tabs.setTabMode(TabLayout.MODE_FIXED);
    tabs.setupWithViewPager(viewPager);
  }

  /**
   * tv_title_center and tv_title_right are bound here but match no case, so clicking them does
   * nothing.
   */
  @OnClick({ R.id.tv_title_left, R.id.tv_title_center, R.id.tv_title_right, R.id.tv_empty_tips })
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.tv_title_left:
        finish();
        break;
      case R.id.tv_empty_tips:
        startActivity(new Intent(CheckCarOrderActivity.this, LoginActivity.class));
        break;
    }
  }

  /**
   * This runs on every return to the screen, so after logging in from the prompt the tabs appear
   * when the user comes back.
   */
  @Override public void onResume() {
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

  private class OrderPagerAdapter extends PagerAdapter {

    /**
     * A tab's index equals its status plus one, and convert relies on this with
     * titleText[item.status + 1], so a status outside -1..2 would index past the array.
     */
    private String[] titleText = { "已撤销", "未支付", "处理中", "已完成" };

    /**
     * Pages are keyed by tab position, created once in the initializer below and reused each time
     * a tab is re-attached.
     */
    private SparseArray<PageLayout> pageArr = new SparseArray<>();

    {
      // With the request code i - 1, tab i asks the server for the status whose title it shows,
      // for example tab 3 ("已完成") requests status 2.
      for (int i = 0; i < titleText.length; i++) {
        // 请求码依次为 -1, 0, 1, 2
        pageArr.put(i, initPageLayout(i - 1));
      }
    }

    /**
     * Builds the page for one status, including its list adapter, its server fetch and its
     * row-click handling.
     */
    private PageLayout<CheckCarOrder.RowsUser> initPageLayout(int reqCode) {
      return new PageLayout<CheckCarOrder.RowsUser>(reqCode, CheckCarOrderActivity.this) {

        @Override public CommonAdapter<CheckCarOrder.RowsUser> createListAdapter() {
          // The adapter starts with no data, and rows arrive later through completeCall in
          // getData.
          return new CommonAdapter<CheckCarOrder.RowsUser>(CheckCarOrderActivity.this, null,
              R.layout.item_order_listview1) {

            // One listener is shared by every row: it removes the row at the position stored in
            // the clicked view's tag and redraws the list.
            private View.OnClickListener mOnClickListener = new View.OnClickListener() {
              @Override public void onClick(View v) {
                int position = (int) v.getTag();
                getData().remove(position);
                notifyDataSetChanged();
              }
            };

            @Override
            public void convert(ViewHolder holder, CheckCarOrder.RowsUser item, int position) {

              ((TextView) holder.getView(R.id.tv_symbol)).setText("年");
              TextView tvCarNum = holder.getView(R.id.tv_car_number);
              tvCarNum.setText(item.car_number);// 车牌号
              // onItemClick reads this tag back to get the whole order without looking it up by
              // position.
              tvCarNum.setTag(item); // 保存订单信息

              ((TextView) holder.getView(R.id.tv_order_number)).setText(
                  "订单批次：" + item.order_no);// 批次号
              ((TextView) holder.getView(R.id.tv_order_time)).setText("下单时间：" + item.time);// 下单时间
              ((TextView) holder.getView(R.id.tv_count)).setText("¥168");
              ((TextView) holder.getView(R.id.tv_status)).setText(
                  titleText[item.status + 1]);// 已完成、未支付等

              // 删除
              TextView btnDel = holder.getView(R.id.btn_del);
              btnDel.setVisibility(View.GONE);
              // The position tag is rewritten on every bind because row views are recycled for
              // other positions.
              btnDel.setTag(position);
              btnDel.setOnClickListener(mOnClickListener);
            }
          };
        }

        // Requests 20 orders per page for the logged-in user and this page's status. On success
        // the body is parsed with Gson and the rows go to completeCall with an empty-list message;
        // on error it shows a toast and reports the same text through onErrorCall.
        @Override public void getData(int reqCode, int pageIndex) {

          HttpRequest.getCarCheckOrder(pageIndex, 20, User.loginUser.id, reqCode,
              new StringCallback() {
                @Override public void onSuccess(Response<String> response) {
                  Log.e("getCarCheckOrder: ", response.body());
                  CheckCarOrder order = new Gson().fromJson(response.body(), CheckCarOrder.class);
                  List<CheckCarOrder.RowsUser> rows = order.rows;
                  completeCall(rows, "暂无订单信息~");
                }

                @Override public void onError(Response<String> response) {
                  super.onError(response);
                  String errorText = "网络请求失败";
                  Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                  onErrorCall(errorText);
                }
              });
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          // The item comes from the tag set in convert, not from the adapter, so it is always the
          // order shown in the tapped row.
          CheckCarOrder.RowsUser item = (CheckCarOrder.RowsUser) view.findViewById(
              R.id.tv_car_number).getTag();

          String orderId = item.id + "";
          String order_no = item.order_no;
          String carNum = item.car_number;
          String carCode = item.car_code;
          String car_drive_number = item.car_drive_number;
          String date_inspect = item.date_inspect;
          String rea_name = item.rea_name;
          // For example, a completed order (2) becomes 4, so the detail screen checks all three
          // steps and hides its buttons, while an unpaid order (0) is passed as 0 and shows them.
          int status = item.status == 2 ? 4 : item.status;         // 状态2在详情页显示为订单完成
          // statusIndex and order_status carry the same value: the detail screen uses the first
          // for its progress bar and the second to decide whether to show its buttons.
          startActivity(new Intent(CheckCarOrderActivity.this, CheckCarOrderDetailActivity.class)
              .putExtra("check_car", "check_car")
              .putExtra("orderId", orderId)
              .putExtra("order_no", order_no)
              .putExtra("carNum", carNum)
              .putExtra("carCode", carCode)
              .putExtra("car_drive_number", car_drive_number)
              .putExtra("date_inspect", date_inspect)
              .putExtra("rea_name", rea_name)
              .putExtra("statusIndex", status)
              .putExtra("order_status", status));
        }
      };
    }

    @Override public int getCount() {
      return titleText.length;
    }

    /**
     * The key object for a page is its root view, because instantiateItem returns that view.
     */
    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    /**
     * A page's view is attached on every instantiation, but its data is fetched only once, while
     * page.data is still null.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
      PageLayout page = pageArr.get(position);
      container.addView(page.rootView);

      if (page.data == null) page.requestData(1);

      return page.rootView;
    }

    /**
     * Only the view is removed; the PageLayout stays in pageArr, so its loaded rows survive when
     * the tab is recreated.
     */
    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override public CharSequence getPageTitle(int position) {
      return titleText[position];
    }
  }
}
