/*
 * Shows the details of one traffic violation record passed in by the launching screen. The record
 * arrives as a JSON string extra named "item" and is parsed with Gson into a CarselfInfo.DataUser,
 * while the plate number and the service price arrive as separate extras. initView sets the title
 * bar and then hands the record to createView, which builds one label-and-value row per field at
 * runtime, so the layout needs no view for each field. Tapping the left title item, which shows
 * the plate, closes the screen.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.response.CarselfInfo;
import com.alvolio.wfcgj.utils.UIHelper;

public class CarInfoDetailActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_carinfo_detail;
    }


    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        CarselfInfo.DataUser item = new Gson().fromJson(intent.getStringExtra("item"), CarselfInfo.DataUser.class);

        String carNumber = intent.getStringExtra("carNumber");
        tvTitleLeft.setText(carNumber);
        tvTitleCenter.setText("违章详情");
        createView(item);
        Log.e("initView: ", intent.getStringExtra("item"));

    }

    private void createView(CarselfInfo.DataUser item) {
        // The order of these labels fixes the index of each value view below: 0 is whether it can
        // be handled by proxy, 1 location, 2 content, 3 time, 4 points, 5 fine and 6 the service
        // fee, so a new label needs a matching setText after the loop.
        String[] textArr = {"可否代办：", "违章地点：", "违章内容：", "违章时间：", "扣分情况：", "罚款金额：", "手续费："};
        TextView[] textViewArr = new TextView[textArr.length];
        for (int i = 0; i < textArr.length; i++) {

            //每一行布局
            LinearLayout ll_indent1 = new LinearLayout(this);
            ll_indent1.setPadding(UIHelper.dp2px(this, 10f), UIHelper.dp2px(this, 10f), UIHelper.dp2px(this, 10f), UIHelper.dp2px(this, 10f));

            TextView title = new TextView(this);
            title.setText(textArr[i]);
            // Every label gets the same 70dp width, so the value column lines up across rows
            // whatever the label length.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIHelper.dp2px(this, 70f), ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_indent1.addView(title, params);

            TextView content = new TextView(this);
            content.setTextColor(Color.BLACK);
            // Keeping each value view in the array lets the values be filled in after all rows
            // exist.
            textViewArr[i] = content;
            ll_indent1.addView(content);

            // Rows are appended, in label order, to the grandparent of the center title, after
            // whatever the layout already holds there.
            ViewGroup llIndent = (ViewGroup) tvTitleCenter.getParent().getParent();
            llIndent.addView(ll_indent1);
        }
        // The first value is always the fixed text for "can be handled" and is not read from the
        // record.
        textViewArr[0].setText("可代办");
        textViewArr[1].setText(item.location);
        textViewArr[2].setText(item.reason);
        textViewArr[3].setText(item.time);
        // Joining with an empty string turns the points into a String, so setText shows the value
        // as text.
        textViewArr[4].setText("" + item.degree);
        textViewArr[5].setText("¥" + item.count);
        // The service price the list worked out for this item.
        textViewArr[6].setText("¥" + getIntent().getIntExtra("service_price", 0));
    }


    /**
     * Only the left title item acts; the center title has no action.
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
