/*
 * Shows the logged-in user's cars in a PageLayout added below the title bar. The anonymous
 * PageLayout supplies an adapter that renders plate, points and fine with a more-info link. Its
 * getData fetches the whole car list through HttpRequest.getCar and hands the rows to
 * completeCall, or an error text to onErrorCall. A successful fetch clears
 * MyApplication.updateCarData, the flag that login and logout raise. Tapping more info opens
 * CarInfoActivity with that car's fields, but only while User.isLogin() holds.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.MyApplication;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;
import com.alvolio.wfcgj.adapter.ViewHolder;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.CarListByAdd;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.view.PageLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

public class MyCarActivity extends BaseActivity {


    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;

    @Override
    public int setLayoutRes() {
        return R.layout.activity_mycar;
    }

    @Override
    public void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("我的车辆");
    }

    @Override
    protected void initData() {
        PageLayout mPageLayout = new PageLayout<CarListByAdd.RowsUser>(0, this) {
            @Override
            public CommonAdapter<CarListByAdd.RowsUser> createListAdapter() {
                // The adapter is built with a null list. Both convert and the click handler read
                // rows through getData().
                return new CommonAdapter<CarListByAdd.RowsUser>(MyCarActivity.this, null, R.layout.item_list_mycar) {
                    @Override
                    public void convert(ViewHolder holder, CarListByAdd.RowsUser item, int position) {

                        ((TextView) holder.getView(R.id.tv_car_number)).setText("车牌号：" + item.car_number);
                        ((TextView) holder.getView(R.id.tv_car_degree)).setText("扣分：" + item.viol_fraction + "分");
                        ((TextView) holder.getView(R.id.tv_car_money)).setText("罚款：" + item.viol_count + "元");

                        TextView tvMoreInfo = holder.getView(R.id.tv_more_info);
                        // The position is stored as the tag so the one shared listener can find
                        // which row was tapped. Recycled views are re-tagged on every convert.
                        tvMoreInfo.setTag(position);
                        tvMoreInfo.setOnClickListener(mOnClickListener);

                        // Only the last row shows its line; every other row hides it, since row
                        // views are recycled.
                        if (position == getData().size() - 1) {
                            holder.getView(R.id.line).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.line).setVisibility(View.GONE);
                        }
                    }

                    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When no user is logged in, the tap does nothing.
                            if (User.isLogin()) {
                                switch (v.getId()) {
                                    case R.id.tv_more_info:
                                        // The tag is cast back to int and used as an index into
                                        // getData(). For example, a tag of 2 opens the third car.
                                        CarListByAdd.RowsUser car = getData().get((int) v.getTag());

                                        startActivity(new Intent(MyCarActivity.this, CarInfoActivity.class)
                                                .putExtra("car_id", car.id)
                                                .putExtra("img_path", car.car_driving)
                                                .putExtra("carNumber", car.car_number)
                                                .putExtra("carCode", car.car_code)
                                                .putExtra("carDriveNumber", car.car_drive_number));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    };
                };
            }

            @Override
            public void getData(int reqCode, int pageIndex) {

                HttpRequest.getCar(User.loginUser.id, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The flag is cleared before parsing, so it is cleared even if the JSON
                        // then fails to parse.
                        MyApplication.updateCarData = false;
                        Log.e("onSuccess: ", "car list: " + response.body());
                        CarListByAdd carList = new Gson().fromJson(response.body(), CarListByAdd.class);
                        List<CarListByAdd.RowsUser> rows = carList.rows;
                        completeCall(rows, "暂无车辆信息~");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        String errorText = "网络请求失败";
                        Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                        // The same error text is shown as a toast and passed to PageLayout through
                        // onErrorCall.
                        onErrorCall(errorText);
                    }
                });
            }
        };
        mPageLayout.removePtrUIHandler(false, true);
        // Starts the first load, which ends in getData above.
        mPageLayout.requestData(0);

        // The page is added to the view two levels above the title text, on an opaque light-grey
        // background (0xffeeeeee). addView appends it after the existing children.
        ViewGroup mViewRoot = (ViewGroup) tvTitleCenter.getParent().getParent();
        mViewRoot.setBackgroundColor(0xffeeeeee);
        mViewRoot.addView(mPageLayout.rootView);
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.tv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
