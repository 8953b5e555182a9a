/*
 * Collects three photos for real-name verification and uploads them together. initView fills the
 * three image slots with sample pictures. Tapping a slot's tip text records which slot is being
 * filled in imageType and opens a capture-or-album popup. A camera or album result is sent on to
 * cropping, and the crop result is scaled to a file, shown in the slot named by imageType and
 * decoded into that slot's bitmap field. The confirm button uploads only when all three bitmaps
 * exist, and on success it updates and saves the logged-in user.
 */
package com.alvolio.wfcgj.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.dialog.PopupWindowDialog;
import com.alvolio.wfcgj.utils.EncryptUtil;
import com.alvolio.wfcgj.utils.FileUtil;
import com.alvolio.wfcgj.utils.PhotoUtils;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;
import com.lzy.okgo.model.Response;

import java.io.File;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 上传认证图片界面
 */

public class RealNameUpLoadImageActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.iv_card_with_man)
    ImageView ivCardWithMan;
    @BindView(R.id.tv_card_with_man_tips)
    TextView tvCardWithManTips;
    @BindView(R.id.iv_card_before)
    ImageView ivCardBefore;
    @BindView(R.id.tv_card_before_tips)
    TextView tvCardBeforeTips;
    @BindView(R.id.iv_card_back)
    ImageView ivCardBack;
    @BindView(R.id.tv_card_back_tips)
    TextView tvCardBackTips;
    @BindView(R.id.btn_sure)
    Button btnSure;

    /**
     * Slot being filled: 0 for ivCardWithMan, 1 for ivCardBefore, 2 for ivCardBack. It is set in
     * onClick before the picker opens and read when the crop finishes, so it must not change
     * between those two steps.
     */
    private int imageType;
    /**
     * Decoded crops for each slot. They stay null until that slot's crop succeeds, and the confirm
     * button refuses to upload while any of them is null.
     */
    private Bitmap cardWithManBitmap;
    private Bitmap cardBeforeBitmap;
    private Bitmap cardBackBitmap;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_real_name_upload_img;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("实名认证");

        // Each slot starts with a sample image drawn with corner radius 30 and a translucent black
        // overlay whose alpha byte 0x1E is 30 of 255. The same transformations are reused for the
        // user's photos, so samples and photos look alike.
        Glide.with(this)
                .load(R.mipmap.img_samplea_3x)
                .bitmapTransform(new RoundedCornersTransformation(this, 30, 0, RoundedCornersTransformation.CornerType.ALL), new ColorFilterTransformation(this, 0x1E000000))
                .crossFade()
                .into(ivCardWithMan);
        Glide.with(this)
                .load(R.mipmap.img_sampleb_3x)
                .bitmapTransform(new RoundedCornersTransformation(this, 30, 0, RoundedCornersTransformation.CornerType.ALL), new ColorFilterTransformation(this, 0x1E000000))
                .crossFade()
                .into(ivCardBefore);
        Glide.with(this)
                .load(R.mipmap.img_samplec_3x)
                .bitmapTransform(new RoundedCornersTransformation(this, 30, 0, RoundedCornersTransformation.CornerType.ALL), new ColorFilterTransformation(this, 0x1E000000))
                .crossFade()
                .into(ivCardBack);
    }

    @OnClick({R.id.tv_title_left, R.id.btn_sure, R.id.tv_card_with_man_tips, R.id.tv_card_before_tips, R.id.tv_card_back_tips})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                //上传图片
                if (cardWithManBitmap == null || cardBeforeBitmap == null || cardBackBitmap == null) {
                    Toast.makeText(getApplicationContext(), "未选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }

                requestLoading();
                // Each bitmap is Base64-encoded, and the three strings are sent as one value
                // joined by "|" in the order with-man, before, back, so a payload looks like
                // A|B|C.
                String cardWithMan = EncryptUtil.bitmap2Base64String(cardWithManBitmap);
                String cardBefore = EncryptUtil.bitmap2Base64String(cardBeforeBitmap);
                String cardBack = EncryptUtil.bitmap2Base64String(cardBackBitmap);
                HttpRequest.userRealInfo(cardWithMan + "|" + cardBefore + "|" + cardBack, User.loginUser.id + "", new LoadingCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // requestFinish runs first, so the loading state ends whether or not the
                        // server reports success; the server's message is toasted in both cases.
                        requestFinish();

                        Msg msg = new Gson().fromJson(response.body(), Msg.class);
                        Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();

                        //实名认证表示成功
                        if (msg.success()) {
                            //保存信息
                            User.loginUser.is_rea = 2;
                            SharedPreferencesUtil.getInstance(getApplicationContext()).saveUser(User.loginUser);
                        }
                    }
                });
                break;
            case R.id.tv_card_with_man_tips:
                // Each tip text sets its slot index before the popup opens. The popup is anchored
                // to the grandparent of the title text view.
                imageType = 0;
                showPopupWindowDialog((ViewGroup) tvTitleCenter.getParent().getParent());
                break;
            case R.id.tv_card_before_tips:
                imageType = 1;
                showPopupWindowDialog((ViewGroup) tvTitleCenter.getParent().getParent());
                break;
            case R.id.tv_card_back_tips:
                imageType = 2;
                showPopupWindowDialog((ViewGroup) tvTitleCenter.getParent().getParent());
                break;
            case R.id.tv_title_left:
                finish();
                break;
        }
    }

    private void showPopupWindowDialog(View v) {
        new PopupWindowDialog(this) {
            @Override
            public View getPopupWindowContentView() {
                ViewGroup layout = (ViewGroup) View.inflate(RealNameUpLoadImageActivity.this, R.layout.layout_popup_dialog, null);
                // The listener is attached to every child of the popup layout, so tapping any of
                // them dismisses the popup; only btn_capture and btn_select start a picker.
                for (int i = 0; i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).setOnClickListener(mOnClickListener);
                }
                return layout;
            }

            private View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_capture:
                            PhotoUtils.openCamera(RealNameUpLoadImageActivity.this);
                            break;
                        case R.id.btn_select:
                            PhotoUtils.selectImageFromAlbum(RealNameUpLoadImageActivity.this);
                            break;
                    }
                    dismiss();
                }
            };
        }.position(3).showMinMenu(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoUtils.CODE_CAMERA_REQUEST://拍照
                if (resultCode == Activity.RESULT_OK) {
                    // Camera and album results are both routed to cropping: the camera one from
                    // the Uri held in PhotoUtils.photoUri, the album one from the returned intent.
                    // The slot is filled only once the crop result arrives.
                    PhotoUtils.cropImg(PhotoUtils.photoUri, this, -1, -1);
                }
                break;
            case PhotoUtils.CODE_GALLERY_REQUEST://从相册选择
                if (resultCode == Activity.RESULT_OK) {
                    PhotoUtils.cropImg(data.getData(), this, -1, -1);
                }
                break;
            case PhotoUtils.CODE_CROP_REQUEST://裁剪完成
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped image at PhotoUtils.imgUri is passed to FileUtil.scal with a
                    // name ending in the slot index, such as "myLicense1" for ivCardBefore, so
                    // each slot gets its own file. The same file is both displayed and decoded.
                    File myFile = FileUtil.scal(PhotoUtils.imgUri, "myLicense" + imageType);

                    DrawableRequestBuilder<File> loadBuilder = Glide.with(this)
                            .load(myFile)
                            .bitmapTransform(new RoundedCornersTransformation(this, 30, 0, RoundedCornersTransformation.CornerType.ALL), new ColorFilterTransformation(this, 0x1E000000))
                            .crossFade();
                    // An imageType outside 0 to 2 matches no case, so the file is created but no
                    // slot or bitmap changes.
                    switch (imageType) {
                        case 0:
                            loadBuilder.into(ivCardWithMan);
                            cardWithManBitmap = BitmapFactory.decodeFile(myFile.getPath());//设置图片
                            break;
                        case 1:
                            loadBuilder.into(ivCardBefore);
                            cardBeforeBitmap = BitmapFactory.decodeFile(myFile.getPath());//设置图片
                            break;
                        case 2:
                            loadBuilder.into(ivCardBack);
                            cardBackBitmap = BitmapFactory.decodeFile(myFile.getPath());//设置图片
                            break;
                    }
                }

                break;
        }
    }
}
