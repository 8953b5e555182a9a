/*
 * Shows a phone-and-password login screen and sends the title back button, the forgot-password
 * button and the register button to other screens. Login runs only when both fields are non-empty:
 * the credentials go through HttpRequest.login, and the reply is parsed with Gson into User. A
 * reply with count 1 stores its first row through SharedPreferencesUtil, raises
 * MyApplication.updateCarData (which MyCarActivity clears after loading its car list) and closes
 * the screen. Any other count shows the server's msg text, and a reply that fails to parse shows a
 * server-error toast.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.MyApplication;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;
import com.lzy.okgo.model.Response;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.userPhone)
    EditText userPhone;
    @BindView(R.id.userPsw)
    EditText userPsw;
    @BindView(R.id.userPswOpen)
    CheckBox userPswOpen;
    @BindView(R.id.loginBtn)
    TextView loginBtn;
    @BindView(R.id.forgetPswBtn)
    TextView forgetPswBtn;
    @BindView(R.id.registerBtn)
    TextView registerBtn;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_login;
    }


    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("登陆");
        // The show-password checkbox is hidden on this screen, and nothing here ever toggles it.
        userPswOpen.setVisibility(View.GONE);
    }

    @OnClick({R.id.tv_title_left, R.id.registerBtn, R.id.loginBtn, R.id.forgetPswBtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.forgetPswBtn:
                // Opens RegisterActivity in find-back mode and finishes this screen, so pressing
                // back from there does not return to login.
                startActivity(new Intent(this, RegisterActivity.class).putExtra(RegisterActivity.TYPE, RegisterActivity.TYPE_PSW_FIND_BACK));
                finish();
                break;
            case R.id.registerBtn:
                Intent intent = new Intent(this, RegisterActivity.class);
                // Same target as forgot-password but in register mode; this screen also finishes.
                intent.putExtra(RegisterActivity.TYPE, RegisterActivity.TYPE_REGIST);
                startActivity(intent);
                finish();
                break;
            case R.id.loginBtn:
                String userPhoneNum = userPhone.getText().toString();
                String userPswText = userPsw.getText().toString();
                // If either field is empty nothing happens: no request is sent and no message is
                // shown.
                if (!TextUtils.isEmpty(userPhoneNum) && !TextUtils.isEmpty(userPswText)) {
                    requestLoading();
                    HttpRequest.login(userPhoneNum, userPswText, 1, new LoadingCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // requestFinish runs before parsing, so the loading state ends whether
                            // parsing succeeds or throws.
                            requestFinish();
                            Log.e("login: ", response.body());
                            try {
                                User user = new Gson().fromJson(response.body(), User.class);
                                // Only a count of exactly 1 counts as success; a count of 0 or
                                // more than 1 falls through to showing user.msg.
                                if (user.count == 1) {
                                    SharedPreferencesUtil.getInstance(getApplicationContext()).saveUser(user.rows.get(0));

                                    Toast.makeText(getApplicationContext(), "登陆成功~", Toast.LENGTH_SHORT).show();
                                    // Raising this shared flag marks the car list as stale for the
                                    // newly logged-in user.
                                    MyApplication.updateCarData = true;
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), user.msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or saving, such as malformed JSON,
                                // lands here and shows the server-error toast.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
