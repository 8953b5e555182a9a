/*
 * Collects a withdrawal request with an amount, a bank account number, a holder name and a bank.
 * initView shows the available amount passed in under the "MONEY" extra. Tapping the bank view
 * opens BankSelectActivity for a result, and onActivityResult copies the returned bank string into
 * tvBank. The order button first shows a confirmation dialog; confirming runs orderMoney.
 * orderMoney checks the inputs, sends them through HttpRequest.takeMoney and, on success, returns
 * RESULT_OK with the amount and closes the screen.
 */
package com.alvolio.wfcgj.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.alvolio.wfcgj.ui.dialog.CommonDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class WithdrawalActivity extends BaseActivity {
    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.et_bank_num)
    EditText etBankNum;
    @BindView(R.id.et_name)
    EditText etName;

    /**
     * The request code passed to startActivityForResult and checked again in onActivityResult.
     */
    public static final int SELECT_BANK = 0x123;
    /**
     * The extra key read from the returned Intent to get the chosen bank text.
     */
    public static final String SELECT_BANK_TEXT = "BANK";

    @BindView(R.id.tv_bank)
    TextView tvBank;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_withdrawal;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("提现");

        tvTips.setText(Html.fromHtml("可提金额：" + "<font color=\"#ff552e\">" + getIntent().getStringExtra("MONEY") + "</font>"+"元"));
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.tv_bank,R.id.btn_order})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_center:
                break;
            case R.id.tv_bank:
                startActivityForResult(new Intent(this, BankSelectActivity.class), SELECT_BANK);
                break;
            case  R.id.btn_order:
                // The order button only opens the confirmation dialog; nothing is sent until the
                // user confirms there.
                showDialog();
                break;
        }
    }

    /**
     * Reads all four inputs as strings. The bank counts as filled whenever tvBank has any text, so
     * it is not checked that a bank was actually picked.
     */
    private void orderMoney() {
        String moneyText = etMoney.getText().toString();
        String bank_number = etBankNum.getText().toString();
        String bank_user = etName.getText().toString();
        String bank = tvBank.getText().toString();

        if (!TextUtils.isEmpty(moneyText) && !TextUtils.isEmpty(bank_number) && !TextUtils.isEmpty(bank_user) && !TextUtils.isEmpty(bank)) {
            // The check uses the parsed value, but the request sends moneyText exactly as typed.
            // For input "100.00", the check sees 100.0 and passes, and "100.00" is sent.
            double money = Double.valueOf(moneyText);
            // Only amounts below 100 are rejected, so 100 itself passes. An input of 99.5 shows
            // the toast and sends nothing.
            if (money < 100) {
                Toast.makeText(getApplicationContext(), "单次提现金额需大于100元", Toast.LENGTH_SHORT).show();
                return;
            }
            // The account id and phone come from User.loginUser together with the four form
            // values.
            HttpRequest.takeMoney(User.loginUser.id, User.loginUser.phone, moneyText, bank_number, bank_user, bank, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Log.e("takeMoney: ", response.body());
                    Msg msg = new Gson().fromJson(response.body(), Msg.class);
                    // The server's message is shown whether or not the request succeeded.
                    Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                    if (msg.success()) {
                        // The amount sent is returned to the caller as a double under "MONEY".
                        setResult(RESULT_OK, getIntent().putExtra("MONEY", money));
                        // The screen closes only on success; otherwise it stays open with the
                        // inputs kept for another try.
                        finish();
                    }
                }
            });
        } else {
            // If any field is empty, only this toast appears and no request is made.
            Toast.makeText(getApplicationContext(), "所有信息都必填", Toast.LENGTH_SHORT).show();
        }

    }


    private void showDialog() {//提现确认对话框
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setDialogLayout(new CommonDialog.DialogLayout() {
            @Override
            public boolean isCancelable() {
                // Returns false for CommonDialog's cancelable query; both buttons below close the
                // dialog themselves.
                return false;
            }

            @Override
            public void setAttributes(WindowManager.LayoutParams attributes) {
                // Integer division runs before the multiply, so the width is three quarters of the
                // screen, rounded down to a multiple of three. With 1080 or 1081 pixels it is 1080
                // / 4 * 3 = 810.
                attributes.width = WithdrawalActivity.this.getResources().getDisplayMetrics().widthPixels / 4 * 3;
            }

            @Override
            public View getContentView(final AlertDialog alertDialog) {
                View dialogView = View.inflate(WithdrawalActivity.this, R.layout.dialog_common, null);
                TextView txt_message = (TextView) dialogView.findViewById(R.id.txt_dialog_message);
                txt_message.setText("请确认您的提现信息准确无误");
                Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel_dialog);
                btn_cancel.setText("取消");
                btn_cancel.setTextColor(getResources().getColor(R.color.maincolor));
                Button btn_confirm = (Button) dialogView.findViewById(R.id.btn_confirm_dialog);
                btn_confirm.setText("确定");
                btn_confirm.setTextColor(getResources().getColor(R.color.maincolor));
                TextView txt_dialog_titile = (TextView) dialogView.findViewById(R.id.txt_dialog_titile);
                txt_dialog_titile.setText("提示");

                // One listener serves both buttons and tells them apart by view id.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_confirm_dialog:
                                // orderMoney runs before dismiss. The dialog closes even when a
                                // check fails, so the user must press the order button again to
                                // retry.
                                orderMoney();
                                alertDialog.dismiss();
                                break;
                            case R.id.btn_cancel_dialog:
                                alertDialog.dismiss();
                                break;
                        }
                    }
                };
                btn_cancel.setOnClickListener(onClickListener);

                btn_confirm.setOnClickListener(onClickListener);
                return dialogView;
            }
        }).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is read only for the bank request and only on RESULT_OK, so a cancelled
        // selection leaves tvBank unchanged.
        if (requestCode == SELECT_BANK && resultCode == RESULT_OK) {
            tvBank.setText(data.getStringExtra(SELECT_BANK_TEXT));
        }
    }
}
