/*
 * Shows the user's wallet balance fetched from the server, refreshes the shared logged-in User
 * with the returned fields and saves it. The withdraw button opens WithdrawalActivity for a result
 * only when the user is real-name verified (is_rea 1) and the balance is at least 100. On success,
 * the returned amount is subtracted locally. The money field links the fetch, the button check and
 * the result handler.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.GetUserInfo;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Locale;

/**
 * @Description 钱包界面
 */
public class WalletActivity extends BaseActivity {

	@BindView(R.id.tv_title_left)
	TextView tvTitleLeft;
	@BindView(R.id.tv_title_center)
	TextView tvTitleCenter;
	@BindView(R.id.iv_wallet)
	ImageView ivWallet;
	@BindView(R.id.tv_title_right)
	TextView tvTitleRight;
	@BindView(R.id.tv_money_count)
	TextView tvMoneyCount;
	@BindView(R.id.btn_get_real_money)
	TextView btnGetRealMoney;
	/**
	 * Balance as text; it stays "0.00" until a response with count above 0 arrives.
	 */
	private String money = "0.00";

	/**
	 * Request code for the withdrawal screen; TAKE_MONEY_INFO is the key both for sending the
	 * balance as a string and for reading back the withdrawn amount as a double.
	 */
	public static final int TAKE_MONEY = 0x20;
	public static final String TAKE_MONEY_INFO = "MONEY";

	@Override
	protected int setLayoutRes() {
		return R.layout.activity_wallet;
	}

	@Override
	protected void initView() {
		tvTitleLeft.setVisibility(View.VISIBLE);
		tvTitleCenter.setText("钱包");
		tvTitleRight.setText("提现记录");
		tvTitleRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		// Paired with requestFinish in both the success and the error callback.
		this.requestLoading();
		HttpRequest.getUserInfo(User.loginUser.id, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				WalletActivity.this.requestFinish();
				Log.e("getUserInfo: ", response.body());
				GetUserInfo userInfo =
						new Gson().fromJson(response.body(), GetUserInfo.class);
				// A count of 0 leaves the balance, the stored user and the display unchanged, with
				// no message.
				if (userInfo.count > 0){
					GetUserInfo.RowsUser rowsUser = userInfo.rows.get(0);
					money = rowsUser.money;
					// The string balance becomes a float on the shared user, which is then
					// persisted so other screens read the refreshed values.
					User.loginUser.money = Float.valueOf(money);
					User.loginUser.is_rea = rowsUser.is_rea;
					User.loginUser.head_img = rowsUser.head_img;
					User.loginUser.type = rowsUser.type;
					SharedPreferencesUtil.getInstance(WalletActivity.this).saveUser(User.loginUser);
					tvMoneyCount.setText("¥" + money);
				}
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				WalletActivity.this.requestFinish();
				Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnClick({ R.id.tv_title_left, R.id.tv_title_right, R.id.iv_wallet, R.id.btn_get_real_money, R.id.tv_money_count })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			startActivity(new Intent(this, WalletPaymentDetailsActivity.class));
			break;
		case R.id.btn_get_real_money:
			if(User.loginUser.is_rea == 1){
				// For example, "150.00" opens the withdrawal screen, "99.99" shows the under-100
				// toast and an empty string shows the no-balance toast.
				if (money.length() > 0){
					if (Float.valueOf(money) >= 100f){
						startActivityForResult(new Intent(this, WithdrawalActivity.class).putExtra(TAKE_MONEY_INFO, money), TAKE_MONEY);
					}else{
						Toast.makeText(getApplicationContext(), "余额不足100元", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "无可提现的余额", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "您还没有实名认证", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_MONEY && resultCode == RESULT_OK){
			// Subtracts the withdrawn amount locally instead of fetching again, kept to two decimals,
			// e.g. 150.0 − 100.0 gives "50.00".
			money = String.format(Locale.US, "%.2f", Double.valueOf(money) - data.getDoubleExtra(TAKE_MONEY_INFO, 0));
			// If the extra is missing, 0 is subtracted, so the balance stays the same but is
			// reformatted; the user is then updated and saved just as after a fetch.
			User.loginUser.money = Float.valueOf(money);
			SharedPreferencesUtil.getInstance(this).saveUser(User.loginUser);
			tvMoneyCount.setText("¥" + money);
		}
	}
}
