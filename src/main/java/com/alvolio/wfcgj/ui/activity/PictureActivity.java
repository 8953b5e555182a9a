/*
 * Reads a vehicle licence photo, either captured from the ICamera preview or picked from the album
 * and cropped, and registers the car from the recognised fields. Both routes end in
 * requestOcrVehicle, which base64-encodes the bitmap and posts it for recognition. When owner,
 * vehicle type, plate, VIN and engine number all come back non-empty, it calls addCar with the
 * same image and the logged-in user's id. A successful addCar sets MyApplication.updateCarData,
 * increments HomeFragment.currentPosition and closes the screen. The capture button stays disabled
 * from takePic until the recognition request answers.
 */
package com.alvolio.wfcgj.ui.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.MyApplication;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.AliRequest;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.fragment.HomeFragment;
import com.alvolio.wfcgj.ui.view.ICamera;
import com.alvolio.wfcgj.utils.EncryptUtil;
import com.alvolio.wfcgj.utils.FileUtil;
import com.alvolio.wfcgj.utils.PhotoUtils;
import com.alvolio.wfcgj.utils.UIHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 行驶证照片识别
 */

public class PictureActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.m_btn)
    TextView mBtn;
    @BindView(R.id.m_preview)
    ICamera mCamera;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_picture;
    }

    @Override
    protected void initView() {
        statusBar();
        ((ViewGroup) tvTitleCenter.getParent()).setBackgroundColor(0xff2b2e33);
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("行驶证识别");
        UIHelper.addDrawable(tvTitleRight, R.mipmap.ic_ablum_3x, 0, 16);
        tvTitleRight.setVisibility(View.VISIBLE);
    }

    private void statusBar() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(0xff2b2e33);
    }

    @OnClick({R.id.image, R.id.m_btn, R.id.tv_title_right, R.id.tv_title_left, R.id.tv_title_center})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image:
                // Tapping the preview only triggers autofocus; the callback ignores the outcome.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
                break;
            case R.id.m_btn:
                setViewAnimator(mBtn);
                takePic();
                break;
            case R.id.tv_title_right:
                //识别系统相册
                PhotoUtils.selectImageFromAlbum(this);
                break;
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 拍照
     */
    private void takePic() {
        // Disabled until requestOcrVehicle's callback re-enables it, so repeated taps cannot start
        // overlapping captures.
        mBtn.setEnabled(false);
        mCamera.takePicture(null, null, jpeg);
    }

    /**
     * 动画
     */
    private void setViewAnimator(View view) {
        // Below Lollipop the tap has no animation. Otherwise a circle centred on the view shrinks
        // from half to a quarter of its width in 100 ms, e.g. a 200-pixel-wide button goes from
        // radius 100 to 50.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int centerX = view.getWidth() / 2;
            int centerY = view.getHeight() / 2;
            int startRadius = view.getWidth() / 2;
            int endRadius = view.getWidth() / 4;
            Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(100);
            animator.start();
        }
    }

    /**
     * 申请 识别行驶证
     */
    private void requestOcrVehicle(Bitmap bitmap) {
        Toast.makeText(getApplicationContext(), "正在识别。。。", Toast.LENGTH_SHORT).show();
        // The same encoded string is reused for addCar, so the stored image is the one that was
        // recognised.
        String imgBase64 = EncryptUtil.bitmap2Base64String(bitmap);
        HttpRequest.requestOcrVehicle(imgBase64, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Re-enabled on any reply, before parsing, so a failed parse still leaves capture
                // available.
                mBtn.setEnabled(true);
                Log.e("requestOcrVehicle", response.body());
                // Missing outputs, an empty list or absent data all throw inside this try and end
                // in the "识别失败" toast.
                try {
                    AliRequest result = new Gson().fromJson(response.body(), AliRequest.class);
                    AliRequest.OutputsUser outputsUser = result.outputs.get(0);
                    String owner = outputsUser.outputValue.getDataValue().owner;
                    String vehicle_type = outputsUser.outputValue.getDataValue().vehicle_type;
                    String plate_num = outputsUser.outputValue.getDataValue().plate_num;
                    String vin = outputsUser.outputValue.getDataValue().vin;
                    String engine_num = outputsUser.outputValue.getDataValue().engine_num;

                    if (!TextUtils.isEmpty(owner)
                            && !TextUtils.isEmpty(vehicle_type)
                            && !TextUtils.isEmpty(plate_num)
                            && !TextUtils.isEmpty(vin)
                            && !TextUtils.isEmpty(engine_num)) {

                        // Reads the id from User.loginUser, so a user must be logged in when
                        // recognition succeeds.
                        HttpRequest.addCar(plate_num, vin, engine_num, vehicle_type, owner, imgBase64, User.loginUser.id, new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Log.e("addCar", response.body());
                                Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                // Both statics change only after the server reports success;
                                // otherwise the user stays on this screen with the server's
                                // message shown.
                                if (msg.success()) {
                                    MyApplication.updateCarData = true;
                                    HomeFragment.currentPosition += 1;
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                Toast.makeText(getApplicationContext(),
                                        "网络请求失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // A single empty field rejects the whole result, and nothing is sent to
                        // addCar.
                        Toast.makeText(getApplicationContext(), "识别不全，请重新识别", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "识别失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getApplicationContext(), "识别出错", Toast.LENGTH_SHORT).show();
                mBtn.setEnabled(true);
            }
        });

    }

    /**
     * Builds "IMG_" followed by the date and the time to the second, plus ".jpg", using the
     * default locale.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return (dateFormat.format(date)) + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoUtils.CODE_GALLERY_REQUEST://选择本地照片
                if (resultCode == RESULT_OK) {
                    // Passes -1 for both crop dimensions; the cropped file's location is read back
                    // from PhotoUtils.imgUri when CODE_CROP_REQUEST returns.
                    PhotoUtils.cropImg(data.getData(), this, -1, -1);
                }
                break;
            case PhotoUtils.CODE_CROP_REQUEST://裁剪返回结果
                if (resultCode == RESULT_OK) {
                    // The crop output is scaled first and that file is decoded. The album path
                    // never disabled the capture button, so re-enabling it later changes nothing.
                    File scaledPic = FileUtil.scal(PhotoUtils.imgUri);
                    Bitmap bitmap = BitmapFactory.decodeFile(scaledPic.getPath());
                    requestOcrVehicle(bitmap);
                }
                break;
        }

    }

    private ICamera.PictureCallback jpeg = new ICamera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Decodes the JPEG bytes, rotates them 90 degrees with filtering into a new bitmap,
            // and recycles the unrotated bitmap only after requestOcrVehicle has encoded the
            // rotated copy.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix m = new Matrix();
            m.setRotate(90);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            requestOcrVehicle(rotated);
            bitmap.recycle();
        }
    };

}
