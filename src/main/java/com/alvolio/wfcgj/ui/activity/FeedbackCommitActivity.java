/*
 * Builds a feedback post from typed text and up to eight cropped images. A picture goes from grid
 * cell 0 to the gallery, then to the system crop screen, which writes a file in the external cache
 * named by imgUri. onActivityResult then scales that file, records its path and appends the
 * decoded bitmap to the grid. imgUri and picPaths are saved and restored so a recreated screen can
 * finish the crop and show the picked images again. On submit the images are sent as Base64
 * strings joined by "|" along with the text and the user's id and name.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.view.GridViewForScrollView;
import com.alvolio.wfcgj.utils.EncryptUtil;
import com.alvolio.wfcgj.utils.FileUtil;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交反馈
 */
public class FeedbackCommitActivity extends BaseActivity {

    /**
     * Both requests return through onActivityResult, and these codes tell the gallery pick from
     * the crop.
     */
    private static final int CODE_GALLERY_REQUEST = 0xab;
    private static final int CODE_CROP_REQUEST = 0xac;

    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.et_content)
    EditText et_content;
    @BindView(R.id.grid_view)
    GridViewForScrollView grid_view;
    @BindView(R.id.btn_sure)
    Button btn_sure;

    private Uri imgUri;

    /**
     * Cell 0 always shows the add-photo icon whatever its item is. Other cells show their bitmap.
     */
    private CommonAdapter<Bitmap> gridViewAdapter = new CommonAdapter<Bitmap>(this, null, R.layout.item_gridview) {
        @Override
        public void convert(ViewHolder holder, Bitmap item, int position) {
            ImageView imageView = holder.getView(R.id.item_grid_image);
            if (position == 0) {
                imageView.setImageResource(R.mipmap.ic_add_photos_3x);
            } else {
                imageView.setImageBitmap(item);
            }
        }
    };

    /**
     * Index 0 is a null placeholder for the add cell (added in initView), and real images start at
     * index 1.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * The scaled files behind bitmaps from index 1 on; with imgUri they outlive a recreation of
     * this screen while the crop screen is open.
     */
    private ArrayList<String> picPaths = new ArrayList<>();

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_feedback_commit;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("意见反馈");

        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {// 选择图片
                    // The placeholder counts toward the size, so picking is allowed up to a size
                    // of 9: at most eight images.
                    if (bitmaps.size() < 9) {
                        selectImageFromAlbum();
                    } else {
                        Toast.makeText(FeedbackCommitActivity.this, "图片数已达上限", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        bitmaps.add(null);
        gridViewAdapter.setData(bitmaps);
        grid_view.setAdapter(gridViewAdapter);
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center, R.id.btn_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.btn_sure:// 提交
                String textContent = et_content.getText().toString();
                if (TextUtils.isEmpty(textContent)) {
                    Toast.makeText(getApplicationContext(), "请输入问题的描述", Toast.LENGTH_SHORT).show();
                } else {
                    StringBuilder sb = new StringBuilder();
                    // Starts at 1 to skip the placeholder. Two images A and B give "A|B", and no
                    // images give an empty string.
                    for (int i = 1; i < bitmaps.size(); i++) {
                        String imgBase64 = EncryptUtil.bitmap2Base64String(bitmaps.get(i));
                        if (i == 1) {
                            sb.append(imgBase64);
                        } else {
                            sb.append("|").append(imgBase64);
                        }
                    }
                    Log.e("onClick: ", sb.toString());
                    HttpRequest.feedBack(sb.toString(), ""+User.loginUser.id, User.loginUser.name, textContent, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("feedBack: ", response.body());

                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                            Toast.makeText(FeedbackCommitActivity.this.getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();

                            // The server message is toasted either way; the screen closes only
                            // when the response reports success.
                            if (msg.success()) {
                                finish();
                            }
                        }
                    });

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The picked image's uri is handed straight to the crop screen.
                    cropImg(data.getData());
                }
                break;
            case CODE_CROP_REQUEST:
                if (resultCode == RESULT_OK) {
                    Log.e("onActivityResult: ", "" + imgUri);
                    // imgUri is the file the crop screen was told to write to; FileUtil.scal gives
                    // the scaled file that is recorded and decoded.
                    File scaledPic = FileUtil.scal(imgUri);
                    picPaths.add(scaledPic.getPath());
                    Bitmap bitmap = BitmapFactory.decodeFile(scaledPic.getPath());
                    bitmaps.add(bitmap);
                    gridViewAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The crop target and the picked paths are saved so a recreated screen can still read the
        // crop result and re-decode earlier images.
        outState.putParcelable("imgUri", imgUri);
        outState.putStringArrayList("picPaths", picPaths);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imgUri = savedInstanceState.getParcelable("imgUri");
        // Each saved path is decoded again and appended, so the images follow whatever bitmaps
        // already holds.
        for (String path : savedInstanceState.getStringArrayList("picPaths")) {
            picPaths.add(path);
            bitmaps.add(BitmapFactory.decodeFile(path));
        }
        gridViewAdapter.notifyDataSetChanged();
    }

    /**
     * 从相册选择图片
     */
    private void selectImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CODE_GALLERY_REQUEST);
    }

    /**
     * 调用图片剪辑程序
     */
    public void cropImg(Uri uri) {
        // Each crop gets a new timestamped file in the external cache, so an earlier crop's file
        // is not overwritten.
        this.imgUri = Uri.parse("file://" + getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // With return-data off and EXTRA_OUTPUT set, the crop screen writes the result to imgUri
        // instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CODE_CROP_REQUEST);
    }
}
