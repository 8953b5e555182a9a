/*
 * Lets the user pick or shoot a photo of a document, crop it, preview it, and then send it
 * Base64-encoded with the incoming order parameters to PayActivity. Tapping the preview opens a
 * popup whose buttons start album selection or the camera through PhotoUtils. onActivityResult
 * sends both kinds of result into the crop step, and only a successful crop fills the preview and
 * the bitmap field. The confirm button reads that field, so it can only go on after a crop has
 * finished.
 */
package com.alvolio.wfcgj.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.ui.dialog.PopupWindowDialog;
import com.alvolio.wfcgj.utils.EncryptUtil;
import com.alvolio.wfcgj.utils.FileUtil;
import com.alvolio.wfcgj.utils.PhotoUtils;

import java.io.File;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * @Description 行驶证（回传）界面
 */
public class UpLoadActivity extends BaseActivity {

	@BindView(R.id.tv_title_left)
	TextView tvTitleLeft;
	@BindView(R.id.tv_title_center)
	TextView tvTitleCenter;
	@BindView(R.id.iv_before)
	ImageView iv_before;
	@BindView(R.id.btn_sure)
	Button btn_sure;
	@BindView(R.id.tips)
	TextView tips;
	@BindView(R.id.tips1)
	TextView tips1;

	/**
	 * Decoded cropped image; it stays null until a crop succeeds, and the confirm button refuses
	 * to go on while it is null.
	 */
	private Bitmap bitmap;

	@Override
	protected int setLayoutRes() {
		return R.layout.activity_upload;
	}

	@Override
	protected void initView() {
		tvTitleLeft.setVisibility(View.VISIBLE);
		tvTitleCenter.setText("行驶证上传");
		String str = "上传图片资料为当地交管局违章办理所需资料，我们将对您的信息严格保密！";
		Spanned mSpanned = Html
				.fromHtml("行驶证要求：请上传<font color=\"#ff552e\">完整、清晰、无反光、背景简单易识别</font>的证件资料，以免耽误您的处理实效！");
		tips.setText(str);
		tips1.setText(mSpanned);
		// Fills the preview slot with a sample image using the same rounded-corner (radius 30,
		// margin 0) and translucent dark filter transformations later applied to the user's crop,
		// so both look alike.
		Glide.with(this).load(R.mipmap.img_sample_3x)
				.bitmapTransform(
						new RoundedCornersTransformation(this, 30, 0, RoundedCornersTransformation.CornerType.ALL),
						new ColorFilterTransformation(this, 0x1E000000)).crossFade().into(iv_before);
	}

	@OnClick({ R.id.btn_sure, R.id.iv_before, R.id.tv_title_left })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title_left:
			finish();
			break;
		case R.id.btn_sure:
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(), "未选择图片", Toast.LENGTH_SHORT).show();
				break;
			}
			String imgBase64 = EncryptUtil.bitmap2Base64String(bitmap);
			String[] param = getIntent().getStringArrayExtra("orderParam");
			// Without an orderParam extra the tap does nothing: no navigation and no message.
			if (param != null) {
				// The whole order array is forwarded, and money is read from index 14, so the
				// array needs at least 15 entries or this throws ArrayIndexOutOfBoundsException.
				startActivity(new Intent(this, PayActivity.class).putExtra("orderParam", param).putExtra("subject",
						"违章订单提交").putExtra("money", param[14]).putExtra("file", imgBase64).putExtra("pay_type", 1));
				// Finishing here means pressing back on the payment screen does not return to this
				// one.
				finish();
			}
			break;
		case R.id.iv_before:
			// The popup is anchored to the confirm button, not to the tapped preview image.
			showPopupWindowDialog(btn_sure);
			break;
		default:
			break;
		}
	}

	private void showPopupWindowDialog(View v) {
		new PopupWindowDialog(this) {
			@Override
			public View getPopupWindowContentView() {
				// Every child of the inflated layout gets the same listener, which then branches
				// on the clicked view's id.
				ViewGroup cg = (ViewGroup) View.inflate(UpLoadActivity.this, R.layout.layout_popup_dialog, null);
				for (int i = 0; i < cg.getChildCount(); i++) {
					cg.getChildAt(i).setOnClickListener(mOnClickListener);
				}
				return cg;
			}

			private View.OnClickListener mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_select:
						PhotoUtils.selectImageFromAlbum(UpLoadActivity.this);
						break;
					case R.id.btn_capture:
						PhotoUtils.openCamera(UpLoadActivity.this);
						break;
					}
					// Dismisses after any child is tapped, including children that are neither of
					// the two buttons.
					dismiss();
				}
			};
		}.showMinMenu(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// picked from album
		case PhotoUtils.CODE_GALLERY_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				// Album and camera results both pass through cropImg, so the preview and bitmap
				// only change once a crop result returns.
				PhotoUtils.cropImg(uri, this, -1, -1);
			}
			break;
		// taken with camera
		case PhotoUtils.CODE_CAMERA_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// The camera result is read from the static PhotoUtils.photoUri rather than from
				// the returned intent.
				PhotoUtils.cropImg(PhotoUtils.photoUri, this, -1, -1);
			}
			break;
		// cropped
		case PhotoUtils.CODE_CROP_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// The scaled file feeds both the Glide preview, which loads asynchronously, and
				// the synchronous decode into bitmap below.
				File file = FileUtil.scal(PhotoUtils.imgUri);
				Glide.with(this).load(file)
						.bitmapTransform(
								new RoundedCornersTransformation(this, 30, 0,
										RoundedCornersTransformation.CornerType.ALL),
								new ColorFilterTransformation(this, 0x1E000000))
						.crossFade().into(iv_before);
				// BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves
				// bitmap null so confirm shows the no-image toast.
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			break;
		}
	}
}
