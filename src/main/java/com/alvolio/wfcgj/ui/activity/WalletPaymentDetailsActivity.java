/*
 * Shows the logged-in user's withdrawal records in a list. initView attaches an adapter that
 * starts with no data to the ListView. initData then asks HttpRequest for records of
 * User.loginUser.id and parses the JSON reply with Gson into WithdrawalInfo. It either hands that
 * reply's rows to the adapter or shows the empty-tips view. The adapter's convert fills one row
 * from each WithdrawalInfo.RowsUser entry, picking the status text and whether the feedback rows
 * show from its status.
 */
package com.alvolio.wfcgj.ui.activity;

import android.text.Html;
import android.util.Log;
import android.view.View;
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
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.response.WithdrawalInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class WalletPaymentDetailsActivity extends BaseActivity {
    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;

    @BindView(R.id.tv_empty_tips)
    TextView tv_empty_tips;
    @BindView(R.id.list_wallet)
    ListView listWallet;
    /**
     * The adapter is built at field initialization with a null list, so the list shows nothing
     * until initData's callback calls setData.
     */
    private CommonAdapter<WithdrawalInfo.RowsUser> mListAdapter = new CommonAdapter<WithdrawalInfo.RowsUser>(this, null, R.layout.item_wallet_listview) {

        @Override
        public void convert(ViewHolder holder, WithdrawalInfo.RowsUser item, int position) {
            ((TextView) holder.getView(R.id.tv_money_title)).setText("开户姓名："+item.bank_user);//开户姓名
            ((TextView) holder.getView(R.id.tv_bank_number)).setText("银行账号："+item.bank_number);//银行账号
            ((TextView) holder.getView(R.id.tv_summit_time)).setText("提交时间："+item.time);//提交时间

            ((TextView) holder.getView(R.id.tv_money_count)).setText(Html.fromHtml("<font color=\"#ff552e\">"+item.money+"</font>"+"元"));//提现金额

            TextView tv_feedback = holder.getView(R.id.tv_feedback);
            TextView tv_deal_time = holder.getView(R.id.tv_deal_time);


            // Status -1 and 1 show the feedback and handling-time rows and 0 hides them; any other
            // value leaves them and the status text unset.
            switch (item.status) {
                // Failure case: sets the status text, fills the feedback message and handling time
                // from service_msg and service_time, and shows both rows.
                case -1:
                    ((TextView) holder.getView(R.id.tv_deal_status)).setText("提现状态：处理失败");//提现状态

                    tv_feedback.setText("处理反馈："+item.service_msg);//处理反馈
                    tv_deal_time.setText("处理时间："+item.service_time);//处理时间
                    tv_feedback.setVisibility(View.VISIBLE);
                    tv_deal_time.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    ((TextView) holder.getView(R.id.tv_deal_status)).setText("提现状态：处理中");//提现状态
                    tv_feedback.setVisibility(View.GONE);
                    tv_deal_time.setVisibility(View.GONE);
                    break;
                // Success case: shows the same two rows as the failure case, with the success
                // status text.
                case 1:
                    tv_feedback.setText("处理反馈："+item.service_msg);//处理反馈
                    tv_deal_time.setText("处理时间："+item.service_time);//处理时间
                    tv_feedback.setVisibility(View.VISIBLE);
                    tv_deal_time.setVisibility(View.VISIBLE);

                    ((TextView) holder.getView(R.id.tv_deal_status)).setText("提现状态：处理成功");//提现状态
                    break;

            }
        }
    };

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_wallet_payment_details;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("提现记录");
        listWallet.setAdapter(mListAdapter);
    }

    @Override
    protected void initData() {
        // The fixed arguments 1 and 20 are the same on every call, and this is the only request
        // the screen makes.
        HttpRequest.getOrderMoneyMsg(1,20, User.loginUser.id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("getOrderMoneyMsg: ", response.body());
                WithdrawalInfo withdrawals = new Gson().fromJson(response.body(), WithdrawalInfo.class);

                // The server's count, not the length of rows, decides the branch. With count 0 the
                // adapter keeps whatever it held and only the empty tips appear.
                if (withdrawals.count > 0) {
                    tv_empty_tips.setVisibility(View.GONE);
            mListAdapter.setData(withdrawals.rows);
            mListAdapter.notifyDataSetChanged();
                } else {
                    tv_empty_tips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                // The left title view closes the screen, and the center title has no action.
                finish();
                break;
            case R.id.tv_title_center:
                break;
        }
    }


}
