/*
 * Fetches the user's vouchers from the server into a pull-to-refresh list, with the status extra
 * choosing the list: 0 for usable ones, a positive value for used or expired ones, shown greyed
 * with their use time. When the caller passes a VOUCHER amount, tapping a row returns that
 * voucher's quota and id as the result, but only if the amount reaches the voucher's rule.
 * initData stores the parsed response in the voucher field, and the click handler indexes into it.
 * The footer button opens another instance of this screen with status 1.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.response.Voucher;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

public class VoucherActivity extends BaseActivity {

	@BindView(R.id.tv_title_left)
	TextView tvTitleLeft;
	@BindView(R.id.tv_title_center)
	TextView tvTitleCenter;
	@BindView(R.id.mListView)
	ListView mListView;
	@BindView(R.id.m_ptr_frame)
	PtrFrameLayout mPtrFrameLayout;

	/**
	 * Last parsed response; it is assigned in the same step that installs the adapter, so rows
	 * exist to tap only once it is set.
	 */
	private Voucher voucher;
	/**
	 * Sent to the server with each request; any value above 0 also hides extra footer children,
	 * greys the rows and shows the use time instead of the validity range.
	 */
	private int status;

	@Override
	protected int setLayoutRes() {
		return R.layout.activity_voucher;
	}

	@Override
	protected void initView() {
		status = getIntent().getIntExtra("status", 0);
		// Colours the title view's grandparent container light grey.
		ViewGroup vg = (ViewGroup) tvTitleLeft.getParent().getParent();
		vg.setBackgroundColor(0xFFEEEEEE);
		tvTitleLeft.setVisibility(View.VISIBLE);
		ViewGroup cg = (ViewGroup) View.inflate(this, R.layout.layout_footer_voucher, null);
		cg.findViewById(R.id.btn_voucher_timeout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a new instance on top instead of reloading this one, so back returns to
				// the current list.
				VoucherActivity.this.startActivity(new Intent(VoucherActivity.this, VoucherActivity.class).putExtra("status", 1));
			}
		});
		if (status > 0) {
			tvTitleCenter.setText("已使用/过期券");
			//隐藏“过期券”按钮
			for (int i = 0; i < cg.getChildCount(); i++) {
				// Only the footer's first child stays visible in this mode; every later child is
				// hidden.
				if (i > 0) {
					cg.getChildAt(i).setVisibility(View.GONE);
				}
			}
		} else {
			tvTitleCenter.setText("抵用券");
		}
		mListView.addFooterView(cg);
		this.selectListener();
		this.initPtrFrameLayout();
	}

	private void selectListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("onItemClick: ", position + " | " + id);
				// Rows from the ListView's footer wrapper report id -1, so this skips the footer;
				// id, not position, is then used as the index into voucher.rows.
				if (id >= 0) {
					// Selection only works when the caller passed an order amount; otherwise
					// tapping a row does nothing.
					String consumption = getIntent().getStringExtra("VOUCHER");
					if (consumption != null) {
						Voucher.RowsUser rowsUser = voucher.rows.get((int) id);
						// Float.valueOf throws on a non-numeric amount. An amount of "80" against
						// rule 100 shows the toast, while "100" passes because an equal amount is
						// allowed.
						if (Float.valueOf(consumption) < rowsUser.rule) {
							Toast.makeText(getApplicationContext(), "满" + rowsUser.rule + "可用", Toast.LENGTH_SHORT).show();
						} else {
							// Returns the caller's own intent with quota and id added, so its
							// original extras come back as well.
							setResult(RESULT_OK, getIntent().putExtra("VOUCHER", rowsUser.quota).putExtra("VOUCHER_ID", rowsUser.id));
							finish();
						}
					}
				}
			}
		});
	}

	private void initPtrFrameLayout() {
		PtrClassicDefaultHeader ptrClassicDefaultHeader = new PtrClassicDefaultHeader(this);
		this.mPtrFrameLayout.setHeaderView(ptrClassicDefaultHeader);
		this.mPtrFrameLayout.addPtrUIHandler(ptrClassicDefaultHeader);
		this.mPtrFrameLayout.setPtrHandler(new PtrHandler2() {
			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
				return PtrDefaultHandler2.checkContentCanBePulledUp(frame, mListView, footer);
			}

			// Pull-up is accepted but loads nothing; rows come only from initData.
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Both pull checks test mListView rather than the content view passed in.
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame, mListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-down refresh just repeats the full request.
				initData();
			}
		});
	}

	@Override
	protected void initData() {
		HttpRequest.getVoucher(User.loginUser.id, status, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// Completing the refresh before parsing retracts the header even if parsing then
				// fails.
				mPtrFrameLayout.refreshComplete();
				Log.e("getVoucher: ", response.body());
				try {
					voucher = new Gson().fromJson(response.body(), Voucher.class);
					// Each response installs a fresh adapter, replacing the list instead of
					// appending to it.
					mListView.setAdapter(new CommonAdapter<Voucher.RowsUser>(VoucherActivity.this, voucher.rows,
							R.layout.item_voucher_listview) {
						@Override
						public void convert(ViewHolder holder, Voucher.RowsUser rowsUser, int position) {
							TextView textView = holder.getView(R.id.name);
							// For example, quota 10 is shown as "10元" with "抵用券" on a second line.
							textView.setText(rowsUser.quota + "元\n抵用券");
							textView = holder.getView(R.id.title);
							textView.setText(rowsUser.title);
							textView = holder.getView(R.id.detail);
							textView.setText(rowsUser.detail);
							TextView time = holder.getView(R.id.time);
							if (status > 0) {
								int color = 0xFFBABABA;
								textView = holder.getView(R.id.name);
								textView.setTextColor(color);
								textView = holder.getView(R.id.title);
								textView.setTextColor(color);
								textView = holder.getView(R.id.detail);
								textView.setTextColor(color);

								// This reuses the same time view that is held in the time
								// variable, so its colour matches the other greyed fields.
								textView = holder.getView(R.id.time);
								textView.setTextColor(color);

								time.setText("使用时间：" + rowsUser.use_time);
							} else {
								time.setText("有效时间：" + rowsUser.time + " — " + rowsUser.invalid);
							}
						}
					});
				} catch (Exception e) {
					// Any exception while parsing or building the adapter ends up as this one
					// generic toast.
					Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				mPtrFrameLayout.refreshComplete();
				Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnClick({ R.id.tv_title_left, R.id.tv_title_center, R.id.help })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.help:
			startActivity(new Intent(this, BrowseActivity.class).putExtra("url", "http://app.example:85/ticket_helper.html"));
			break;
		default:
			break;
		}
	}
}
