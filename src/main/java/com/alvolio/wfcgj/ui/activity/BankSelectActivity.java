/*
 * Lets the user pick one bank name from the R.array.banks resource and hands it back to the caller
 * as the activity result. The names fill a ListView from the province-select layout, one
 * simple_list_item_1 row each. A tap returns the name at that position and closes the screen.
 * Leaving with the title's left button returns no result.
 */
package com.alvolio.wfcgj.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;
import com.alvolio.wfcgj.adapter.ViewHolder;
import com.alvolio.wfcgj.base.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * @Description:    选择银行
 */
public class BankSelectActivity extends BaseActivity {

    private List<String> list;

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
        tvTitleCenter.setText("请选择银行");
        // The list keeps the array order, so a tapped position indexes the same name its row
        // shows.
        list = Arrays.asList(getResources().getStringArray(R.array.banks));
        list_province.setAdapter(new CommonAdapter<String>(this, list, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                ((TextView) holder.getView(android.R.id.text1)).setText(item);
            }
        });
        list_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // WithdrawalActivity reads the name only with RESULT_OK.
                setResult(RESULT_OK, getIntent().putExtra(WithdrawalActivity.SELECT_BANK_TEXT, list.get(position)));
                finish();
            }
        });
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
