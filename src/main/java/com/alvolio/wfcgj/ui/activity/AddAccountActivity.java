/*
 * Collects either login details for a new 122 account or a car for an existing one. initView fixes
 * the mode once from the intent, and every later step branches on vehicleAccount. The province and
 * car-type fields are filled only through ProvinceSelectActivity, whose answers arrive in
 * onActivityResult and set provinceCode or carTypeCode. Commit validates the fields of the current
 * mode, shows the loading state and sends one HttpRequest call. resultCallback parses the answer
 * into the given Msg subtype, shows its text and closes the screen on success.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.AddCar122;
import com.alvolio.wfcgj.response.Bind122Result;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.User;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * Binds a 122 account (province, account, password) to the user. Started with the "add_car122"
 * extra (the account) and "user_type", it adds a car to that account instead.
 */
public class AddAccountActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.ll_bind)
    LinearLayout llBind;
    @BindView(R.id.tv_province)
    TextView tvProvince;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.ll_add_car)
    LinearLayout llAddCar;
    @BindView(R.id.tv_car_type)
    TextView tvCarType;
    @BindView(R.id.et_car_number)
    EditText etCarNumber;

    /**
     * Request codes that tell onActivityResult which picker answered; both start the same
     * activity, so only these codes separate a province answer from a car-type answer.
     */
    private static final int SELECT_PROVINCE = 0x31;
    private static final int SELECT_TYPE = 0x32;

    /**
     * The account a car is added to; null when binding a new account.
     */
    private String vehicleAccount;
    /**
     * Codes chosen in the pickers; they stay null until a pick returns RESULT_OK, and the commit
     * checks refuse to send while the current mode's code is empty.
     */
    private String provinceCode, carTypeCode;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_add_account;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        vehicleAccount = getIntent().getStringExtra("add_car122");
        // A missing extra means bind mode, with the layout as inflated; otherwise the bind inputs
        // are hidden and the car inputs shown, so only one group can be filled.
        if (vehicleAccount == null) {
            tvTitleCenter.setText("添加账号");
        } else {
            tvTitleCenter.setText("添加车辆");
            llBind.setVisibility(View.GONE);
            llAddCar.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.tv_title_left, R.id.tv_province, R.id.tv_car_type, R.id.btn_commit, R.id.tv_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_province:
                startActivityForResult(new Intent(this, ProvinceSelectActivity.class), SELECT_PROVINCE);
                break;
            case R.id.tv_car_type:
                // Any select_type extra makes ProvinceSelectActivity list vehicle types.
                startActivityForResult(new Intent(this, ProvinceSelectActivity.class)
                        .putExtra("select_type", "1"), SELECT_TYPE);
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, Register122Activity.class));
                break;
            case R.id.btn_commit:
                if (vehicleAccount == null) {
                    bind122();
                } else {
                    add122Car();
                }
                break;
        }
    }

    private void bind122() {
        String account = etAccount.getText().toString();
        String psw = etPassword.getText().toString();
        // The province must have been picked, since provinceCode is set nowhere else; a missing
        // field shows a toast and returns before requestLoading, so no loading state is left open.
        if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(account) || TextUtils.isEmpty(psw)) {
            Toast.makeText(getApplicationContext(), "信息录入不完整", Toast.LENGTH_SHORT).show();
            return;
        }
        requestLoading();
        // Sends both the shown province name and its code; User.loginUser must be set, as its id
        // is read directly.
        HttpRequest.bind122(User.loginUser.id, tvProvince.getText().toString(), provinceCode, account, psw,
                this, resultCallback(Bind122Result.class));
    }

    private void add122Car() {
        String carNumber = etCarNumber.getText().toString();
        if (TextUtils.isEmpty(carTypeCode) || TextUtils.isEmpty(carNumber)) {
            Toast.makeText(getApplicationContext(), "信息录入不完整", Toast.LENGTH_SHORT).show();
            return;
        }
        requestLoading();
        // user_type is passed through from the intent as it is, and is null if the caller gave
        // none.
        HttpRequest.add122Car(User.loginUser.id, vehicleAccount, getIntent().getStringExtra("user_type"),
                carTypeCode, carNumber, this, resultCallback(AddCar122.class));
    }

    /**
     * Shows the server's message; on success this screen closes.
     */
    private StringCallback resultCallback(final Class<? extends Msg> type) {
        return new LoadingCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestFinish();
                // The loading state ends before parsing; only msg and success() of the parsed
                // subtype are read, and on failure the screen stays open with the typed values for
                // another try.
                Msg result = new Gson().fromJson(response.body(), type);
                Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                if (result.success()) {
                    finish();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without choosing leaves the earlier choice and code in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_PROVINCE) {
            // Both pickers answer under the same SELECT_PROVINCE keys, so the request code alone
            // decides whether the name and code go to the province or the car-type field.
            tvProvince.setText(data.getStringExtra("SELECT_PROVINCE"));
            provinceCode = data.getStringExtra("SELECT_PROVINCE_CODE");
        } else if (requestCode == SELECT_TYPE) {
            tvCarType.setText(data.getStringExtra("SELECT_PROVINCE"));
            carTypeCode = data.getStringExtra("SELECT_PROVINCE_CODE");
        }
    }
}
