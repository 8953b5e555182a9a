/*
 * Runs one screen through one of several account flows chosen by an int extra: new registration,
 * password recovery, password change, or supplementary info. initView reads the flow code, sets
 * the title and builds a stack of inflated input rows in inputLayoutContainer, keeping each row's
 * EditText in editTextSparseArray under its row index. Code buttons on some rows send
 * verification-code requests and lock themselves for a minute through codeTimer. The submit button
 * runs register(), which checks the rows for the current flow and sends the matching request. On
 * success it logs in and hands the reply to doLogin, which stores the user and finishes.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.MyApplication;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;
import com.alvolio.wfcgj.utils.UIHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.hint)
    TextView hint;
    @BindView(R.id.input_layout_container)
    LinearLayout inputLayoutContainer;
    @BindView(R.id.registerBtn)
    TextView registerBtn;

    /**
     * The flow codes are compared only with each other in the switches below, so an extra that
     * matches none of them gives a screen with no title change and no rows.
     */
    public static final int TYPE_REGIST = 0x00FFFFFF;//注册
    public static final int TYPE_ADD_INFO = 0x00666666;//补充信息
    public static final int TYPE_PSW_FIND_BACK = 0x00888888;//找回密码
    public static final int TYPE_CHANGE_PSW = 0x00999999;//修改密码
    /**
     * This is the intent extra key for the flow code and equals the class's simple name. initView
     * reads it with a default of 0, which is none of the four codes.
     */
    public static final String TYPE = RegisterActivity.class.getSimpleName();
    /**
     * Set once in initView. initInputLayout reads it to choose which rows to build, and register()
     * reads it to choose which checks and which request to run.
     */
    private int flowType;

    /**
     * Hints for the six registration rows, in row order: name, phone, password, repeat password,
     * referrer phone, verification code. The same index is the row's key in editTextSparseArray
     * and the case label that picks its input type and icon.
     */
    private final String[] registerHints = new String[]{
            "请输入姓名",
            "请输入手机号码",
            "请输入6-15位密码",
            "请再次输入密码",
            "请输入推荐人手机号",
            "请输入验证码"
    };

    /**
     * The recovery and change flows read only column 1 of these pairs. The build loop stops at
     * length - 1, so it makes three rows, i = 0, 1, 2. For its row 1 the change flow reads pair i
     * + 1, and for rows 0 and 2 it uses its own literals.
     */
    private final String[][] passwordHints = new String[][]{
            new String[]{"手机号码", "请输入手机号码"},
            new String[]{"验证码", "请输入验证码"},
            new String[]{"输入密码", "请输入新密码"},
            new String[]{"再次密码", "请再次输入密码"}
    };

    /**
     * Maps a row index to that row's EditText. It is filled while the rows are built and read by
     * the code buttons and by register(). register() looks up keys 0 to childCount - 1, and
     * SparseArray.get returns null for a key that was never put.
     */
    private SparseArray<EditText> editTextSparseArray = new SparseArray<>();
    /**
     * Toasts picked by index: 0 to 3 are empty name, phone, password and repeat password; 4 is a
     * badly formed phone; 5 is a wrong code; 6 is mismatched passwords; 7 is a password length
     * outside 6 to 15.
     */
    private final String[] inputTextTips = new String[]
            {"用户名不能为空~",
                    "电话不能为空~",
                    "密码不能为空~",
                    "请再次输入密码~",
                    "请输入正确的手机号码~",
                    "验证码不正确，请重新输入~",
                    "两次密码不一致，请重新输入~",
                    "密码必须是6-15位~"
            };

    /**
     * These hold the values register() and the code buttons collect and pass to the requests.
     * userPhone and userPsw are reused afterwards for the follow-up login.
     */
    private String userName = "";
    private String userPhone = "";
    private String userPsw = "";
    private String userFriendPhone = "";
    private String verificationCode = "";
    /** The resend lockout's countdown, cancelled when the screen goes. */
    private CountDownTimer codeTimer;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        // A missing extra gives 0, which no case matches, so the title stays as laid out and
        // initInputLayout adds no rows.
        flowType = getIntent().getIntExtra(TYPE, 0);
        switch (flowType) {
            case TYPE_REGIST:
                tvTitleCenter.setText("注册");
                // Only the registration flow turns the hint view into the agreement link.
                initClickableSpan();
                break;
            case TYPE_PSW_FIND_BACK:
                tvTitleCenter.setText("忘记密码");
                break;
            case TYPE_CHANGE_PSW:
                tvTitleCenter.setText("修改密码");
                break;
            case TYPE_ADD_INFO:
                tvTitleCenter.setText("补充信息");
                break;
        }
        // Must run after flowType is set, since the row layout depends on it.
        initInputLayout();
    }

    private void initClickableSpan() {
        String str = "点击注册即表示同意" + getString(R.string.app_name) + "《用户服务协议》";
        SpannableString protocolString = new SpannableString(str);
        // The span runs from the first '《' to the end of the string, so only the bracketed
        // agreement title responds to taps. A tap opens BrowseActivity with the agreement page
        // address in its "url" extra.
        protocolString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegisterActivity.this, BrowseActivity.class)
                        .putExtra("url", "http://terms.example:85/about_user.html"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.maincolor));
                ds.setUnderlineText(false);
            }
        }, str.indexOf("《"), protocolString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hint.setText(protocolString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the link would do nothing.
        hint.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 is fully transparent, so no background flashes while the link is
        // pressed.
        hint.setHighlightColor(0);
    }

    private void initInputLayout() {
        switch (flowType) {
            // The supplementary-info flow builds no rows, and register() has no branch for it, so
            // submitting there sends nothing.
            case TYPE_ADD_INFO:
                break;
            case TYPE_CHANGE_PSW:
            case TYPE_PSW_FIND_BACK:
                registerBtn.setText("确定");
                // Builds three rows. In the change flow they are old password, new password and
                // repeat new password. In recovery they are phone, code and new password.
                for (int i = 0; i < passwordHints.length - 1; i++) {
                    // Every row is inflated from the same layout, and its direct children are
                    // scanned by type. The EditText and the icon are configured by row index. If a
                    // row held several EditTexts, the last one scanned would be the one stored.
                    ViewGroup viewItem = (ViewGroup) View.inflate(this, R.layout.layout_input_register, null);
                    for (int j = 0; j < viewItem.getChildCount(); j++) {
                        View view = viewItem.getChildAt(j);
                        if (view instanceof EditText) {
                            editTextSparseArray.put(i, (EditText) view);
                            switch (i) {
                                case 0:
                                    // The change flow asks for the old password here as masked
                                    // text. Recovery asks for the phone with a numeric keypad.
                                    if (flowType == TYPE_CHANGE_PSW) {
                                        ((EditText) view).setHint("请输旧密码");
                                        ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    } else {
                                        ((EditText) view).setHint(passwordHints[i][1]);
                                        ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER);
                                    }
                                    break;
                                case 1:
                                    // In the change flow row 1 takes the new-password hint from
                                    // pair 2 and is masked. In recovery it is the code field and
                                    // keeps the layout's own input type.
                                    if (flowType == TYPE_CHANGE_PSW) {
                                        ((EditText) view).setHint(passwordHints[i + 1][1]);
                                        ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    } else {
                                        ((EditText) view).setHint(passwordHints[i][1]);
                                    }
                                    break;
                                case 2:
                                    // Both flows mask row 2. Only the hint differs: repeat the new
                                    // password in the change flow, enter the new password in
                                    // recovery.
                                    if (flowType == TYPE_CHANGE_PSW) {
                                        ((EditText) view).setHint("请再次输入新密码");
                                    } else {
                                        ((EditText) view).setHint(passwordHints[i][1]);
                                    }
                                    ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    break;
                            }
                        } else if (view instanceof ImageView) {
                            // rId stays 0 only for an index no case covers. In this loop indices 0
                            // to 2 all get an icon.
                            int rId = 0;
                            switch (i) {
                                case 0:
                                    if (flowType == TYPE_CHANGE_PSW) {
                                        rId = R.mipmap.ic_psw;
                                    } else {
                                        rId = R.mipmap.ic_verification_code_3x;
                                    }
                                    break;
                                case 1:
                                case 2:
                                    rId = R.mipmap.ic_psw;
                                    break;
                            }
                            ((ImageView) view).setImageResource(rId);
                        }
                    }
                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Rows fill the width with 20dp side margins and 10dp above, which gives a
                    // 10dp gap between stacked rows.
                    mParams.setMargins(UIHelper.dp2px(this, 20), UIHelper.dp2px(this, 10), UIHelper.dp2px(this, 20), 0);
                    // Only the recovery flow's phone row gets a code button. The change flow uses
                    // the stored login phone and needs no code.
                    if (flowType == TYPE_PSW_FIND_BACK && i == 0) {
                        final TextView codeHint = (TextView) viewItem.findViewById(R.id.codeHint);
                        codeHint.setText("获取验证码");
                        codeHint.setVisibility(View.VISIBLE);
                        codeHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Row 0 is read at click time, so the phone sent is whatever is
                                // typed when the button is pressed.
                                userPhone = editTextSparseArray.get(0).getText().toString().trim();
                                if (TextUtils.isEmpty(userPhone)) {
                                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    // checkUser runs first, and a code is requested only when its
                                    // reply's msg equals "1". This request passes 2 as its second
                                    // argument, where registration passes 1.
                                    HttpRequest.checkUser(userPhone, new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                            if (msg.msg.equals("1")) {
                                                HttpRequest.sendCode(userPhone, 2, new StringCallback() {
                                                    @Override
                                                    public void onSuccess(Response<String> response) {
                                                        Log.e("sendCode: ", response.body());
                                                        Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                                        Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    });

                                    // The lockout starts right after checkUser is sent and does
                                    // not depend on either reply.
                                    codeHint.setEnabled(false);
                                    // The timer lasts 60000 ms and ticks every 1000 ms. onTick
                                    // shows whole seconds left, so 59400 ms remaining shows 59.
                                    // Storing the timer in codeTimer lets onDestroy cancel it.
                                    codeTimer = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            codeHint.setText(millisUntilFinished / 1000 + "秒后可重发");
                                        }

                                        @Override
                                        public void onFinish() {
                                            codeHint.setEnabled(true);
                                            codeHint.setText("获取验证码");
                                        }
                                    }.start();
                                }
                            }
                        });
                    }
                    // Inserting at index i keeps the container's child order equal to the
                    // sparse-array keys. register() depends on this because it walks children by
                    // index.
                    inputLayoutContainer.addView(viewItem, i, mParams);
                }

                break;
            case TYPE_REGIST:
                // Builds six registration rows, one for each entry of registerHints.
                for (int i = 0; i < registerHints.length; i++) {
                    ViewGroup viewItem = (ViewGroup) View.inflate(this, R.layout.layout_input_register, null);
                    for (int j = 0; j < viewItem.getChildCount(); j++) {
                        View view = viewItem.getChildAt(j);
                        if (view instanceof EditText) {
                            editTextSparseArray.put(i, (EditText) view);
                            ((EditText) view).setHint(registerHints[i]);
                            // The phone rows (1 and 4) get the phone keypad, the password rows (2
                            // and 3) are masked, and the code row (5) is numeric. The name row
                            // keeps the layout's input type.
                            switch (i) {
                                case 1:
                                case 4:
                                    ((EditText) view).setInputType(InputType.TYPE_CLASS_PHONE);
                                    break;
                                case 2:
                                case 3:
                                    ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    break;
                                case 5:
                                    ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER);
                                    break;
                            }
                        } else if (view instanceof ImageView) {
                            int rId = 0;
                            switch (i) {
                                case 0:
                                    rId = R.mipmap.ic_account_name;
                                    break;
                                case 1:
                                    rId = R.mipmap.ic_phone;
                                    break;
                                case 2:
                                case 3:
                                    rId = R.mipmap.ic_psw;
                                    break;
                                case 4:
                                    rId = R.mipmap.ic_recommendation;
                                    break;
                                case 5:
                                    rId = R.mipmap.ic_verification_code_3x;
                                    break;
                            }
                            ((ImageView) view).setImageResource(rId);
                        }
                    }
                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mParams.setMargins(UIHelper.dp2px(this, 20), UIHelper.dp2px(this, 10), UIHelper.dp2px(this, 20), 0);

                    // Only the last row, the verification code, shows the code button.
                    if (i == 5) {
                        final TextView codeHint = (TextView) viewItem.findViewById(R.id.codeHint);
                        codeHint.setText("获取验证码");
                        codeHint.setVisibility(View.VISIBLE);
                        codeHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The value is trimmed first, so surrounding spaces do not count
                                // toward the length check.
                                userPhone = editTextSparseArray.get(1).getText().toString().trim();
                                // Only an exact length of 11 is accepted, as in register().
                                if (userPhone.length() == 11) {
                                    HttpRequest.sendCode(userPhone, 1, new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            Log.e("sendCode: ", response.body());
                                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                            Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // Besides being disabled, the button is greyed and given a
                                    // grey border. onFinish restores the enabled state, a
                                    // transparent background and the original label.
                                    codeHint.setEnabled(false);
                                    codeHint.setTextColor(Color.LTGRAY);
                                    codeHint.setBackgroundResource(R.drawable.gray2_border_bg);
                                    codeTimer = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            codeHint.setText(millisUntilFinished / 1000 + "秒后可重发");
                                        }

                                        @Override
                                        public void onFinish() {
                                            codeHint.setEnabled(true);
                                            codeHint.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                            codeHint.setText("获取验证码");
                                        }
                                    }.start();
                                } else {
                                    Toast.makeText(RegisterActivity.this, "号码长度错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    inputLayoutContainer.addView(viewItem, i, mParams);
                }
                break;
        }
    }

    @OnClick({R.id.tv_title_left, R.id.registerBtn, R.id.tv_title_right_txt})
    public void onClick(View view) {
        switch (view.getId()) {
            // The back title goes through onBackPressed, so leaving this way also reopens login
            // when no user is signed in.
            case R.id.tv_title_left:
                onBackPressed();
                break;
            case R.id.registerBtn:
                register();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When no user is logged in, LoginActivity is opened before this screen finishes, so
        // backing out of registration or recovery lands on the login screen.
        if (!User.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    private void register() {
        // valid starts true and is cleared by the first failed check. Each branch then breaks out
        // of its row loop, so only one toast appears and no request is sent.
        boolean valid = true;
        switch (flowType) {
            case TYPE_REGIST:
                // The loop bound is the container's child count. Each index is used as a key into
                // editTextSparseArray, so for registration it walks rows 0 to 5.
                for (int i = 0; i < inputLayoutContainer.getChildCount(); i++) {
                    String text = editTextSparseArray.get(i).getText().toString();
                    // An empty row shows the tip with the same index as the row, so rows 0 to 5
                    // map to inputTextTips[0] to inputTextTips[5].
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(this, inputTextTips[i], Toast.LENGTH_SHORT).show();
                        valid = false;
                        break;
                    }
                    switch (i) {
                        case 0:
                            userName = text.trim();
                            break;
                        case 1:
                            // Only 11 characters after trim pass.
                            if (text.trim().length() != 11) {
                                Toast.makeText(this, inputTextTips[4], Toast.LENGTH_SHORT).show();
                                valid = false;
                            } else {
                                userPhone = text.trim();
                            }
                            break;
                        // Length counts after trimming. For example, " abc12 " becomes "abc12",
                        // which has length 5 and fails. Any length from 6 to 15 passes and sets
                        // userPsw.
                        case 2:
                            if (text.trim().length() < 6 || text.trim().length() > 15) {
                                Toast.makeText(this, inputTextTips[7], Toast.LENGTH_SHORT).show();
                                valid = false;
                            } else {
                                userPsw = text.trim();
                            }
                            break;
                        case 3:
                            // This runs only after row 2 passed in the same pass, because a
                            // failure breaks first. So userPsw holds the password just typed.
                            if (!userPsw.equals(text.trim())) {
                                Toast.makeText(this, inputTextTips[6], Toast.LENGTH_SHORT).show();
                                valid = false;
                            }
                            break;
                        case 4:
                            // The referrer row only has to be non-empty, which the check above
                            // already enforces.
                            userFriendPhone = text.trim();
                            break;
                        case 5:
                            verificationCode = text.trim();
                            break;
                    }
                    if (!valid)
                        break;
                }
                if (valid) {
                    // requestLoading before each request and requestFinish at the start of each
                    // onSuccess bracket the wait. When the registration reply's success() is true,
                    // it chains straight into a login with the same phone and password.
                    requestLoading();
                    HttpRequest.register(userName, userPhone, verificationCode, userPsw, userFriendPhone, new LoadingCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            requestFinish();
                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                            Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_LONG).show();
                            if (msg.success()) {
                                requestLoading();
                                HttpRequest.login(userPhone, userPsw, 1, new LoadingCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        requestFinish();
                                        // Passing true sets MyApplication.updateCarData after a
                                        // successful login. The recovery and change flows pass
                                        // false.
                                        doLogin(response.body(), true);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case TYPE_PSW_FIND_BACK:
                for (int i = 0; i < inputLayoutContainer.getChildCount(); i++) {
                    String text = editTextSparseArray.get(i).getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        // Unlike registration, an empty row here maps to its own tip: row 0 shows
                        // empty phone, row 1 shows wrong code, and row 2 shows empty password.
                        switch (i) {
                            case 0:
                                Toast.makeText(this, inputTextTips[1], Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(this, inputTextTips[5], Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(this, inputTextTips[2], Toast.LENGTH_SHORT).show();
                                break;
                        }
                        valid = false;
                    } else {
                        switch (i) {
                            case 0:
                                if (text.trim().length() != 11) {
                                    Toast.makeText(this, inputTextTips[4], Toast.LENGTH_SHORT).show();
                                    valid = false;
                                } else {
                                    userPhone = text.trim();
                                }
                                break;
                            case 1:
                                // Before sending, the code is only required to be non-empty.
                                verificationCode = text.trim();
                                break;
                            case 2:
                                // The length is checked as in register(); the confirmation row is
                                // not read.
                                if (text.trim().length() < 6 || text.trim().length() > 15) {
                                    Toast.makeText(this, inputTextTips[7], Toast.LENGTH_SHORT).show();
                                    valid = false;
                                } else {
                                    userPsw = text.trim();
                                }
                                break;
                        }
                    }
                    if (!valid)
                        break;
                }
                if (valid) {
                    requestLoading();
                    Log.e("checkCode: ", userPhone);
                    HttpRequest.findPsw(userPhone, verificationCode, userPsw, new LoadingCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            requestFinish();
                            Log.e("findPsw: ", response.body());
                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                            Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                            // A successful reset logs in with the phone and the new password.
                            if (msg.success()) {
                                requestLoading();
                                HttpRequest.login(userPhone, userPsw, 1, new LoadingCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        requestFinish();
                                        doLogin(response.body(), false);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case TYPE_CHANGE_PSW:
                // The phone comes from the logged-in user rather than from a row, so this flow
                // expects User.loginUser to be set.
                userPhone = User.loginUser.phone;
                // oldPsw is kept local because only the changePsw request uses it.
                String oldPsw = "";
                for (int i = 0; i < inputLayoutContainer.getChildCount(); i++) {
                    String text = editTextSparseArray.get(i).getText().toString();
                    switch (i) {
                        case 0:
                            if (TextUtils.isEmpty(text)) {
                                Toast.makeText(this, "请输入旧密码~", Toast.LENGTH_SHORT).show();
                                valid = false;
                            } else {
                                // The old password must also be 6 to 15 characters after trimming
                                // before it is sent.
                                if (text.trim().length() < 6 || text.trim().length() > 15) {
                                    Toast.makeText(this, inputTextTips[7], Toast.LENGTH_SHORT).show();
                                    valid = false;
                                } else {
                                    oldPsw = text.trim();
                                }
                            }
                            break;
                        case 1:
                            if (TextUtils.isEmpty(text)) {
                                Toast.makeText(this, "请输入新密码~", Toast.LENGTH_SHORT).show();
                                valid = false;
                            } else {
                                if (text.trim().length() < 6 || text.trim().length() > 15) {
                                    Toast.makeText(this, inputTextTips[7], Toast.LENGTH_SHORT).show();
                                    valid = false;
                                } else {
                                    userPsw = text.trim();
                                }
                            }
                            break;
                        case 2:
                            // Row 2 is compared with the new password from row 1. Because that
                            // password already has at least 6 characters, an empty confirmation
                            // fails here as a mismatch rather than as an empty field.
                            if (!userPsw.equals(text.trim())) {
                                Toast.makeText(this, inputTextTips[6], Toast.LENGTH_SHORT).show();
                                valid = false;
                            }
                            break;
                    }
                    if (!valid)
                        break;
                }
                if (valid) {
                    requestLoading();
                    // After a successful change, the login below uses the new password in userPsw.
                    HttpRequest.changePsw(userPhone, oldPsw, userPsw, new LoadingCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            requestFinish();
                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                            Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                            if (msg.success()) {
                                requestLoading();
                                HttpRequest.login(userPhone, userPsw, 1, new LoadingCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        requestFinish();
                                        doLogin(response.body(), false);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // codeTimer is null until a code button starts a lockout. Only the most recently started
        // timer is referenced here.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    /**
     * Parses the login reply as a User. A count of exactly 1 means success: the first row is saved
     * through SharedPreferencesUtil, the update flag is stored and the screen finishes.
     */
    private void doLogin(String result, boolean isUpdate) {
        try {
            User user = new Gson().fromJson(result, User.class);
            // A count of 0 or of several records falls to the else branch, which shows the
            // server's msg and keeps the screen open.
            if (user.count == 1) {
                SharedPreferencesUtil.getInstance(getApplicationContext()).saveUser(user.rows.get(0));
                Toast.makeText(getApplicationContext(), "登陆成功~", Toast.LENGTH_SHORT).show();
                MyApplication.updateCarData = isUpdate;
                finish();
            } else {
                Toast.makeText(getApplicationContext(), user.msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
        }
    }
}
