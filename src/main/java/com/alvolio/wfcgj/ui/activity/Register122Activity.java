/*
 * Shows a sign-up screen that makes the left title button visible, sets the centre title, and at
 * once opens a CommonDialog holding the dialog_register122 layout. The dialog reports itself as
 * not cancelable and is sized to three quarters of the screen width. Tapping the left title
 * finishes the activity, and tapping the centre title does nothing.
 */
package com.alvolio.wfcgj.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.ui.dialog.CommonDialog;

public class Register122Activity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_register122;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("账号注册");

        showRegisterDialog();
    }

    private void showRegisterDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogLayout(new CommonDialog.DialogLayout() {
            @Override
            public boolean isCancelable() {
                return false;
            }

            // The division runs before the multiplication, so a 1080-pixel-wide screen gives 1080
            // / 4 * 3 = 810, and a 1081-pixel one also gives 270 * 3 = 810.
            @Override
            public void setAttributes(WindowManager.LayoutParams params) {
                // 设置dialog的宽度是屏幕宽度的3/4
                params.width = getResources().getDisplayMetrics().widthPixels / 4 * 3;
            }

            @Override
            public View getContentView(AlertDialog alertDialog) {
                return View.inflate(Register122Activity.this, R.layout.dialog_register122, null);
            }
        }).show();
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_center:
                break;
        }
    }
}
