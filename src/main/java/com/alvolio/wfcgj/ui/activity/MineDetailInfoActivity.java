/*
 * Shows the logged-in user's profile from User.loginUser and lets the user change the password,
 * log out or replace the head image. Tapping the head opens a popup with camera and album choices,
 * and both go through PhotoUtils. Their results return to onActivityResult, which first sends the
 * picked image to cropping. When the crop result arrives, a worker thread compresses the image,
 * copies it to head.jpg in the external cache, previews it and uploads it as Base64. After a
 * successful upload the user info is fetched again, four fields are merged into User.loginUser,
 * and the result is saved.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.alvolio.wfcgj.MyApplication;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.GetUserInfo;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.dialog.PopupWindowDialog;
import com.alvolio.wfcgj.utils.EncryptUtil;
import com.alvolio.wfcgj.utils.FileUtil;
import com.alvolio.wfcgj.utils.PhotoUtils;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MineDetailInfoActivity extends BaseActivity {


    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_psw)
    TextView tvPsw;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_mine_detail;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("个人信息");
        // Precondition: User.loginUser must already be set, since its fields are read here and in
        // initData with no null check.
        tvNick.setText(User.loginUser.name);
        tvPhone.setText(User.loginUser.phone);
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.iv_head, R.id.tv_nick, R.id.tv_phone, R.id.tv_psw, R.id.btn_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.iv_head:
                // The popup is anchored to the view two levels above the title's left button.
                showPopupWindowDialog((ViewGroup) tvTitleLeft.getParent().getParent());
                break;
            case R.id.tv_psw:
                // The password change reuses RegisterActivity in change-password mode; unlike
                // logout, this screen stays open.
                startActivity(new Intent(this, RegisterActivity.class).putExtra(RegisterActivity.TYPE, RegisterActivity.TYPE_CHANGE_PSW));
                break;
            case R.id.btn_logout:
                // Logging out saves a null user and raises updateCarData, so the car list is
                // treated as stale.
                SharedPreferencesUtil.getInstance(getApplicationContext()).saveUser(null);
                MyApplication.updateCarData = true;
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void initData() {
        // Glide is called only when head_img is non-empty, so otherwise the layout's own image
        // stays; a failed load falls back to icon_personal_head.
        if (!TextUtils.isEmpty(User.loginUser.head_img)) {
            Glide.with(this)
                    .load(User.loginUser.head_img)
                    .error(R.drawable.icon_personal_head)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .crossFade()
                    .into(ivHead);
        }
    }

    /**
     * 显示图片选择对话框
     */
    private void showPopupWindowDialog(View view) {
        // The anonymous PopupWindowDialog inflates layout_popup_dialog and gives every direct
        // child the same listener. Capture opens the camera and select opens the album. Any click
        // on a child, including one that matches neither id, dismisses the popup.
        new PopupWindowDialog(this) {
            @Override
            public View getPopupWindowContentView() {
                ViewGroup layout = (ViewGroup) View.inflate(MineDetailInfoActivity.this, R.layout.layout_popup_dialog, null);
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
                            PhotoUtils.openCamera(MineDetailInfoActivity.this);
                            break;
                        case R.id.btn_select:
                            PhotoUtils.selectImageFromAlbum(MineDetailInfoActivity.this);
                            break;
                        default:
                            break;
                    }
                    dismiss();
                }
            };
        }.position(3).showMinMenu(view);
    }

    /**
     * 拍照或是相册 activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results follow a chain: a camera result crops PhotoUtils.photoUri, a gallery result
        // crops the returned data URI, and a crop result starts the upload. Any result other than
        // RESULT_OK ends the chain silently.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoUtils.CODE_CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    PhotoUtils.cropImg(PhotoUtils.photoUri, this, 1, 1);
                }
                break;
            case PhotoUtils.CODE_GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    PhotoUtils.cropImg(data.getData(), this, 1, 1);
                }
                break;
            case PhotoUtils.CODE_CROP_REQUEST:
                if (resultCode == RESULT_OK) {
                    // 直接设置头像
                    requestLoading();
                    // Compressing, copying and decoding are file work, so they run on a new
                    // thread. Only the Glide preview is posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //压缩图片
                            File bitmapFile = FileUtil.scal(PhotoUtils.imgUri);
                            //拷贝到下面位置的文件中
                            final String headPath = new File(getExternalCacheDir(), "head.jpg").getPath();
                            // The copy result is only logged; the preview below loads headPath
                            // whatever it returns.
                            boolean isCopy = FileUtil.copy(bitmapFile.getPath(), headPath);
                            Log.e("onActivityResult: ", "" + isCopy);
                            // The uploaded bitmap is decoded from the compressed file, not from
                            // the head.jpg copy.
                            final Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getPath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(MineDetailInfoActivity.this)
                                            .load(new File(headPath))
                                            .bitmapTransform(new CropCircleTransformation(MineDetailInfoActivity.this))
                                            .crossFade()
                                            .into(ivHead);
                                }
                            });

                            String headBase64 = EncryptUtil.bitmap2Base64String(bitmap);
                            // The upload sends the Base64 image along with the user id and the
                            // current head_img value.
                            HttpRequest.changeHeadImg(headBase64,
                                    User.loginUser.id,
                                    User.loginUser.head_img,
                                    new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            // requestFinish runs as soon as the upload replies,
                                            // and again when the follow-up info request returns.
                                            requestFinish();
                                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                            Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                            // The server's msg is shown whatever the outcome, but
                                            // the profile is fetched again only when msg.success()
                                            // holds.
                                            if (msg.success()) {
                                                //更新用户信息
                                                HttpRequest.getUserInfo(User.loginUser.id, new StringCallback() {
                                                    @Override
                                                    public void onSuccess(Response<String> response) {
                                                        requestFinish();
                                                        Log.e("getUserInfo: ", response.body());
                                                        GetUserInfo userInfo = new Gson().fromJson(response.body(), GetUserInfo.class);
                                                        // Only the first row is used, and only money,
                                                        // is_rea, head_img and type are copied. The other
                                                        // fields of User.loginUser keep their old values.
                                                        if (userInfo.count > 0) {
                                                            GetUserInfo.RowsUser rowsUserInfo = userInfo.rows.get(0);

                                                            User.loginUser.money = Float.valueOf(rowsUserInfo.money);
                                                            User.loginUser.is_rea = rowsUserInfo.is_rea;
                                                            User.loginUser.head_img = rowsUserInfo.head_img;
                                                            User.loginUser.type = rowsUserInfo.type;

                                                            // The merged user is saved so the new head_img
                                                            // persists beyond this in-memory object.
                                                            SharedPreferencesUtil.getInstance(getApplicationContext()).saveUser(User.loginUser);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Response<String> response) {
                                                        super.onError(response);
                                                        requestFinish();
                                                        Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onError(Response<String> response) {
                                            // Network failures on either request end the loading
                                            // state and show the same failure toast.
                                            super.onError(response);
                                            requestFinish();
                                            Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }).start();

                }
                break;
        }
    }
}
