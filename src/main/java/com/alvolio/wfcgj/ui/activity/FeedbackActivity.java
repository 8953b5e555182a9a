/*
 * Shows the logged-in user's feedback in two tabs, or a login prompt when nobody is logged in.
 * onResume makes that choice every time the screen returns, and when logged in it installs a new
 * FeedbackPagerAdapter, so both tabs reload after the user comes back from submitting. Each tab is
 * an ExpandablePageLayout built with a request code, and that code both filters the server query
 * and sets how many child rows a group shows. Each group is one feedback entry, and its single
 * child, when present, is the reply.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.ExpandableListAdapter;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.Feedback;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.view.ExpandablePageLayout;
import com.alvolio.wfcgj.utils.UIHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 反馈中心
 */
public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;
    @BindView(R.id.tv_empty_tips)
    TextView tvEmptyTips;
    @BindView(android.R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @Override
    public int setLayoutRes() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {

        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("反馈中心");
        // The plus drawable on the right title opens the submit screen through onClick.
        UIHelper.addDrawable(tvTitleRight, R.mipmap.ic_add_to_3x, 2, 16);
        tvTitleRight.setVisibility(View.VISIBLE);

        // Tab labels come from the adapter's getPageTitle once an adapter is set in onResume.
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * tv_title_center is bound here but has no case below, so tapping it does nothing.
     */
    @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.tv_title_right, R.id.tv_empty_tips})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_right://  提交新反馈
                startActivity(new Intent(this, FeedbackCommitActivity.class));
                break;
            case R.id.tv_empty_tips:// 登录
                startActivity(new Intent(this, LoginActivity.class));
                // This screen closes as the login screen opens, so it is not left underneath.
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (User.isLogin()) {
            // A fresh adapter on every resume rebuilds both pages with no data, so instantiateItem
            // requests page 1 again.
            viewPager.setAdapter(new FeedbackPagerAdapter());
            viewPager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            tvEmptyTips.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            tvEmptyTips.setVisibility(View.VISIBLE);
        }
    }

    private class FeedbackPagerAdapter extends PagerAdapter {
        /**
         * Indexed in step with titleText: tab 0 ("已回复") queries with 1 and tab 1 ("未回复") with 0.
         */
        private int[] reqCode = {1, 0};
        private String[] titleText = {"已回复", "未回复"};
        /**
         * Pages are built once in the constructor and reused across instantiateItem and
         * destroyItem, so loaded rows survive paging away while this adapter lives.
         */
        private SparseArray<ExpandablePageLayout> pageArr = new SparseArray<>();

        private FeedbackPagerAdapter() {
            for (int i = 0; i < titleText.length; i++) {
                pageArr.put(i, initPageLayout(reqCode[i]));
            }
        }

        private ExpandablePageLayout<Feedback.RowsUser> initPageLayout(int reqCode) {
            return new ExpandablePageLayout<Feedback.RowsUser>(reqCode, FeedbackActivity.this) {

                @Override
                public ExpandableListAdapter<Feedback.RowsUser> createListAdapter() {
                    return new ExpandableListAdapter<Feedback.RowsUser>(FeedbackActivity.this, null,
                            R.layout.item_expand_listview_group_feedback, R.layout.item_expand_listview_child_feedback) {
                        @Override
                        public void groupView(int groupPosition, ExpandableListAdapter.GroupViewHolder holder, View convertView, Feedback.RowsUser groupItem) {
                            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                            holder.feedback = (TextView) convertView.findViewById(R.id.feedback);
                            holder.time = (TextView) convertView.findViewById(R.id.time);

                            holder.feedback.setText(groupItem.content);
                            holder.time.setText(groupItem.time);
                            // Every group shows the logged-in user's avatar, cropped to a circle,
                            // with a default head image if loading fails.
                            Glide.with(FeedbackActivity.this)
                                    .load(User.loginUser.head_img)
                                    .centerCrop()
                                    .error(R.drawable.icon_personal_head)
                                    .bitmapTransform(new CropCircleTransformation(FeedbackActivity.this))
                                    .crossFade()
                                    .into(holder.icon);

                            // Only rows with a reply to expand get the drop-down icon.
                            if (getChildrenCount(groupPosition) > 0) {
                                // With reqCode 1 every group has one child and gets the arrow.
                                // With 0 none do.
                                UIHelper.addDrawable(holder.time, R.mipmap.ic_pull_down_button_3x, 2, 0);
                            }
                        }

                        @Override
                        public void childView(int groupPosition, int childPosition, boolean isLastChild, ExpandableListAdapter.ChildViewHolder holder, View convertView, Feedback.RowsUser item) {
                            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                            holder.response = (TextView) convertView.findViewById(R.id.response);
                            holder.time = (TextView) convertView.findViewById(R.id.time);

                            holder.response.setText(item.response);
                            holder.time.setText(item.response_time);
                            // Replies always show the app's launcher icon instead of a user
                            // avatar.
                            Glide.with(FeedbackActivity.this)
                                    .load(R.mipmap.ic_launcher)
                                    .centerCrop()
                                    .error(R.drawable.icon_personal_head)
                                    .bitmapTransform(new CropCircleTransformation(FeedbackActivity.this))
                                    .crossFade()
                                    .into(holder.icon);
                        }

                        @Override
                        public int getChildrenCount(int groupPosition) {
                            // Returns the page's request code, whatever the group: 1 gives every
                            // row of the replied tab one child (its reply), and 0 gives the
                            // unreplied tab none.
                            return reqCode;
                        }
                    };
                }

                @Override
                public void getData(final int reqCode, int pageIndex) {
                    // Fetches 15 rows per page for the logged-in user, filtered by this page's
                    // request code; instantiateItem starts with page 1.
                    HttpRequest.getFeedback(User.loginUser.id, reqCode, pageIndex, 15, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("getFeedback ", response.body());

                            // The response body is parsed into Feedback and its rows are handed to
                            // completeCall, along with the text to show when the list is empty.
                            Feedback feedback = new Gson().fromJson(response.body(), Feedback.class);
                            List<Feedback.RowsUser> rows = feedback.rows;

                            completeCall(rows, "暂无反馈信息~");
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // The same failure text is toasted and handed to onErrorCall for the
                            // page itself.
                            super.onError(response);
                            String errorText = "网络请求失败";
                            Toast.makeText(FeedbackActivity.this.getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                            onErrorCall(errorText);
                        }
                    });
                }
            };
        }

        @Override
        public int getCount() {
            return titleText.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position is 0 or 1, matching the keys filled in the constructor.
            ExpandablePageLayout page = pageArr.get(position);
            container.addView(page.rootView);
            // Only the first appearance of a page in this adapter triggers a request; later ones
            // reuse page.data.
            if (page.data == null) {
                page.requestData(1);
            }

            return page.rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the page object and its data stay in pageArr.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleText[position];
        }
    }
}
