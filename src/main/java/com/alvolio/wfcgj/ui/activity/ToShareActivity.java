/*
 * Fetches a list of share background images, turns each download into a QR code image, and lets
 * the user pick one from a row of thumbnails. The picked image is shown large and can be saved to
 * the gallery from the title bar's menu. initData adds one thumbnail view per row right away, then
 * fills each one when its bitmap arrives, in whatever order the downloads finish. imgBitmaps and
 * selectCacheBitmaps hold full images and thumbnails by row index. images.currentIndex and
 * selectBitmap hold the current choice, which the save and share actions read. The title bar's
 * right button gets its menu icon once the first image has arrived.
 */
package com.alvolio.wfcgj.ui.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.MyShareCodeBgImage;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.dialog.PopupWindowDialog;
import com.alvolio.wfcgj.utils.ImageCodeEncodingUtils;
import com.alvolio.wfcgj.utils.ShareTool;
import com.alvolio.wfcgj.utils.UIHelper;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ToShareActivity extends BaseActivity {

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;
    @BindView(R.id.btn_container)
    LinearLayout btn_container;
    @BindView(R.id.iv_content)
    ImageView ivContent;
    private MyShareCodeBgImage images;
    /**
     * Holds the QR-code images keyed by row index, filled as each download finishes.
     */
    private SparseArray<Bitmap> imgBitmaps;
    /**
     * 按钮缩略图（未加边框）
     */
    private SparseArray<Bitmap> selectCacheBitmaps;

    /**
     * This is the image currently shown large and used by save and share. It stays null until a
     * download succeeds.
     */
    private Bitmap selectBitmap;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_to_share;
    }

    @Override
    protected void initView() {
        // The status bar is tinted the same color as the title bar background set below.
        statusBar();
        ((ViewGroup) tvTitleCenter.getParent()).setBackgroundColor(0xFF2B2E33);

        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("分享推广");
        tvTitleRight.setVisibility(View.VISIBLE);
    }

    private void statusBar() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(0xFF2B2E33);
    }

    @Override
    protected void initData() {
        HttpRequest.getShareImg(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("getShareImg: ", response.body());

                images = new Gson().fromJson(response.body(), MyShareCodeBgImage.class);
                imgBitmaps = new SparseArray<>();
                selectCacheBitmaps = new SparseArray<>();

                // Each thumbnail is 70x100 dp, with 10 dp side margins and 20 dp top and bottom
                // margins. One params object is shared by all buttons.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIHelper.dp2px(ToShareActivity.this, 70), UIHelper.dp2px(ToShareActivity.this, 100));
                lp.setMargins(UIHelper.dp2px(ToShareActivity.this, 10), UIHelper.dp2px(ToShareActivity.this, 20), UIHelper.dp2px(ToShareActivity.this, 10), UIHelper.dp2px(ToShareActivity.this, 20));

                ImageView iv_btn;
                // The loop bound is images.count while rows is read by index, so rows must hold at
                // least count items.
                for (int i = 0; i < images.count; i++) {
                    MyShareCodeBgImage.RowsUser imgItem = images.rows.get(i);
                    iv_btn = new ImageView(ToShareActivity.this);
                    iv_btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Each view is added before its download starts, so child i matches row i
                    // whatever order the callbacks run in.
                    btn_container.addView(iv_btn, lp);
                    final int index = i;
                    HttpRequest.getBitmapFromUrl(imgItem.img_url, new BitmapCallback() {
                        @Override
                        public void onSuccess(Response<Bitmap> response) {
                            imgBitmaps.put(index, ImageCodeEncodingUtils.createMyQRCodeImage(response.body()));

                            // Each finished download shows whichever image currentIndex names.
                            // That can be null while that image is still pending, for example when
                            // image 2 arrives before the selected image 0.
                            selectBitmap = imgBitmaps.get(images.currentIndex);
                            ivContent.setImageBitmap(selectBitmap);

                            ImageView ivBtn = (ImageView) btn_container.getChildAt(index);
                            ivBtn.setTag(index);
                            ivBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tag holds the row index set just above.
                                    images.currentIndex = (int) v.getTag();
                                    selectBitmap = imgBitmaps.get(images.currentIndex);
                                    ivContent.setImageBitmap(selectBitmap);

                                    // All thumbnails are redrawn: the chosen one gets a border and
                                    // the rest use their plain cached thumbnail. A thumbnail whose
                                    // download has not finished gets null.
                                    for (int i = 0; i < btn_container.getChildCount(); i++) {
                                        if (i == images.currentIndex) {
                                            ((ImageView) btn_container.getChildAt(i)).setImageBitmap(ImageCodeEncodingUtils.addBorder(selectCacheBitmaps.get(i)));
                                        } else {
                                            ((ImageView) btn_container.getChildAt(i)).setImageBitmap(selectCacheBitmaps.get(i));
                                        }
                                    }
                                }
                            });

                            // The thumbnail is scaled to the button's current width and height and
                            // cached unbordered, so a border can be added or dropped on later
                            // selection.
                            Bitmap cache = ImageCodeEncodingUtils.decodeBitmap(imgBitmaps.get(index), ivBtn.getWidth(), ivBtn.getHeight());
                            selectCacheBitmaps.put(index, cache);

                            // On load only the first thumbnail is bordered.
                            if (index == 0) {
                                ivBtn.setImageBitmap(ImageCodeEncodingUtils.addBorder(cache));
                            } else {
                                ivBtn.setImageBitmap(cache);
                            }

                            // Checking the left drawable slot adds the menu icon and padding only
                            // once, however many downloads succeed.
                            if (tvTitleRight.getCompoundDrawables()[0] == null) {
                                tvTitleRight.setCompoundDrawablePadding(UIHelper.dp2px(ToShareActivity.this, 10));
                                UIHelper.addDrawable(tvTitleRight, R.mipmap.ic_more_3x, 0, 30);
                            }
                        }

                        @Override
                        public void onError(Response<Bitmap> response) {
                            super.onError(response);
                            // Each failed image download calls requestFinish and shows the same
                            // toast as a failed list request.
                            requestFinish();
                            Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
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

    /**
     * Writing the image runs off the UI thread and the result toast is posted back to it. Nothing
     * happens if no image has loaded yet.
     */
    private void saveBitmap() {
        if (selectBitmap != null) {
            new Thread() {
                @Override
                public void run() {
                    final boolean result = ImageCodeEncodingUtils.saveBitmap(selectBitmap, ToShareActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                Toast.makeText(getApplicationContext(), "推广图片二维码成功保存到相册", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "推广图片二维码保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }.start();

        }
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.tv_title_right, R.id.btn_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                // The right title view opens the menu anchored to itself.
                showPopupWindowDialog(view);
                break;
            case R.id.tv_title_center:
                break;
            case R.id.btn_share:
                break;
        }
    }

    private void showPopupWindowDialog(View v) {
        new PopupWindowDialog(this) {
            @Override
            public float getWindowWidth() {
                return 5;
            }

            @Override
            public View getPopupWindowContentView() {
                ViewGroup layout = (ViewGroup) View.inflate(ToShareActivity.this, R.layout.layout_popup_menu, null);
                TextView btnShare = (TextView) layout.findViewById(R.id.btn_share);
                btnShare.setOnClickListener(mOnClickListener);
                // Share is hidden, so save is the only action this menu offers and the btn_share
                // case below runs only if the button is shown.
                btnShare.setVisibility(View.GONE);
                layout.findViewById(R.id.btn_save).setOnClickListener(mOnClickListener);

                return layout;
            }

            @Override
            public int yOffset() {
                return 15;
            }

            private View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_save:
                            saveBitmap();
                            dismiss();
                            break;
                        case R.id.btn_share:
                            // The registration link is built from the logged-in user's id and
                            // phone and passed as params[0]. The dialog anchors to the title bar's
                            // grandparent.
                            showSharePopupWindowDialog((ViewGroup) tvTitleCenter.getParent().getParent(), "http://app.example:85/reg.html?i=" + User.loginUser.id + "&p=" + User.loginUser.phone);
                            dismiss();
                            break;
                    }
                }
            };
        }.position(1).showMinMenu(v);

    }

    private void showSharePopupWindowDialog(View v, final String... params) {
        new PopupWindowDialog(this) {
            @Override
            public View getPopupWindowContentView() {
                ViewGroup layout = (ViewGroup) View.inflate(ToShareActivity.this, R.layout.layout_popup_share, null);
                ViewGroup btnContainer = (ViewGroup) layout.findViewById(R.id.btn_container);
                TextView btn;
                for (int i = 0; i < btnContainer.getChildCount(); i++) {
                    btn = (TextView) btnContainer.getChildAt(i);
                    // Each button's tag is its position in the share container, which ShareTool
                    // receives as the target index.
                    btn.setTag(i);
                    btn.setOnClickListener(mOnClickListener);
                }
                layout.findViewById(R.id.btn_sure).setOnClickListener(mOnClickListener);

                return layout;
            }

            private View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button has no tag, so it only dismisses the dialog. Tagged
                    // buttons share and then dismiss.
                    if (v.getTag() != null) {
                        int index = (int) v.getTag();
                        ShareTool.toShare(ToShareActivity.this, selectBitmap, index, params[0]);
                    }
                    dismiss();
                }
            };
        }.position(3).showMinMenu(v);
    }
}
