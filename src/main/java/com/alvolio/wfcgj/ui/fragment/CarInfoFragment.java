/*
 * Shows one list of violation records for a car, lets the user pick records, totals their fines,
 * points and fees, and passes the picked records on to an order screen. The host CarInfoActivity
 * supplies the data. initData reads the host's order list and the CarInfoBase for this fragment's
 * type, then setData marks each record orderable or not and selects every orderable record. Item
 * and select-all checkboxes write into listItemChecked, and each change reruns calculateCost,
 * which refreshes the totals and whether the request button is enabled. Type -100 is the
 * private-car path: its records are always orderable, a fixed 16.88 is added to the total, and the
 * request goes to putSelfOrder instead of putOrder.
 */
package com.alvolio.wfcgj.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;
import com.alvolio.wfcgj.adapter.ViewHolder;
import com.alvolio.wfcgj.base.BaseFragment;
import com.alvolio.wfcgj.response.CarInfoBase;
import com.alvolio.wfcgj.response.CarselfInfo;
import com.alvolio.wfcgj.response.OrderByCar;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.activity.CarForMySelfActivity;
import com.alvolio.wfcgj.ui.activity.CarInfoActivity;
import com.alvolio.wfcgj.ui.activity.CarInfoDetailActivity;
import com.alvolio.wfcgj.ui.activity.PayActivity;
import com.alvolio.wfcgj.ui.activity.UpLoadActivity;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 违章详情（全部，已处理，未处理）
 */

public class CarInfoFragment extends BaseFragment {

    @BindView(R.id.info_listview)
    ListView infoListView;
    @BindView(R.id.m_ptr_frame)
    PtrFrameLayout mPtrFrameLayout;

    @BindView(R.id.tv_empty_tips)
    TextView tvEmptyTips;


    //总费用，扣分，罚款
    @BindView(R.id.tv_all_cost)
    TextView tv_all_cost;
    @BindView(R.id.tv_all_degree)
    TextView tv_all_degree;
    @BindView(R.id.tv_all_fine)
    TextView tv_all_fine;

    //全选按钮
    @BindView(R.id.checkbox)
    CheckBox checkboxParent;

    @BindView(R.id.btn_container)
    ViewGroup btn_container;

    @BindView(R.id.request)
    TextView request;
    @BindView(R.id.tips_layout)
    ViewGroup tips_layout;


    private static final String ARG_PARAM = "TYPE";
    /**
     * Selects the list variant. It is read from the arguments in initView and compared with the
     * CarInfoActivity LIST_TYPE constants and with -100 for the private-car path.
     */
    private int type;


    private OrderByCar order;
    /**
     * Keyed by index into carInfo.mData, which is also the adapter position. A missing key reads
     * as false, so records stay unselected until checkAllChange or a tap sets them.
     */
    private SparseBooleanArray listItemChecked = new SparseBooleanArray();// 用于保存ListView中的Item的选中状态
    private CommonAdapter<CarselfInfo.DataUser> listAdapter;
    private CarInfoActivity mActivity;

    /**
     * Last non-null data accepted by setData. getCostMap, calculateCost, getOrderParam,
     * putSelfOrder and the item checkbox listener all read its list and price fields.
     */
    private CarInfoBase carInfo;
    /**
     * Follows the select-all box: toggled on its click and set true by setData. When picking is
     * forbidden it is used to put a tapped record's checkbox back.
     */
    private boolean allCheckClick;
    private String carNumber;

    //选择了几条记录
    private int checkedCount;
    //总计花费money
    private int costAll, fineAll, degreeAll;

    //true  不可选择
    private boolean checkedForbidden;

    /**
     * A pull only starts when the list is scrolled to its top. On the private-car path nothing is
     * reloaded and the spinner stops at once. Otherwise the host is asked to reload this type, and
     * requestOk rebinds the data and ends the refresh.
     */
    private PtrHandler mPtrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, infoListView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {

            if (type == -100) {
                mPtrFrameLayout.refreshComplete();
            } else {
                mActivity = (CarInfoActivity) getMyActivity();
                if (mActivity != null) {
                    mActivity.requestData(type);
                }
            }
        }
    };

    /**
     * @param type 0 ALL，1 NO ，-2 OK
     */
    public static CarInfoFragment newInstance(int type) {

        // The type travels in the arguments Bundle so initView can read it back, including after
        // the fragment is recreated.
        CarInfoFragment instance = new CarInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, type);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public int setLayoutRes() {
        return R.layout.fragment_carinfo;
    }

    @Override
    public void initView() {
        // The host must be a CarInfoActivity or this cast fails. carNumber comes from the host's
        // launch intent.
        mActivity = (CarInfoActivity) getMyActivity();
        carNumber = mActivity.getIntent().getStringExtra("carNumber");

        Bundle arguments = getArguments();
        type = arguments.getInt(ARG_PARAM);

        // Totals show zero until data arrives through setData.
        tv_all_cost.setText(withPriceColor("共计费用：", "0", "元"));
        tv_all_degree.setText(withPriceColor("扣分：", "0", "分"));
        tv_all_fine.setText(withPriceColor("罚款：", "0", "元"));


        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(mActivity);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(mPtrHandler);


    }

    @OnClick({R.id.request, R.id.checkbox})
    public void onClick(View view) {

        switch (view.getId()) {

            // For type -100 the request places a private-car order; for every other type it places
            // a regular violation order. Both paths close the host activity.
            case R.id.request:
                if (type == -100) {
                    putSelfOrder();
                } else {
                    putOrder();
                }
                break;

            case R.id.checkbox:
                //全选按钮点击
                allCheckClick = !allCheckClick;
                Log.e("allCheckClick: ", allCheckClick + "");
                // The box has already toggled when its click handler runs, so checkAllChange reads
                // the new state through isChecked.
                checkAllChange();

                break;


        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when fresh data is ready; it rebinds the data through initData and ends the
     * pull-to-refresh.
     */
    public void requestOk() {
        initData();
        mPtrFrameLayout.refreshComplete();
    }

    private void checkAllChange() {
        // Only orderable records follow the select-all box; the rest are forced unselected. For
        // example, with the box checked and records [orderable, ordered, orderable], the map
        // becomes {0:true, 1:false, 2:true}.
        for (int i = 0; i < listAdapter.getData().size(); i++) {
            CarselfInfo.DataUser item = listAdapter.getData().get(i);
            if (item.checkable) {
                listItemChecked.put(i, checkboxParent.isChecked());
            } else {
                listItemChecked.put(i, false);
            }
        }
        listAdapter.notifyDataSetChanged();

        calculateCost();

        // On the private-car path a fixed 16.88 is added to the displayed total, e.g. a costAll of
        // 350 shows as 366.88. putSelfOrder sends the same sum.
        if (type == -100) {
            //私家车查询
            tv_all_cost.setText(withPriceColor("共计费用：", stringFormat(costAll + 16.88f), "元"));
        } else {
            tv_all_cost.setText(withPriceColor("共计费用：", "" + costAll, "元"));
        }
        tv_all_degree.setText(withPriceColor("扣分：", "" + degreeAll, "分"));
        tv_all_fine.setText(withPriceColor("罚款：", "" + fineAll, "元"));

    }

    private void setData(CarInfoBase data) {

        // Null data leaves the previous list, selection and totals in place.
        if (data == null || data.mData == null)
            return;
        carInfo = data;
        // choice 1 means records cannot be picked one by one. The tips row is shown, and the item
        // click listener reverts any manual toggle.
        if (carInfo.choice == 1) {
            //true 不能选择
            checkedForbidden = true;
            tips_layout.setVisibility(View.VISIBLE);
        } else {
            checkedForbidden = false;
            tips_layout.setVisibility(View.GONE);
        }

        // The LIST_TYPE_ENABLE list hides the button container; every other type shows it.
        if (type == CarInfoActivity.LIST_TYPE_ENABLE) {
            btn_container.setVisibility(View.GONE);
        } else {
            btn_container.setVisibility(View.VISIBLE);
        }

        // The adapter is built once and reused across refreshes; later calls only swap its data.
        if (listAdapter == null) {
            listAdapter = createListAdapter();
            infoListView.setAdapter(listAdapter);
        }

        // Status must be set before the data reaches the adapter, because convert reads
        // orderStatusText and checkable.
        for (CarselfInfo.DataUser item : carInfo.mData) {
            updateOrderStatus(item);
        }
        listAdapter.setData(carInfo.mData);
        listAdapter.notifyDataSetChanged();


        //默认选中 全选
        checkboxParent.setChecked(true);
        // Checking the box in code does not fire its click handler, so allCheckClick is set by
        // hand to match before every orderable record is selected.
        allCheckClick = true;

        checkAllChange();


    }

    private CommonAdapter<CarselfInfo.DataUser> createListAdapter() {

        // Rows take their checked state from listItemChecked rather than from the recycled view,
        // so selections survive scrolling.
        return new CommonAdapter<CarselfInfo.DataUser>(mActivity, null, R.layout.item_order_listview) {
            @Override
            public void convert(ViewHolder holder, CarselfInfo.DataUser item, int position) {

                TextView statusText = holder.getView(R.id.statusText);
                statusText.setText(withColor("违章状态：", item.orderStatusText));

                TextView locationText = holder.getView(R.id.locationText);
                locationText.setText("违章地点：" + item.location);
                TextView timeText = holder.getView(R.id.timeText);
                timeText.setText("违章时间：" + item.time);
                TextView degreeText = holder.getView(R.id.degreeText);
                degreeText.setText(withColor("扣分<br/>", item.degree + ""));
                Map<String, Integer> costMap = getCostMap(item);
                TextView serviceText = holder.getView(R.id.serviceText);
                String service="--";
                // The service fee shows as -- when the computed service price is zero or less.
                if(costMap.get("service_price")>0){
                    service="¥"+costMap.get("service_price");
                }
                serviceText.setText(withColor("服务费<br/>", service));
                TextView countText = holder.getView(R.id.countText);
                countText.setText(withColor("罚款<br/>", "¥" + item.count));


                TextView codeText = holder.getView(R.id.codeText);
                codeText.setText(withColor("滞纳金<br/>", 0 + ""));

                TextView reasonText = holder.getView(R.id.reasonText);
                reasonText.setText("违章行为：" + item.reason);

                TextView tvInfoDetail = holder.getView(R.id.tv_info_detail);
                // The record rides on the view's tag so the shared click listener can open its
                // detail.
                tvInfoDetail.setTag(item);
                tvInfoDetail.setOnClickListener(mOnClickListener);


                ImageView ivTag = holder.getView(R.id.iv_tag);

                CheckBox checkBox = holder.getView(R.id.checkbox);
                // The tag is set before setChecked because a recycled row still has the shared
                // listener attached. Any change it fires then writes the value just read back
                // under the new position.
                checkBox.setTag(position);
                // Disabled for records already ordered, so only orderable records can be toggled
                // by hand.
                checkBox.setEnabled(item.checkable);
                checkBox.setChecked(listItemChecked.get(position));
                checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
                checkBox.setOnClickListener(mOnClickListener);

                switch (type) {
                    case CarInfoActivity.LIST_TYPE_NULL://已处理
                        ivTag.setImageResource(R.mipmap.img_order_status_pending_quotation);
                        ivTag.setVisibility(View.VISIBLE);
                        checkBox.setVisibility(View.VISIBLE);
                        break;
                    case CarInfoActivity.LIST_TYPE_ABLE://全部
                        ivTag.setVisibility(View.GONE);
                        checkBox.setVisibility(View.VISIBLE);
                        break;

                    case CarInfoActivity.LIST_TYPE_ENABLE://未处理
                        ivTag.setImageResource(R.mipmap.img_order_status_no_agency);
                        ivTag.setVisibility(View.VISIBLE);
                        break;
                    case -100: //私家车查询

                        statusText.setVisibility(View.GONE);
                        tvInfoDetail.setVisibility(View.GONE);
                        ivTag.setVisibility(View.GONE);
                        checkBox.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
    }

    private void updateOrderStatus(CarselfInfo.DataUser item) {

        // Private-car records are never matched against existing orders.
        if (type == -100) {
            //私家车查询
            item.orderStatusText = "可下单";
            item.checkable = true;
            return;
        }
        // A record matches an order row when its time, converted by SharedPreferencesUtil, and its
        // points both match. Status 0 marks it ordered and unselectable; any other status leaves
        // it orderable. The last matching row wins, and a record matching no row keeps the values
        // it already had.
        if (order.count > 0) {
            for (OrderByCar.RowsUser orderItem : order.rows) {

                if (SharedPreferencesUtil.getLongTime(item.time)
                        .equals(SharedPreferencesUtil.getLongTimeFromType2(orderItem.viol_time))) {


                    if (orderItem.viol_fraction == item.degree) {
                        if (orderItem.status == 0) {
                            item.orderStatusText = "已下单";
                            item.checkable = false;
                        } else {
                            item.orderStatusText = "可下单";
                            item.checkable = true;
                        }
                    }
                }
            }
        } else {
            item.orderStatusText = "可下单";
            item.checkable = true;

        }

    }

    /**
     * 监听点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_info_detail:
                    // The detail screen receives the record as JSON, its computed service price
                    // and the car number.
                    startActivity(new Intent(mActivity, CarInfoDetailActivity.class)
                            .putExtra("item", new Gson().toJson(v.getTag()))
                            .putExtra("service_price", getCostMap((CarselfInfo.DataUser) v.getTag()).get("service_price"))
                            .putExtra("carNumber", carNumber));
                    break;

                //点击选择按钮
                case R.id.checkbox:
                    // CompoundButton toggles itself before the click listener runs. setChecked
                    // here undoes that toggle and fires onCheckedChanged again, which restores the
                    // selection map and totals.
                    if (checkedForbidden) {//选择框是禁用的，手动恢复全选
                        ((CheckBox) v).setChecked(allCheckClick);
                        Toast.makeText(mActivity.getApplicationContext(), "该地区不可挑单", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * Fires on user taps and also on setChecked calls made during binding or when a toggle is
     * reverted.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            listItemChecked.put((Integer) buttonView.getTag(), isChecked);

            // Select-all stays checked only while every orderable record is selected, and
            // unorderable records are ignored. For example, [checked, unorderable and unchecked]
            // keeps it checked.
            boolean checkedAll = true;
            //判断全选框状态

            for (int i = 0; i < carInfo.mData.size(); i++) {
                //有一个没选中，全选框取消勾选
                if (!listItemChecked.get(i) && carInfo.mData.get(i).checkable) {//可下单
                    checkedAll = false;
                    break;
                }
            }
            checkboxParent.setChecked(checkedAll);

            calculateCost();

            if (type == -100) {
                //私家车查询
                tv_all_cost.setText(withPriceColor("共计费用：", stringFormat(costAll + 16.88f), "元"));
            } else {
                tv_all_cost.setText(withPriceColor("共计费用：", "" + costAll, "元"));
            }
            tv_all_degree.setText(withPriceColor("扣分：", "" + degreeAll, "分"));
            tv_all_fine.setText(withPriceColor("罚款：", "" + fineAll, "元"));
        }
    };

    /**
     * Wraps only the value in an orange-red font tag; the label and unit stay plain.
     */
    private Spanned withPriceColor(String tag, String text, String unit) {
        return Html.fromHtml(tag + "<font color=\"#ff552e\">" + text + "</font>" + unit);
    }

    /**
     * Formats to two decimals in the device locale, e.g. 366.88f gives 366.88, though some locales
     * use a comma as the separator.
     */
    private String stringFormat(float value) {

        return String.format(Locale.getDefault(),"%.2f", value);
    }

    private Spanned withColor(CharSequence tag, CharSequence text) {
        return Html.fromHtml(tag + "<font color=\"#2ca146\">" + text + "</font>");
    }

    /**
     * 计算所有费用
     */
    private void calculateCost() {
        // Totals and the count are rebuilt from the selection map on every call, so each result
        // reflects only the current selection.
        checkedCount = 0;
        costAll = fineAll = degreeAll = 0;
        for (int i = 0; i < carInfo.mData.size(); i++) {
            if (listItemChecked.get(i)) {
                checkedCount++;
                CarselfInfo.DataUser item = carInfo.mData.get(i);
                Map<String, Integer> costMap = getCostMap(item);
                costAll += costMap.get("cost");

                fineAll += costMap.get("fine");//罚款

                degreeAll += costMap.get("degree");//扣分

            }

        }

        // The request button needs at least one selected record. On the private-car path, more
        // than 12 total points also disables it, e.g. records with 6 and 7 points give 13.
        if (checkedCount > 0) {
            request.setEnabled(true);
            if (type == -100 && degreeAll > 12) {
                //私家车查询,扣分大于12,不允许下单
                request.setEnabled(false);
            }
        } else {
            request.setEnabled(false);
        }

    }

    /**
     * sb[0]=cost;
     * sb[1]=rea_price;
     * sb[2]=location;
     * sb[3]=degree;
     * sb[4]=time;
     * sb[5]=reason;
     * sb[6]=count;
     *
     * @return sb
     */
    private StringBuilder[] getOrderParam() {
        //判断拼接个数
        checkedCount = 0;

        StringBuilder[] sb = new StringBuilder[7];
        for (int i = 0; i < sb.length; i++) {
            sb[i] = new StringBuilder();
        }
        // Each builder collects one field from every selected record, joined by |. checkedCount
        // counts the records appended so far, so appendRule knows when to add a separator; e.g.
        // costs 350 and 200 give 350|200. It ends as the number of selected records, which
        // putOrder reads.
        for (int i = 0; i < carInfo.mData.size(); i++) {

            if (listItemChecked.get(i)) {
                CarselfInfo.DataUser item = carInfo.mData.get(i);

                Map<String, Integer> costMap = getCostMap(item);

                appendRule(checkedCount, costMap.get("cost") + "", sb[0]);
                appendRule(checkedCount, costMap.get("rea_price") + "", sb[1]);

                appendRule(checkedCount, item.location + "", sb[2]);
                appendRule(checkedCount, item.degree + "", sb[3]);
                appendRule(checkedCount, item.time, sb[4]);
                appendRule(checkedCount, item.reason, sb[5]);
                appendRule(checkedCount, item.count + "", sb[6]);

                checkedCount++;
            }
        }
        return sb;
    }

    private Map<String, Integer> getCostMap(CarselfInfo.DataUser item) {

        Map<String, Integer> costMap = new HashMap<>();

        int rea_price = 0;//无折扣
        int price = 0;

        // Service price depends on points: a flat zero-point price at 0, a per-point price from 1
        // to 11, and price_all otherwise (12 or more, or negative), floored at 0. cost is service
        // price plus fine, e.g. 3 points at price 50 with a 200 fine gives service 150 and cost
        // 350. rea_price is built the same way from the rea_price fields.
        if (item.degree == 0) {
            rea_price = carInfo.rea_price_zero + item.count;
            price = carInfo.price_zero;
        } else if (item.degree > 0 && item.degree < 12) {
            rea_price = carInfo.rea_price * item.degree + item.count;
            price = carInfo.price * item.degree;
        } else {
            rea_price = carInfo.rea_price_all + item.count;
            if (carInfo.price_all < 0) {
                price = 0;
            } else {
                price = carInfo.price_all;
            }
        }
        costMap.put("rea_price", rea_price);
        costMap.put("service_price", price);
        costMap.put("cost", (price + item.count));//有折扣
        costMap.put("fine", item.count);//罚款
        costMap.put("degree", item.degree);//扣分
        return costMap;
    }

    private void appendRule(int checkedCount, String text, StringBuilder stringBuilder) {
        // Puts | before every value except the first, judged by how many records were already
        // appended.
        if (checkedCount == 0) {

            stringBuilder.append(text);
        } else {
            stringBuilder.append("|").append(text);
        }
    }

    //提交私家车订单
    private void putSelfOrder() {
        //判断拼接个数
        checkedCount = 0;

        String uniqueCodes = "";//uniqueCode
        // Selected unique codes are joined by commas, e.g. a,b,c.
        for (int i = 0; i < carInfo.mData.size(); i++) {
            if (listItemChecked.get(i)) {
                CarselfInfo.DataUser item = carInfo.mData.get(i);
                //拼接元素个数
                if (checkedCount > 0) {
                    uniqueCodes += "," + item.uniqueCode;

                } else {
                    uniqueCodes += item.uniqueCode;
                }

                checkedCount++;

            }
        }


        // price_id，uniqueCode，总费用
        String[] recordDetailInfo = new String[]{carInfo.price_id, uniqueCodes, stringFormat(costAll + 16.88f)};

        // The total uses costAll from the last calculateCost plus the same 16.88 shown on screen.
        startActivity(new Intent(mActivity, CarForMySelfActivity.class).putExtra("orderParam", recordDetailInfo));
        mActivity.finish();

    }

    // {{非私家车下单
    private void putOrder() {


        mActivity = (CarInfoActivity) getMyActivity();
        Intent intent = mActivity.getIntent();
        // This call must come before slot 0 is filled, because it is what sets checkedCount to the
        // number of selected records.
        StringBuilder[] sb = getOrderParam();

        // Slots: 0 count; 1-3 the logged-in user's id, phone and name; 4 car number, prefixed by
        // the host when QUERY_TYPE is 1; 5-6 intent extras; 7-13 the seven pipe-joined fields; 14
        // total cost; 15 a type code; 16 image path.
        String[] recordDetailInfo = new String[17];
        recordDetailInfo[0] = "" + checkedCount;
        recordDetailInfo[1] = User.loginUser.id;
        recordDetailInfo[2] = User.loginUser.phone;
        recordDetailInfo[3] = User.loginUser.name;
        recordDetailInfo[4] = mActivity.QUERY_TYPE == 1 ? mActivity.proprefix + carNumber : carNumber;
        recordDetailInfo[5] = intent.getStringExtra("carCode");
        recordDetailInfo[6] = intent.getStringExtra("carDriveNumber");
        for (int i = 0; i < sb.length; i++) {
            recordDetailInfo[7 + i] = sb[i].toString();
        }

        // Only the LIST_TYPE_ABLE list sends the computed total with code 0; other lists send 0
        // with code 4. Slot 14 is also the amount passed to payment.
        recordDetailInfo[14] = type == CarInfoActivity.LIST_TYPE_ABLE ? costAll + "" : "0";
        recordDetailInfo[15] = type == CarInfoActivity.LIST_TYPE_ABLE ? "0" : "4";
        recordDetailInfo[16] = intent.getStringExtra("img_path");


        // Any null slot aborts the order and closes the host, so neither next screen receives a
        // partial array.
        for (int i = 0; i < recordDetailInfo.length; i++) {
            if (recordDetailInfo[i] == null) {
                Log.e("str: " + i, "null");
                Toast.makeText(mActivity.getApplicationContext(), "null, 某些参数为空，下单失败", Toast.LENGTH_SHORT).show();
                mActivity.finish();
                return;
            }
            Log.e("str: " + i, recordDetailInfo[i]);
        }


        // An image path of -1 sends the order to the upload screen first. Any other value goes
        // straight to payment with the amount from slot 14.
        Intent next = new Intent();

        //img_path 为 -1 时先去上传
        if ("-1".equals(recordDetailInfo[16])) {

            next.setClass(mActivity, UpLoadActivity.class);
            next.putExtra("orderParam", recordDetailInfo);

        } else {
            next.setClass(mActivity, PayActivity.class);
            next.putExtra("orderParam", recordDetailInfo)
                    .putExtra("subject", "违章订单提交")
                    .putExtra("money", recordDetailInfo[14])
                    .putExtra("pay_type", 1);
        }
        startActivity(next);

        mActivity.finish();
        // }}非私家车下单


    }


    @Override
    public void initData() {


        // order must be set before setData, because updateOrderStatus reads it for every type except
        // -100.
        order = mActivity.order;

        // This local variable is separate from the carInfo field, which changes only when setData
        // accepts non-null data.
        CarInfoBase carInfo = mActivity.getCarInfo(type);
        setData(carInfo);

    }
}
