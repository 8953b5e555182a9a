/*
 * Lets the user pick one entry from a list and returns its name and code to the caller through
 * setResult. With a select_type extra it shows one fixed vehicle-type entry built locally. Without
 * it, it loads the province list from the server for the logged-in user. Both paths fill the list
 * field and attach an adapter from getAdapter. The item click handler reads that same field by
 * position, puts SELECT_PROVINCE and SELECT_PROVINCE_CODE on the starting intent and finishes.
 */
package com.alvolio.wfcgj.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;
import com.alvolio.wfcgj.adapter.ViewHolder;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.Province122;
import com.alvolio.wfcgj.response.User;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:    选择省份
 */
public class ProvinceSelectActivity extends BaseActivity {


    /**
     * Shared by the adapter and the click handler. If the server request fails or returns a
     * non-zero code, no adapter is set and there is nothing to click.
     */
    private List<Province122.DataUser.ProvinceListUser> list;

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.list_province)
    ListView list_province;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_province_select;
    }

    @Override
    protected void initView() {

        tvTitleLeft.setVisibility(View.VISIBLE);
        String select_type = getIntent().getStringExtra("select_type");
        // Any non-null select_type picks the fixed list, whatever its value.
        if(select_type != null){
            tvTitleCenter.setText("请选择车辆类型");
            Province122.DataUser.ProvinceListUser item = new Province122.DataUser.ProvinceListUser();
            item.name = "小型车";
            item.code = "02";
            list = new ArrayList<>();
            list.add(item);
            list_province.setAdapter(getAdapter());
        }else{
            tvTitleCenter.setText("请选择登陆省份");
            // The user id is turned into a string by appending an empty string.
            HttpRequest.getProvince122(User.loginUser.id + "", this, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Province122 province = new Gson().fromJson(response.body(), Province122.class);
                    if(province.code == 0){
                        list = province.data.provinceList;
                        list_province.setAdapter(getAdapter());
                    }
                }
            });
        }

        list_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Province122.DataUser.ProvinceListUser provinceListUser = list.get(position);
                // Reuses the starting intent as the result, so its original extras travel back
                // with the selection.
                setResult(RESULT_OK,getIntent()
                        .putExtra("SELECT_PROVINCE",provinceListUser.name)
                        .putExtra("SELECT_PROVINCE_CODE",provinceListUser.code));
                finish();
            }
        });
    }
    /**
     * Must be called only after list is assigned, because the list is passed to the adapter here.
     * Each row uses the platform simple_list_item_1 layout and shows the entry's name.
     */
    private CommonAdapter<Province122.DataUser.ProvinceListUser> getAdapter() {
        return new CommonAdapter<Province122.DataUser.ProvinceListUser>(this, list,android.R.layout.simple_list_item_1) {
            @Override
            public void convert(final ViewHolder holder, final Province122.DataUser.ProvinceListUser item, int position) {
                ((TextView) holder.getView(android.R.id.text1)).setText(item.name);
            }
        };
    }


    /**
     * Tapping the center title does nothing; the left title closes the screen.
     */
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
