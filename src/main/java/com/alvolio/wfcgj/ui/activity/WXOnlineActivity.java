/*
 * Shows a bundled customer-service QR image below the title bar, and the right-hand title button
 * saves that image to the gallery. The save runs on a background thread and reports success or
 * failure with a toast on the UI thread.
 */
package com.alvolio.wfcgj.ui.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.utils.ImageCodeEncodingUtils;

/**
 * @Description 微信在线客服
 */
public class WXOnlineActivity extends BaseActivity {

	@BindView(R.id.tv_title_left)
	TextView tvTitleLeft;
	@BindView(R.id.tv_title_center)
	TextView tvTitleCenter;
	@BindView(R.id.tv_title_right)
	TextView tvTitleRight;
	
	@Override
	protected int setLayoutRes() {
		return R.layout.activity_base;
	}

	@Override
	protected void initView() {
		tvTitleCenter.setText("在线客服");
		tvTitleRight.setText("保存");
		tvTitleLeft.setVisibility(View.VISIBLE);
		tvTitleRight.setVisibility(View.VISIBLE);
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.mipmap.img_wx_service);
		iv.setLayoutParams(lp);
		// The image is appended to the title view's grandparent container and sized to fill it.
		ViewGroup vg = (ViewGroup) tvTitleCenter.getParent().getParent();
		vg.addView(iv);
	}

	@OnClick({ R.id.tv_title_left, R.id.tv_title_right })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			this.saveBitmap();
			break;
		default:
			break;
		}
	}

	private void saveBitmap(){
		new Thread() {
			@Override
			public void run() {
				// The resource is decoded again instead of read back from the ImageView. Decoding
				// and saving stay off the main thread, and the result boolean is final so the
				// UI-thread runnable can read it for the toast.
				final boolean result = ImageCodeEncodingUtils.saveBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.img_wx_service), WXOnlineActivity.this);
				WXOnlineActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result){
							Toast.makeText(getApplicationContext(), "客服二维码成功保存到相册", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "客服二维码保存失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

}
