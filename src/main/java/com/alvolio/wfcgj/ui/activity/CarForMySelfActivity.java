/*
 * Collects the driver's name, phone and card number for a self-drive order and submits them. The
 * request also carries three values from the "orderParam" string-array extra and the logged-in
 * user's id and phone. The submit button stays disabled until the car_myself checkbox is checked.
 * Every server reply's message is shown as a toast. On success the screen opens PayActivity with
 * the third order value as the amount, then closes.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.User;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * ButterKnife assigns the BindView fields from the layout returned by setLayoutRes.
 */
public class CarForMySelfActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.num)
    EditText num;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.car_myself)
    CheckBox carMyself;
    @BindView(R.id.btn_sure)
    Button btnSure;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_car_for_myself;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("驾驶证信息");
        // The button starts disabled. The listener then keeps it equal to the checkbox state, so
        // unchecking the box disables it again.
        btnSure.setEnabled(false);
        carMyself.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnSure.setEnabled(isChecked);
            }
        });
    }


    /**
     * car_myself has no case in the switch, so its clicks do nothing here. The button's state
     * comes only from the listener set in initView.
     */
    @OnClick({R.id.tv_title_left, R.id.car_myself, R.id.btn_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_sure:
                String username = name.getText().toString();
                String cardPhone = phone.getText().toString();
                String cardNum = num.getText().toString();

                // TextUtils.isEmpty only checks for null or zero length, so a field holding only
                // spaces counts as filled.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(cardPhone) && !TextUtils.isEmpty(cardNum)) {
                    // The extra must have at least three entries. Entries 0 and 1 go first in the
                    // call, and entry 2 is both sent to the server and used as the payment amount.
                    // The array is final so the callback can read it.
                    final String[] orderParam = getIntent().getStringArrayExtra("orderParam");
                    // The loading state begins here and ends with requestFinish in both onSuccess
                    // and onError.
                    requestLoading();
                    HttpRequest.putSelfOrder(orderParam[0],
                            orderParam[1],
                            username,
                            cardPhone,
                            cardNum,
                            orderParam[2],
                            User.loginUser.id,
                            User.loginUser.phone,
                            new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    requestFinish();
                                    // The body is parsed as Msg, and its text is shown whether or
                                    // not the order succeeded.
                                    Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                    Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                    if (msg.success()) {
                                        // The amount comes from orderParam[2] and pay_type is
                                        // fixed. finish() then removes this form, so pressing back
                                        // from payment does not return to it.
                                        startActivity(new Intent(CarForMySelfActivity.this, PayActivity.class)
                                                .putExtra("subject", "本人本车订单提交")
                                                .putExtra("money", orderParam[2])
                                                .putExtra("pay_type", 6));
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    // Network or HTTP failures land here. Loading is cleared and a
                                    // fixed message is shown, and no server message is parsed.
                                    super.onError(response);
                                    requestFinish();
                                    Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // If any field is empty, no request is sent and the user stays on the form.
                    Toast.makeText(getApplicationContext(), "信息录入不完整", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
