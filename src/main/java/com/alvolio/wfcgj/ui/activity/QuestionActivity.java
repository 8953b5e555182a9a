/*
 * Shows a fixed FAQ list as an ExpandableListView, where each of eight question strings is a group
 * row and expanding it reveals its single answer. An anonymous adapter holds two parallel string
 * arrays. It serves question text for group rows and answer text for the one child row under each,
 * and it reuses inflated rows through view holders stored as tags. initView attaches that adapter
 * and sets up the title bar, whose left view closes the screen.
 */
package com.alvolio.wfcgj.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;

/**
 * 常见问题
 */

public class QuestionActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.question_list)
    ExpandableListView question_list;

    /**
     * Group i and child i of this adapter both read index i of the two arrays below. Questions and
     * answers must therefore stay in the same order and the arrays must stay the same length.
     * Adding a question without its answer would throw ArrayIndexOutOfBoundsException when that
     * group is expanded.
     */
    private BaseExpandableListAdapter mExpandableListAdapter = new BaseExpandableListAdapter() {

        private String[] mGroupData = new String[]{
                "1.为什么使用我司APP？",
                "2.为什么要收取服务费？",
                "3.为什么代办违章需要1-7个工作日？",
                "4.为什么违章处理后依然显示？",
                "5.为什么要在线缴费安全吗？",
                "6.为什么有些城市无法查询和办理？",
                "7.办理了退款什么时候可以到账？",
                "8.为什么输入车牌，车架号和发动机号，信息安全吗？",
        };
        private String[] mChildData = new String[]{
                "线下办理违章，费时、费力、费油；我司APP帮您代缴违章，让您足不出户随时随地处理违章，操作简单，安全方便。",
                "在平台上查询的违章单，都是线下由专人帮您代缴罚款，我们按违章的数量和类别，每笔根据不同地区的差异定价。",
                "正常订单支付完成后，办理时间是3-5个工作日，个别地区根据当地交警的违章数据库的效率和地方政策决定，时间会在5-7个工作日完成。",
                "由于各个地区车管所数据库的更新效率不一致，导致公示系统的数据未能及时更新，一般需要多等待1-2日。",
                "我司APP在线缴费系统是与银联中心直接合作支付平台，数据安全可靠。",
                "由于各个地区车管所和交警部门等政策差异化，导致违章数据无法对外开放。",
                "订单退款一般会按照您缴费的方式进行退款，但个别情况由于支付平台的风险评估，可能导致退款需要一定时间，请放心，我们的客服人员会直接与您对接，尽快给您办理退款。",
                "根据各个地区的车管所要求需要输入正确的相关车牌，车架和发动机号，才能查询到正确的违章信息，否则反馈无效，车辆信息由车管所临时核对，数据无外流，信息安全。"
        };


        @Override
        public int getGroupCount() {
            // The null check only matters if the array is reassigned; with the literal above this
            // returns 8.
            return mGroupData == null ? 0 : mGroupData.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every question has exactly one answer row, which is why getChild and getChildView
            // ignore childPosition.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupData[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildData[groupPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Builds the id by joining the two positions as decimal text. With one child per
            // group, childPosition is always 0, so group 3 gives "30" and id 30.
            return Long.valueOf("" + groupPosition + childPosition);

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        class GroupViewHolder {
            TextView title;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder mGroupViewHolder;
            // A null convertView means there is no recycled row, so a new one is inflated and its
            // TextView lookup is cached in a holder stored as the view's tag. A recycled row
            // reuses that holder and skips findViewById.
            if (convertView == null) {
                mGroupViewHolder = new GroupViewHolder();
                convertView = View.inflate(QuestionActivity.this, R.layout.item_question_group, null);
                mGroupViewHolder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(mGroupViewHolder);
            } else {
                mGroupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            mGroupViewHolder.title.setText(mGroupData[groupPosition]);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder mChildViewHolder;
            if (convertView == null) {
                mChildViewHolder = new ChildViewHolder();
                convertView = View.inflate(QuestionActivity.this, R.layout.item_question_child, null);
                mChildViewHolder.content = (TextView) convertView.findViewById(R.id.content);

                convertView.setTag(mChildViewHolder);
            } else {
                mChildViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // The answer is picked by group position, not child position, because each group has a
            // single child.
            mChildViewHolder.content.setText(mChildData[groupPosition]);
            return convertView;
        }

        class ChildViewHolder {
            TextView content;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    };

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_question;
    }

    @Override
    protected void initView() {
        // Shows the left title view, which onClick uses to finish the screen.
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("常见问题");

        question_list.setAdapter(mExpandableListAdapter);
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }

}
