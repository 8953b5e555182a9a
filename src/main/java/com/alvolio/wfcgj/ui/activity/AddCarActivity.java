/*
 * Edits the three identifiers of one car and sends them. The screen's title, prefilled values and
 * button text are set once in initView from the action extra. The plate is split across two
 * inputs: the province abbreviation on btnProvinceNameSimple, chosen from a dialog filled by a
 * fresh server request on each tap, and the rest typed into etCarCode; save joins them again. save
 * validates all four parts, then either opens CarInfoActivity with them (action 2, no request
 * here) or sends an edit or add request, whose answer saveCallback handles.
 */
package com.alvolio.wfcgj.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.Province;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.dialog.CommonDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * Plate, frame number and engine number of a car. The "action" extra picks what the button does:
 * absent adds the car, 1 saves the edited car "car_id", 2 runs the own-car query.
 */
public class AddCarActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.btn_province_name_simple)
    TextView btnProvinceNameSimple;
    @BindView(R.id.et_car_code)
    EditText etCarCode;
    @BindView(R.id.et_car_body_code)
    EditText etCarBodyCode;
    @BindView(R.id.et_car_heart_code)
    EditText etCarHeartCode;
    @BindView(R.id.btn_save)
    TextView btnSave;

    /**
     * Read once in initView; it is 0 when the extra is absent, and any value other than 1 or 2
     * behaves as add.
     */
    private int action;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_add_car;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        Intent it = getIntent();
        action = it.getIntExtra("action", 0);
        if (action == 1) {
            tvTitleCenter.setText("修改车辆");
            // The plate is the one-character province abbreviation followed by the number.
            String carNumber = it.getStringExtra("car_number");
            if (!TextUtils.isEmpty(carNumber)) {
                // Example: a plate "X1234" puts "X" on the province button and "1234" in the
                // number field; a null or empty plate leaves both as laid out.
                btnProvinceNameSimple.setText(carNumber.substring(0, 1));
                etCarCode.setText(carNumber.substring(1));
            }
            etCarBodyCode.setText(it.getStringExtra("car_code"));
            etCarHeartCode.setText(it.getStringExtra("car_drive_number"));
        } else if (action == 2) {
            tvTitleCenter.setText("本人本车查询");
            btnSave.setText("查询");
        } else {
            tvTitleCenter.setText("添加车辆");
        }
    }

    @OnClick({R.id.tv_title_left, R.id.btn_province_name_simple, R.id.btn_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_province_name_simple:
                requestProvinceData();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        String province = btnProvinceNameSimple.getText().toString();
        // Joined before validation, so the plate sent is exactly the abbreviation plus the typed
        // number, with no separator.
        String carNumber = province + etCarCode.getText().toString();
        String carCode = etCarBodyCode.getText().toString();
        String carDriveNumber = etCarHeartCode.getText().toString();
        // The number input is checked on its own because carNumber already holds the abbreviation
        // and so would not be empty; all four parts are required in every mode.
        if (TextUtils.isEmpty(province) || etCarCode.length() == 0 || TextUtils.isEmpty(carCode)
                || TextUtils.isEmpty(carDriveNumber)) {
            Toast.makeText(getApplicationContext(), "信息录入不完整", Toast.LENGTH_SHORT).show();
            return;
        }
        // The query returns before requestLoading, so no loading state is started when nothing is
        // sent.
        if (action == 2) {
            startActivity(new Intent(this, CarInfoActivity.class)
                    .putExtra("QUERY_TYPE", 2)
                    .putExtra("carNumber", carNumber)
                    .putExtra("carCode", carCode)
                    .putExtra("carDriveNumber", carDriveNumber));
            return;
        }
        requestLoading();
        if (action == 1) {
            // The edit targets the car_id extra given by the caller, and all values are sent again
            // even if unchanged.
            HttpRequest.editCar(getIntent().getStringExtra("car_id"), carNumber, carCode, carDriveNumber, saveCallback);
        } else {
            // A manual entry has no licence photo, type or owner.
            HttpRequest.addCar(carNumber, carCode, carDriveNumber, "", "", "", User.loginUser.id, saveCallback);
        }
    }

    /**
     * Shows the server's message; on success the car list reloads and this screen closes.
     */
    private StringCallback saveCallback = new LoadingCallback() {
        @Override
        public void onSuccess(Response<String> response) {
            requestFinish();
            Msg msg = new Gson().fromJson(response.body(), Msg.class);
            Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
            if (msg.success()) {
                // Only a successful answer raises the flag; a failure keeps the screen open with
                // the entered values.
                MyApplication.updateCarData = true;
                finish();
            }
        }
    };

    private void requestProvinceData() {
        // No province list is kept, so each tap repeats the request, and the dialog opens only
        // once the server answers.
        requestLoading();
        HttpRequest.getProvince(new LoadingCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestFinish();
                // The parsed rows feed both the grid and the click handler, so a cell position
                // maps to the row that cell shows.
                showProvinceNameDialog(new Gson().fromJson(response.body(), Province.class));
            }
        });
    }

    // 显示省份的简称，同 CheckCarActivity
    private void showProvinceNameDialog(final Province province) {
        new CommonDialog(this).setDialogLayout(new CommonDialog.DialogLayout() {
            @Override
            public boolean isCancelable() {
                // Back or a touch outside closes the dialog and keeps the previous abbreviation.
                return true;
            }

            @Override
            public void setAttributes(WindowManager.LayoutParams params) {
                // Three quarters of the screen width, with the division done first: 1080 px gives
                // 270 * 3 = 810, and 1081 px also gives 810.
                params.width = getResources().getDisplayMetrics().widthPixels / 4 * 3;
            }

            @Override
            public View getContentView(final AlertDialog alertDialog) {
                View dialog = View.inflate(AddCarActivity.this, R.layout.layout_province_dialog, null);
                GridView provinceGridView = (GridView) dialog.findViewById(R.id.province_list);
                provinceGridView.setAdapter(new CommonAdapter<Province.RowsUser>(AddCarActivity.this, province.rows,
                        R.layout.item_province_simple_name) {
                    @Override
                    public void convert(ViewHolder holder, Province.RowsUser item, int position) {
                        ((TextView) holder.getView(R.id.nameText)).setText(item.name_simple);
                    }
                });
                provinceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        btnProvinceNameSimple.setText(province.rows.get(position).name_simple);
                        // The dialog handed in by CommonDialog is closed right after the
                        // abbreviation is set, which ends the pick.
                        alertDialog.dismiss();
                    }
                });
                return dialog;
            }
        }).show();
    }
}
