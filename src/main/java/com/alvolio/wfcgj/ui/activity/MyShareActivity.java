/*
 * Shows the logged-in user's share statistics. initData fetches one record for User.loginUser.id,
 * fills the two level-1 counters and splits its rows into activated and not-activated lists; only
 * then does it install a two-page adapter on the pager. The counters also act as tabs: tapping one
 * moves the pager and recolours both through selectPage, and swiping reaches selectPage through
 * the page-change listener, so page 0 pairs with the activated counter and page 1 with the other.
 * The parsed record is kept in item and read again by the level popup, which lists the level-2 and
 * level-3 counts.
 */
package com.alvolio.wfcgj.ui.activity;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.alvolio.wfcgj.response.ExtensionItem;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.dialog.PopupWindowDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class MyShareActivity extends BaseActivity {
    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.page)
    ViewPager page;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.tv_activation_count)
    TextView tvActivationCount;
    @BindView(R.id.tv_activation_no_count)
    TextView tvActivationNoCount;

    /**
     * Set only by a successful parse in initData. It stays null before that or after a parse
     * failure, which is why the level click checks it before opening the popup.
     */
    private ExtensionItem item;

    /**
     * Keeps the counter colours in step when the user swipes; the counter clicks call selectPage
     * themselves as well.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Index 0 holds the activated rows and index 1 the rest, matching the pager positions. Both
     * are filled in onSuccess right before the adapter is set.
     */
    private List[] lists = new List[2];

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_my_share;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("我的分享");
        // Colours the counters for page 0 before any data arrives, since the pager starts on that
        // page.
        selectPage(0);
        page.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * position must be 0 or 1. The selected counter gets the main colour and the other gets grey;
     * for example, position 1 gives color[1] (grey) to the activated counter and color[0] to the
     * not-activated one.
     */
    private void selectPage(int position) {
        int[] color = {getResources().getColor(R.color.maincolor), Color.GRAY};
        tvActivationCount.setTextColor(color[position]);
        tvActivationNoCount.setTextColor(color[1 - position]);
    }

    @Override
    protected void initData() {
        // Shows the loading state; both the success and the error callback end it with
        // requestFinish.
        requestLoading();
        HttpRequest.getExtension(User.loginUser.id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestFinish();
                Log.e("getExtension: ", response.body());
                try {
                    // On a parse failure the method toasts and returns before any view or list is
                    // touched, so item stays null.
                    item = new Gson().fromJson(response.body(), ExtensionItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                tvActivationCount.setText("已激活" + item.level_1_activation + "人");
                tvActivationNoCount.setText("未激活" + item.level_1_no_activation + "人");

                List<ExtensionItem.RowsUser> activations = new ArrayList<>();
                List<ExtensionItem.RowsUser> noActivations = new ArrayList<>();
                // Rows with type 0 count as not activated, and every other type value counts as
                // activated. This is the same rule the list rows use for their status label.
                for (ExtensionItem.RowsUser r : item.rows) {
                    if (r.type == 0) {
                        noActivations.add(r);
                    } else {
                        activations.add(r);
                    }
                }
                lists[0] = activations;
                lists[1] = noActivations;
                // The adapter is created only after lists is filled, so instantiateItem can index
                // it directly by position.
                page.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return 2;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        View view;
                        // An empty list gets a centred "无数据" text view in place of a ListView.
                        if (lists[position].size() > 0) {
                            ListView mListView = new ListView(MyShareActivity.this);
                            mListView.setDivider(null);
                            mListView.setScrollBarSize(0);
                            mListView.setAdapter(new CommonAdapter<ExtensionItem.RowsUser>(MyShareActivity.this, lists[position], R.layout.item_share_listview) {

                                // Colour and label follow the same type-0 rule as the split above.
                                // Both branches set colour, text and enabled state, so a recycled
                                // row never keeps values from its previous item.
                                @Override
                                public void convert(ViewHolder holder, ExtensionItem.RowsUser item, int position) {
                                    ((TextView) holder.getView(R.id.tv_name)).setText(item.name);
                                    TextView tvPhone = holder.getView(R.id.tv_phone);
                                    tvPhone.setText(item.phone);
                                    TextView tvStatus = holder.getView(R.id.tv_status_info);

                                    if (item.type == 0) {
                                        tvPhone.setTextColor(Color.GRAY);
                                        tvStatus.setText("未激活");
                                        tvStatus.setEnabled(false);
                                    } else {
                                        tvPhone.setTextColor(getResources().getColor(R.color.maincolor));
                                        tvStatus.setText("已激活");
                                        tvStatus.setEnabled(true);
                                    }

                                }
                            });
                            view = mListView;
                        } else {
                            TextView tvEmpty = new TextView(MyShareActivity.this);
                            tvEmpty.setText("无数据");
                            tvEmpty.setGravity(Gravity.CENTER_HORIZONTAL);
                            view = tvEmpty;
                        }

                        container.addView(view);
                        return view;
                    }
                });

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
     * The level counter opens the popup only once data has loaded. The two activation counters
     * switch pages, and the left title closes the screen.
     */
    @OnClick({R.id.tv_level, R.id.tv_activation_count, R.id.tv_activation_no_count, R.id.tv_title_left, R.id.tv_title_center})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_level:
                if (item != null) {
                    showPopupWindowDialog(view);
                }
                break;
            case R.id.tv_activation_count:
                // setCurrentItem fires onPageSelected only when the page actually changes. Calling
                // selectPage here as well keeps the colours right when the tapped page is already
                // current.
                page.setCurrentItem(0);
                selectPage(0);
                break;
            case R.id.tv_activation_no_count:
                page.setCurrentItem(1);
                selectPage(1);
                break;
            case R.id.tv_title_left:
                this.finish();
                break;
        }
    }

    /**
     * Builds the popup content from the already-loaded item and opens it against the clicked view
     * v.
     */
    private void showPopupWindowDialog(View v) {
        new PopupWindowDialog(this) {

            @Override
            public View getPopupWindowContentView() {
                View layout = View.inflate(MyShareActivity.this, R.layout.layout_share_level, null);
                LinearLayout container = (LinearLayout) layout.findViewById(R.id.container);
                class ViewItem {
                    TextView tvLevel;
                    TextView tv_activation_count;
                    TextView tv_activation_no_count;
                }
                // The rows are kept by index so their texts can be filled after the loop.
                SparseArray<ViewItem> arr = new SparseArray<>();

                // Two rows are built: index 0 for level 2 (B级) and index 1 for level 3 (C级). A
                // 2-pixel white divider is added only when i < 1, so it sits between the rows and
                // never after the last one.
                for (int i = 0; i < 2; i++) {
                    View rowView = View.inflate(MyShareActivity.this, R.layout.item_share_level, null);
                    ViewItem row = new ViewItem();
                    row.tvLevel = (TextView) rowView.findViewById(R.id.tv_level);
                    row.tv_activation_count = (TextView) rowView.findViewById(R.id.tv_activation_count);
                    row.tv_activation_no_count = (TextView) rowView.findViewById(R.id.tv_activation_no_count);

                    arr.put(i, row);
                    container.addView(rowView);
                    if (i < 1) {
                        View line = new View(MyShareActivity.this);
                        line.setBackgroundColor(Color.WHITE);
                        container.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    }
                }


                arr.get(0).tvLevel.setText("B级");
                arr.get(0).tv_activation_count.setText("已激活" + item.level_2_activation + "人");
                arr.get(0).tv_activation_no_count.setText("未激活" + item.level_2_no_activation + "人");

                arr.get(1).tvLevel.setText("C级");
                arr.get(1).tv_activation_count.setText("已激活" + item.level_3_activation + "人");
                arr.get(1).tv_activation_no_count.setText("未激活" + item.level_3_no_activation + "人");

                return layout;
            }

            @Override
            public float getWindowWidth() {
                return  12f / 11f;
            }
        }.showCenter(Gravity.TOP | Gravity.CENTER_HORIZONTAL, true).showMinMenu(v);
    }
}
