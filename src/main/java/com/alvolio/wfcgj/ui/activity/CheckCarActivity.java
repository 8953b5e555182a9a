/*
 * Collects the details for a vehicle annual inspection order and submits it. On creation the
 * screen turns the agreement checkbox text into a link to the user-agreement page and fills three
 * step views with fixed text: the process, the eligibility conditions and the documents to send.
 * The user picks a province abbreviation from a dialog whose data is fetched over the network,
 * picks the inspection date from a popup and types the other fields, while each tap on the
 * agreement box sets whether the submit view is enabled. putOrder checks that all five values are
 * non-empty, sends them with the logged-in user's id, name and phone, and opens the payment screen
 * when the server reports success.
 */
package com.alvolio.wfcgj.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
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
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.Province;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.dialog.CommonDialog;
import com.alvolio.wfcgj.ui.dialog.PopupWindowDialog;
import com.alvolio.wfcgj.utils.DatePickerUtil;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.silladus.stepindicator.StepIndicatorView;
import com.silladus.stepindicator.StepView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckCarActivity extends BaseActivity {


    @BindView(R.id.steps1)
    StepView stepView1;
    @BindView(R.id.steps2)
    StepView stepView2;
    @BindView(R.id.steps3)
    StepView stepView3;
    @BindView(R.id.checkbox)
    CheckBox checkbox;

    @BindView(R.id.request)
    TextView request;
    @BindView(R.id.btn_province_name_simple)
    TextView btnProvinceNameSimple;
    @BindView(R.id.et_car_code)
    EditText etCarCode;
    @BindView(R.id.et_car_body_code)
    EditText etCarBodyCode;
    @BindView(R.id.et_car_heart_code)
    EditText etCarHeartCode;
    @BindView(R.id.et_more_info)
    EditText etMoreInfo;
    @BindView(R.id.et_the_owner_name)
    EditText etTheOwnerName;
    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_all_cost)
    TextView tvAllCost;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_check_car;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("车辆年检");
        initClickableSpan();
        showStep1();
        showStep2();
        showStep3();
    }

    private void initClickableSpan() {
        // 获取要在TextView中显示的内容
        String str = "已同意《用户服务协议》";
        SpannableString contentSpannable = new SpannableString(str);
        // 设置显示效果
        contentSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(CheckCarActivity.this, BrowseActivity.class)
                        .putExtra("url", "http://app.example:85/about_user.html"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // ClickableSpan draws in the default link style unless this override replaces it,
                // so the main color is set here.
                ds.setColor(getResources().getColor(R.color.maincolor));
                ds.setUnderlineText(false); //消除下划线
            }
        }, str.indexOf("《"), contentSpannable.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        checkbox.setText(contentSpannable);
        //  使协议链接可以点击
        checkbox.setMovementMethod(LinkMovementMethod.getInstance());
        //  去掉点击链接时的高亮背景
        checkbox.setHighlightColor(0);
    }

    private void showStep1() {
        List<StepIndicatorView.Step> steps1 = new ArrayList<>();

        // The loop is bounded by state1, so state1 and text1 must have the same length; a shorter
        // text array would throw ArrayIndexOutOfBoundsException.
        int[] state1 = new int[]{-1, -1, -1, -1, -1};
        String[] text1 = new String[]{"支付订单（提交年检订单并支付）",
                "出门寄件（支付后出门寄出资料）",
                "证件年审（资料审核无误后交由车管所办理年审）",
                "确定收件（收到资料后对资料进行审核）",
                "处理完成（年审完成，寄回年审资料，年检和环保标志）"};

        for (int i = 0; i < state1.length; i++) {
            steps1.add(new StepIndicatorView.Step(state1[i], text1[i]));
        }

        // setStep returns the view so the styling calls chain; this first view is the only one
        // whose line is given the main color.
        stepView1.setStep(steps1, 1).setLine(getResources().getColor(R.color.maincolor), Paint.Style.FILL,
                getResources().getColor(R.color.maincolor), Paint.Style.FILL, 36)
                .setCompletedLineWidth(0.5f)
                .setTextSize(12)
                .setCircleRadius(3)
                .setTextPaddingToStepIndicatorView(10);

    }

    private void showStep2() {

        List<StepIndicatorView.Step> steps2 = new ArrayList<>();

        int[] state2 = new int[]{-1, -1};
        String[] text2 = new String[]{"车辆符合六年免检条件",
                "车辆必须是7座以下（不含7座）的非运营车辆"};
        for (int i = 0; i < state2.length; i++) {
            steps2.add(new StepIndicatorView.Step(state2[i], text2[i]));
        }

        // All three step drawable slots get the same point_shape, so every item shows the same
        // marker whatever its state.
        stepView2.setStep(steps2, 1).setStepDrawables(getResources().getDrawable(R.drawable.point_shape),
                getResources().getDrawable(R.drawable.point_shape), getResources().getDrawable(R.drawable.point_shape))
                .setLine(android.R.color.transparent, Paint.Style.FILL,
                        android.R.color.transparent, Paint.Style.FILL, 36)
                .setCompletedLineWidth(0.5f)
                .setTextSize(12)
                .setCircleRadius(3)
                .setTextPaddingToStepIndicatorView(10);

    }

    private void showStep3() {

        List<StepIndicatorView.Step> steps3 = new ArrayList<>();

        int[] state3 = new int[]{-1, -1, -1, -1, -1};
        String[] text3 = new String[]{"行驶证原件",
                "有效交强险副单原件",
                "有效车船税原件",
                "身份证复印件",
                "车辆登记复印件"};
        // Built the same way as showStep2; only the texts differ, five document items.
        for (int i = 0; i < state3.length; i++) {
            steps3.add(new StepIndicatorView.Step(state3[i], text3[i]));
        }

        stepView3.setStep(steps3, 1).setStepDrawables(getResources().getDrawable(R.drawable.point_shape),
                getResources().getDrawable(R.drawable.point_shape), getResources().getDrawable(R.drawable.point_shape))
                .setLine(android.R.color.transparent, Paint.Style.FILL,
                        android.R.color.transparent, Paint.Style.FILL, 36)
                .setCompletedLineWidth(0.5f)
                .setTextSize(12)
                .setCircleRadius(3)
                .setTextPaddingToStepIndicatorView(10);
    }


    /**
     * One handler serves six views; the center title has no case, so tapping it does nothing.
     */
    @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.checkbox, R.id.request, R.id.btn_province_name_simple, R.id.et_more_info})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.checkbox:
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the new state and the submit view follows it.
                if (checkbox.isChecked()) {
                    request.setEnabled(true);
                } else {
                    request.setEnabled(false);
                }
                break;
            case R.id.btn_province_name_simple:
                // Province data is fetched again on every tap, and the dialog appears only after
                // the request returns.
                RequestProvinceData();
                break;
            case R.id.et_more_info:
                // The date popup is anchored to the title bar's grandparent.
                ViewGroup llIndent = (ViewGroup) tvTitleCenter.getParent().getParent();
                showPopupWindowDialog(llIndent);
                break;
            case R.id.request:
                // The box is checked again here, so no order is sent without the agreement even
                // while the submit view is enabled.
                if (checkbox.isChecked()) {
                    putOrder();
                }
                break;
        }
    }


    // 显示省份的简称
    private void showProvinceNameDialog(final Province province) {
        new CommonDialog(this).setDialogLayout(new CommonDialog.DialogLayout() {
            @Override
            public boolean isCancelable() {
                // Reports the dialog as not cancelable; picking a grid item is what dismisses it
                // below.
                return false;
            }

            @Override
            public void setAttributes(WindowManager.LayoutParams params) {
                int phoneWidth = getResources().getDisplayMetrics().widthPixels;
                // Integer division runs first: a 1080-pixel width gives 1080 / 4 = 270, times 3 =
                // 810, three quarters of the screen, rounded down for widths not divisible by 4.
                params.width = phoneWidth / 4 * 3;
            }

            @Override
            public View getContentView(final AlertDialog alertDialog) {
                View dialog = View.inflate(CheckCarActivity.this, R.layout.layout_province_dialog, null);
                GridView provinceGridView = (GridView) dialog.findViewById(R.id.province_list);
                provinceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        // The picked text is read from the first child of the tapped item's root
                        // view, not from the data list, so the name TextView must stay the first
                        // child in item_province_simple_name.
                        TextView textView = (TextView) viewGroup.getChildAt(0);
                        btnProvinceNameSimple.setText(textView.getText());
                        alertDialog.dismiss();
                    }
                });
                // The adapter is attached before its rows are set; the rows come from the freshly
                // parsed response.
                provinceGridView.setAdapter(provinceAdapter);
                provinceAdapter.setData(province.rows);
                return dialog;
            }

            // A field of the anonymous DialogLayout, so it is created with the object, with null
            // data, before getContentView runs.
            private CommonAdapter<Province.RowsUser> provinceAdapter = new CommonAdapter<Province.RowsUser>(CheckCarActivity.this, null,
                    R.layout.item_province_simple_name) {
                @Override
                public void convert(ViewHolder holder, Province.RowsUser item, int position) {
                    TextView textView = holder.getView(R.id.nameText);
                    textView.setText(item.name_simple);
                }
            };
        }).show();
    }


    private void RequestProvinceData() {
        // Each callback calls requestFinish, so the loading state ends on both success and error.
        requestLoading();
        HttpRequest.getProvince(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestFinish();
                Log.e("getProvince", response.body());
                // The whole response body is parsed into Province, and its rows fill the dialog
                // grid.
                Province province = new Gson().fromJson(response.body(), Province.class);
                // 显示省份的简称
                showProvinceNameDialog(province);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                requestFinish();
                Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPopupWindowDialog(View v) {
        new PopupWindowDialog(this) {

            @Override
            public float getWindowWidth() {
                // 1 / 0.75f evaluates to about 1.333.
                return 1 / 0.75f;
            }

            // Holds the chosen date as year-month-day with no zero padding; Calendar months run 0
            // to 11, so month index 2 with day 5 becomes "<year>-3-5".
            String date;

            @Override
            public View getPopupWindowContentView() {
                View content = View.inflate(CheckCarActivity.this, R.layout.dialog_pick_date, null);

                final TextView tvMsg = (TextView) content.findViewById(R.id.txt_dialog_message);

                DatePicker datePicker = (DatePicker) content.findViewById(R.id.datePicker);
                DatePickerUtil.setDatePickerDividerColor(datePicker, 0xffffff);

                // The picker, the message text and date all start at today's date.
                final int year = Calendar.getInstance().get(Calendar.YEAR);
                final int month = Calendar.getInstance().get(Calendar.MONTH);
                final int day = Calendar.getInstance().get(Calendar.DATE);
                tvMsg.setText((year) + "年" + (month + 1) + "月" + day + "日");
                // date is set here as well as in the listener, so confirming without touching the
                // picker still gives today's date.
                date = year + "-" + (month + 1) + "-" + day;
                datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        tvMsg.setText((year) + "年" + (month + 1) + "月" + day + "日");
                        date = year + "-" + (month + 1) + "-" + day;
                    }
                });

                Button btn_cancel_dialog = (Button) content.findViewById(R.id.btn_cancel_dialog);
                btn_cancel_dialog.setText("取消");
                Button btn_confirm_dialog = (Button) content.findViewById(R.id.btn_confirm_dialog);
                btn_confirm_dialog.setText("确定");

                TextView txt_dialog_titile = (TextView) content.findViewById(R.id.txt_dialog_titile);
                txt_dialog_titile.setText("选择日期");

                View.OnClickListener onclickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_cancel_dialog:
                                dismiss();
                                break;
                            case R.id.btn_confirm_dialog:
                                // Only confirm writes the date into etMoreInfo; cancel leaves the
                                // field as it was.
                                etMoreInfo.setText(date);
                                dismiss();
                                break;
                        }
                    }
                };
                btn_cancel_dialog.setOnClickListener(onclickListener);
                btn_confirm_dialog.setOnClickListener(onclickListener);

                return content;
            }

        }.showCenter(Gravity.CENTER).showMinMenu(v);

    }


    private void putOrder() {
        // The plate joins the province abbreviation and the typed code, so this string is
        // non-empty when either part has text.
        String car_num = btnProvinceNameSimple.getText().toString() + etCarCode.getText().toString();
        String car_code = etCarBodyCode.getText().toString();
        String car_drive_num = etCarHeartCode.getText().toString();
        String date_inspect = etMoreInfo.getText().toString();
        String rea_name = etTheOwnerName.getText().toString();
        // TextUtils.isEmpty is true only for null or zero length, so a value of just spaces passes
        // this check.
        if (!TextUtils.isEmpty(car_num) && !TextUtils.isEmpty(car_code) && !TextUtils.isEmpty(car_drive_num)
                && !TextUtils.isEmpty(date_inspect) && !TextUtils.isEmpty(rea_name)) {

            requestLoading();
            // User.loginUser is dereferenced here, so a user must be logged in before submitting.
            HttpRequest.putCarCheckOrder(car_num, car_code, car_drive_num, date_inspect, rea_name, User.loginUser.id, User.loginUser.name, User.loginUser.phone, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    requestFinish();
                    Msg msg = new Gson().fromJson(response.body(), Msg.class);
                    // The server message is shown whether or not the order succeeded.
                    Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                    if (msg.success()) {
                        // On success the payment screen opens with the fixed amount "168" and
                        // pay_type 3; this screen is not finished and stays beneath it.
                        startActivity(new Intent(CheckCarActivity.this, PayActivity.class).putExtra("subject", "车检订单提交").putExtra("money", "168").putExtra("pay_type", 3));
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    requestFinish();
                    Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            // Any empty value stops submission with a single toast that does not say which field
            // is missing.
            Toast.makeText(getApplicationContext(), "信息录入不完整", Toast.LENGTH_SHORT).show();
        }
    }
}
