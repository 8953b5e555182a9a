/*
 * Fetches one car's traffic-violation records over HTTP and shows them in up to three tabbed
 * fragments, or in a single fragment for a self query. initView reads the intent extras, including
 * QUERY_TYPE. initData then either runs querySelfCar (type 2) or getOrderByCar, which chains into
 * query122Viol (type 1) or queryCar (other types), both answered by carInfoCallback. That callback
 * parses the response and splits the records into the carInfoArr slots. It enables the matching
 * tabs and selects one, and the fragments later pull their data through getCarInfo. A fragment
 * refresh goes through requestData, which sets updateFromPage so the callback notifies that
 * fragment instead of reselecting a tab. When no records come back, a dialog offers a manual check
 * through applySupplement.
 */
package com.alvolio.wfcgj.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.MyApplication;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.CarInfo;
import com.alvolio.wfcgj.response.CarInfoBase;
import com.alvolio.wfcgj.response.CarInfoQuick;
import com.alvolio.wfcgj.response.CarselfInfo;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.OrderByCar;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.dialog.CommonDialog;
import com.alvolio.wfcgj.ui.fragment.CarInfoFragment;
import com.alvolio.wfcgj.utils.FragmentShowUtil;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class CarInfoActivity extends BaseActivity {
    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.menu_item0)
    CheckBox menu_item0;
    @BindView(R.id.menu_item1)
    CheckBox menu_item1;
    @BindView(R.id.menu_item2)
    CheckBox menu_item2;
    @BindView(R.id.navigation_group_top)
    RelativeLayout navigation_group_top;
    @BindView(R.id.tv_empty_tips)
    TextView tv_empty_tips;

    /**
     * Assigned from the getOrderByCar response; once it is non-null, later calls to getOrderByCar
     * skip the loading indicator.
     */
    public OrderByCar order;

    /**
     * These status values are shared by the server's status field, the fragments' list types and
     * getCarInfo, and each maps to a tab index: ABLE (0) to 0, NULL (-2) to 1, ENABLE (1) to 2.
     */
    public static final int LIST_TYPE_NULL = -2;
    public static final int LIST_TYPE_ENABLE = 1;
    public static final int LIST_TYPE_ABLE = 0;

    /**
     * Holds the latest parsed response; in the ABLE case its mData is cut down to the entries
     * whose degree is not 12 before it is stored in slot 0.
     */
    private CarInfoBase carInfo;

    private CarInfoFragment[] fragments;
    private FragmentShowUtil showFragment;
    /**
     * Assigned only by requestData, so after the first refresh request it stays at a fragment
     * index and later responses only notify that fragment.
     */
    private int updateFromPage = -1;//按tab取更新数据，-1 为首次加载
    /**
     * Each index matches a tab and a fragment index; a slot stays null until carInfoCallback
     * places data in it.
     */
    private CarInfoBase[] carInfoArr = new CarInfoBase[3];

    private String carId, carNumber, carCode,carDriveNumber;
    public String proprefix;
    private String vehicleAccount;
    /**
     * 0 is the default, 1 sends the prefixed plate and uses query122Viol, 2 uses the self query
     * and the single-fragment view.
     */
    public int QUERY_TYPE;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_carinfo;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        Intent it = getIntent();
        QUERY_TYPE = it.getIntExtra("QUERY_TYPE", 0);
        carCode = it.getStringExtra("carCode");
        carDriveNumber = it.getStringExtra("carDriveNumber");
        // Type 1 builds the title from prefix plus number; every other type shows the right title
        // button, whose click opens AddCarActivity for editing.
        if (QUERY_TYPE == 1) {
            carNumber = it.getStringExtra("carNumber");
            proprefix = it.getStringExtra("proprefix");
            vehicleAccount = it.getStringExtra("vehicleAccount");
            tvTitleCenter.setText(proprefix + carNumber);
        } else {
            carId = it.getStringExtra("car_id");
            carNumber = it.getStringExtra("carNumber");
            tvTitleCenter.setText(carNumber);
            tvTitleRight.setText("修改");
            tvTitleRight.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initData() {
        // Type 2 skips the order lookup and the three-tab flow entirely.
        if (QUERY_TYPE != 2) {
            getOrderByCar();
        } else {
            requestLoading();
            HttpRequest.querySelfCar(carNumber, carCode,carDriveNumber, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    requestFinish();
                    Log.e("querySelfCar: ", response.body());
                    CarselfInfo info = new Gson().fromJson(response.body(), CarselfInfo.class);
                    // The server message is shown whatever the code; data is used only when code
                    // equals 1.
                    Toast.makeText(getApplicationContext(), info.msg, Toast.LENGTH_SHORT).show();
                    if (info.code == 1) {
                        // The result is wrapped in a CarInfoBase so that getCarInfo(-100) can hand
                        // the single fragment the same type as the tabbed ones.
                        carInfo = new CarInfoBase();
                        carInfo.mData = info.data;
                        carInfo.price_id = info.price_id;
                        showSelf();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    requestFinish();
                    Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Builds the one fragment only once, with type -100, which getCarInfo answers from carInfo,
     * and hides the tab bar because only one view exists.
     */
    private void showSelf() {
        if (showFragment == null) {
            fragments = new CarInfoFragment[1];
            fragments[0] = CarInfoFragment.newInstance(-100);

            showFragment = new FragmentShowUtil(R.id.content, fragments,
                    getFragmentManager());
        }
        showFragment.showItem(0);
        navigation_group_top.setVisibility(View.GONE);
    }

    /**
     * Builds the three fragments lazily in slot order, so fragment index, carInfoArr index and tab
     * index all agree. It then syncs every tab: the chosen one is checked and white when enabled,
     * the others are maincolor when enabled, and disabled tabs stay gray. Every child of
     * navigation_group_top is cast to CheckBox.
     */
    private void selectItem(int index) {
        if (showFragment == null) {
            fragments = new CarInfoFragment[3];
            fragments[0] = CarInfoFragment.newInstance(LIST_TYPE_ABLE);
            fragments[1] = CarInfoFragment.newInstance(LIST_TYPE_NULL);
            fragments[2] = CarInfoFragment.newInstance(LIST_TYPE_ENABLE);

            showFragment = new FragmentShowUtil(R.id.content, fragments,
                    getFragmentManager());
        }
        showFragment.showItem(index);

        for (int i = 0; i < navigation_group_top.getChildCount(); i++) {
            CheckBox cb = (CheckBox) navigation_group_top.getChildAt(i);
            if (i == index) {
                cb.setChecked(true);
                if (cb.isEnabled()) {
                    cb.setTextColor(Color.WHITE);
                } else {
                    cb.setTextColor(Color.GRAY);
                }
            } else {
                cb.setChecked(false);
                if (cb.isEnabled()) {
                    cb.setTextColor(getResources().getColor(
                            R.color.maincolor));
                } else {
                    cb.setTextColor(Color.GRAY);
                }
            }
        }
    }

    /**
     * Maps a fragment's list type to its index, e.g. LIST_TYPE_NULL (-2) gives 1. An unknown type
     * leaves updateFromPage unchanged, and the full request chain is always run again.
     */
    public void requestData(int type) {
        switch (type) {
            case LIST_TYPE_ABLE:
                updateFromPage = 0;
                break;
            case LIST_TYPE_ENABLE:
                updateFromPage = 2;
                break;
            case LIST_TYPE_NULL:
                updateFromPage = 1;
                break;
        }
        getOrderByCar();
    }

    /**
     * On success this request does not call requestFinish; the loading indicator stays until
     * carInfoCallback finishes the second request.
     */
    private void getOrderByCar() {
        if (order == null) {
            requestLoading();
        }
        // Type 1 sends the province prefix joined to the number; the other types send the bare
        // number.
        HttpRequest.getOrderByCar(QUERY_TYPE == 1 ? proprefix + carNumber : carNumber, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("getOrderByCar: ", response.body());
                // The order response is stored before the violation query starts, so order is
                // already set when carInfoCallback runs.
                order = new Gson().fromJson(response.body(), OrderByCar.class);
                if (QUERY_TYPE == 1) {
                    HttpRequest.query122Viol(CarInfoActivity.this,
                            User.loginUser.id, proprefix, carNumber, vehicleAccount, carInfoCallback);
                } else {
                    HttpRequest.queryCar(CarInfoActivity.this, User.loginUser.id, carNumber, carCode,carDriveNumber,
                            carInfoCallback);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                requestFinish();
                Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns null for an unknown type or for a slot that no response has filled yet, so callers
     * get null before data arrives.
     */
    public CarInfoBase getCarInfo(int type) {
        CarInfoBase carInfo = null;
        switch (type) {
            case -100:
                carInfo = this.carInfo;
                break;
            case LIST_TYPE_NULL:
                carInfo = carInfoArr[1];
                break;
            case LIST_TYPE_ENABLE:
                carInfo = carInfoArr[2];
                break;
            case LIST_TYPE_ABLE:
                carInfo = carInfoArr[0];
                break;
        }
        return carInfo;
    }

    /**
     * Sums degree and count over all records and posts the record count with both sums. For
     * example, records (degree 3, count 200) and (degree 6, count 100) send "2", "9" and "300".
     * Success only raises MyApplication.updateCarData, and no error handler is overridden here.
     */
    private void updateHomeCarData() {
        int degree = 0;
        int money = 0;
        for (CarselfInfo.DataUser item : carInfo.mData) {
            degree += item.degree;
            money += item.count;
        }
        // The car id is read from the intent again, not from the carId field.
        HttpRequest.updateCar(getIntent().getStringExtra("car_id"), carInfo.mData.size() + "", degree + "", money + "", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("updateCar", response.body());
                Msg msg = new Gson().fromJson(response.body(), Msg.class);
                if (msg.success()) {
                    MyApplication.updateCarData = true;
                }
            }
        });
    }

    /**
     * Shared by queryCar and query122Viol. Parsing happens in two passes: first the common header
     * as CarInfoBase, then the list in the shape matching QUERY_TYPE.
     */
    private StringCallback carInfoCallback = new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
            requestFinish();
            // If the header fails to parse, a one-button dialog appears and the method returns,
            // leaving tabs and slots untouched.
            try {
                Log.e(QUERY_TYPE == 0 ? "queryCar" : "query122Viol", response.body());
                carInfo = new Gson().fromJson(response.body(), CarInfoBase.class);
                Toast.makeText(getApplicationContext(), carInfo.msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                tipsDialog(1, "服务器基本数据格式发生改变，需要本地程序更新");
                return;
            }
            if (carInfo.success()) {
                // Type 0 takes the nested list as it is, while type 1 converts each entry to
                // DataUser. If this pass throws, the dialog is shown but processing continues with
                // whatever mData holds.
                try {
                    if (QUERY_TYPE == 0) {
                        CarInfoQuick info = new Gson().fromJson(response.body(), CarInfoQuick.class);
                        carInfo.mData = info.data.data;
                    } else {
                        CarInfo info = new Gson().fromJson(response.body(), CarInfo.class);
                        carInfo.mData = new ArrayList<>();
                        for (CarselfInfo.DataUserCar122 car : info.data.peccancyList) {
                            // Entries missing count or degree are skipped. A non-numeric value
                            // makes Integer.valueOf throw, which ends the loop but keeps the
                            // entries already added.
                            if (TextUtils.isEmpty(car.count) || TextUtils.isEmpty(car.degree)) {
                                continue;
                            }
                            CarselfInfo.DataUser data = new CarselfInfo.DataUser();
                            data.code = car.code;
                            data.location = car.location;
                            data.reason = car.reason;
                            data.time = car.time;
                            data.count = Integer.valueOf(car.count);
                            data.degree = Integer.valueOf(car.degree);
                            carInfo.mData.add(data);
                        }
                    }
                } catch (Exception e) {
                    tipsDialog(1, "服务器数据格式发生改变，需要本地程序更新 type:" + QUERY_TYPE);
                }
                // Only type 0 pushes totals back to the car record, and only when a list was
                // parsed.
                if (QUERY_TYPE == 0) {
                    if (carInfo.mData != null) {
                        updateHomeCarData();
                    }
                }
                // Records which tabs received data; its indexes match the tabs and the slots.
                Boolean[] ableArr = {false, false, false};
                // A NULL or ENABLE status stores the whole response in one slot; the ABLE status
                // may split it across two.
                switch (carInfo.status) {
                    case LIST_TYPE_NULL:
                        ableArr[1] = true;
                        menu_item1.setEnabled(true);
                        carInfoArr[1] = carInfo;
                        break;
                    case LIST_TYPE_ENABLE:
                        menu_item2.setEnabled(true);
                        ableArr[2] = true;
                        carInfoArr[2] = carInfo;
                        break;
                    case LIST_TYPE_ABLE:
                        // With price_all -1, entries with degree 12 go to slot 2; with -2 they go
                        // to slot 1. All other entries stay in carInfo in slot 0. For example,
                        // degrees [12, 3, 12] with -1 put two entries in slot 2 and one in slot 0,
                        // enabling tabs 2 and 0. Any other price_all stores nothing.
                        if (carInfo.mData != null) {
                            if (carInfo.price_all == -1) {
                                List<CarselfInfo.DataUser> data = new ArrayList<>();
                                for (int i = 0; i < carInfo.mData.size(); i++) {
                                    CarselfInfo.DataUser item = carInfo.mData.get(i);
                                    if (item.degree == 12) {
                                        data.add(item);
                                        menu_item2.setEnabled(true);
                                        ableArr[2] = true;
                                    }
                                }
                                // The slot is set even when the list is empty, but its tab is
                                // enabled only if at least one entry matched.
                                carInfoArr[2] = createCacheCarInfo(data);
                                List<CarselfInfo.DataUser> abItem = new ArrayList<>();
                                for (CarselfInfo.DataUser item : carInfo.mData) {
                                    if (item.degree != 12) {
                                        abItem.add(item);
                                        menu_item0.setEnabled(true);
                                        ableArr[0] = true;
                                    }
                                }
                                // The copy above is taken before mData is replaced, so the slot-2
                                // copy keeps its own filtered list.
                                carInfo.mData = abItem;
                                carInfoArr[0] = carInfo;
                                Log.e("carInfoArr[0]: ", carInfo.mData.size() + "");
                            } else if (carInfo.price_all == -2) {
                                List<CarselfInfo.DataUser> data = new ArrayList<>();
                                for (int i = 0; i < carInfo.mData.size(); i++) {
                                    CarselfInfo.DataUser item = carInfo.mData.get(i);
                                    if (item.degree == 12) {
                                        data.add(item);
                                        menu_item1.setEnabled(true);
                                        ableArr[1] = true;
                                    }
                                }
                                carInfoArr[1] = createCacheCarInfo(data);
                                List<CarselfInfo.DataUser> abItem = new ArrayList<>();
                                for (CarselfInfo.DataUser item : carInfo.mData) {
                                    if (item.degree != 12) {
                                        abItem.add(item);
                                        menu_item0.setEnabled(true);
                                        ableArr[0] = true;
                                    }
                                }
                                carInfo.mData = abItem;
                                carInfoArr[0] = carInfo;
                                Log.e("carInfoArr[0]: ", carInfo.mData.size() + "");
                            }

                        }
                        break;
                }
                // On the first load the lowest-indexed tab with data is selected. With no data,
                // the empty tip and the manual-check dialog appear.
                if (updateFromPage < 0) {
                    if (ableArr[0]) {
                        selectItem(0);
                    } else if (ableArr[1]) {
                        selectItem(1);
                    } else if (ableArr[2]) {
                        selectItem(2);
                    }
                    if (!ableArr[0] && !ableArr[1] && !ableArr[2]) {
                        Toast.makeText(getApplicationContext(), "暂无违章", Toast.LENGTH_SHORT).show();
                        tv_empty_tips.setVisibility(View.VISIBLE);
                        tipsDialog(0, "当前车辆无违章，若您确认该车有违章，但本系统无法查询，可申请人工内网核查。确定要人工核查？");
                    } else {
                        tv_empty_tips.setVisibility(View.GONE);
                    }
                } else {
                    // On a refresh only the requesting fragment is told to reload from its slot;
                    // tab enabling above still runs, but no tab is reselected.
                    fragments[updateFromPage].requestOk();
                }
            } else {

                // For an unsuccessful response the server message replaces the empty tip, and the
                // manual check is offered.
                tv_empty_tips.setText(carInfo.msg);
                tv_empty_tips.setVisibility(View.VISIBLE);
                tipsDialog(0, "当前车辆无违章，若您确认该车有违章，但本系统无法查询，可申请人工内网核查。确定要人工核查？");
            }
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            requestFinish();
            Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Copies the header fields of the current carInfo into a new CarInfo carrying the given list.
     * It must run before carInfo.mData is reassigned, because only the header is taken from
     * carInfo.
     */
    private CarInfo createCacheCarInfo(List<CarselfInfo.DataUser> data) {
        CarInfo cache = new CarInfo();
        cache.msg = carInfo.msg;
        cache.code = carInfo.code;
        cache.status = carInfo.status;
        cache.price = carInfo.price;
        cache.price_all = carInfo.price_all;
        cache.price_zero = carInfo.price_zero;
        cache.rea_price = carInfo.rea_price;
        cache.rea_price_all = carInfo.rea_price_all;
        cache.rea_price_zero = carInfo.rea_price_zero;
        cache.choice = carInfo.choice;
        cache.time = carInfo.time;
        cache.mData = data;
        return cache;
    }

    /**
     * The edit button passes action 1 and the car's fields to AddCarActivity, then finishes this
     * screen, so returning will not show stale data.
     */
    @OnClick({R.id.menu_item0, R.id.menu_item1, R.id.menu_item2, R.id.tv_title_left, R.id.tv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                startActivity(new Intent(this, AddCarActivity.class)
                        .putExtra("action", 1)
                        .putExtra("car_number", carNumber)
                        .putExtra("car_code", carCode)
                        .putExtra("car_drive_number", carDriveNumber)
                        .putExtra("car_id", carId));
                finish();
                break;
            case R.id.menu_item0:
                selectItem(0);
                break;
            case R.id.menu_item1:
                selectItem(1);
                break;
            case R.id.menu_item2:
                selectItem(2);
                break;
        }
    }

    /**
     * Type 0 shows both buttons, and confirm starts applySupplement. Any type above 0 hides the
     * cancel button and the second child of btn_container, leaving a single acknowledge button.
     * The dialog cannot be cancelled from outside, so a button must close it.
     */
    private void tipsDialog(final int type, final String msg) {
        new CommonDialog(this).setDialogLayout(new CommonDialog.DialogLayout() {
            @Override
            public boolean isCancelable() {
                return false;
            }

            @Override
            public void setAttributes(WindowManager.LayoutParams params) {
                // Integer division runs first, so a 1081-px screen gives 1081 / 4 = 270, times 3 =
                // 810 px.
                params.width = getResources().getDisplayMetrics().widthPixels / 4 * 3;
            }

            @Override
            public View getContentView(final AlertDialog alertDialog) {
                View layout = View.inflate(CarInfoActivity.this, R.layout.dialog_common, null);
                TextView txt_dialog_message = (TextView) layout.findViewById(R.id.txt_dialog_message);
                Button btn_cancel_dialog = (Button) layout.findViewById(R.id.btn_cancel_dialog);
                btn_cancel_dialog.setText("取消");
                btn_cancel_dialog.setTextColor(getResources().getColor(R.color.maincolor));
                txt_dialog_message.setText(msg);
                Button btn_confirm_dialog = (Button) layout.findViewById(R.id.btn_confirm_dialog);
                btn_confirm_dialog.setText("确定");
                if (type > 0) {
                    ViewGroup btn_container = (ViewGroup) layout.findViewById(R.id.btn_container);
                    btn_container.getChildAt(1).setVisibility(View.GONE);
                    btn_cancel_dialog.setVisibility(View.GONE);
                }
                btn_confirm_dialog.setTextColor(getResources().getColor(R.color.maincolor));

                TextView txt_dialog_titile = (TextView) layout.findViewById(R.id.txt_dialog_titile);
                txt_dialog_titile.setText("提示");
                View.OnClickListener onclickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_cancel_dialog:
                                alertDialog.dismiss();
                                break;
                            case R.id.btn_confirm_dialog:
                                // Only type 0 sends the manual-check request; every confirm then
                                // dismisses the dialog.
                                if (type == 0) {
                                    applySupplement();
                                }
                                alertDialog.dismiss();
                                break;
                        }
                    }
                };
                btn_cancel_dialog.setOnClickListener(onclickListener);
                btn_confirm_dialog.setOnClickListener(onclickListener);
                return layout;
            }
        }).show();
    }

    /**
     * Sends the user id, the plate (prefixed for type 1), the code and the drive number. The reply
     * is shown in a type 1 dialog, so confirming it cannot start another application.
     */
    private void applySupplement() {
        requestLoading();
        HttpRequest.applySupplement(User.loginUser.id, QUERY_TYPE == 1 ? proprefix + carNumber : carNumber, carCode, carDriveNumber, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestFinish();
                Log.e("applySupplement: ", response.body());
                Msg msg = new Gson().fromJson(response.body(), Msg.class);
                tipsDialog(1, msg.msg);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                requestFinish();
                Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
