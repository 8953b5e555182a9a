package com.alvolio.wfcgj.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the camera, the album and the cropper, with the request codes below, for an activity's
 * onActivityResult.
 */
public class PhotoUtils {

    /**
     * The three codes must differ, so onActivityResult can tell the results apart.
     */
    public static final int CODE_CAMERA_REQUEST = 0xa1;
    public static final int CODE_GALLERY_REQUEST = 0xab;
    public static final int CODE_CROP_REQUEST = 0xac;

    /**
     * The file the camera writes its photo to; the camera result carries no data.
     */
    public static Uri photoUri;
    /**
     * The file the cropper writes its result to.
     */
    public static Uri imgUri;

    /**
     * 拍照
     */
    public static void openCamera(Activity activity) {
        // Kept in a static field so the result handler can find the photo. Calling again before
        // the result arrives replaces it.
        photoUri = Uri.parse("file://" + activity.getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, CODE_CAMERA_REQUEST);
    }

    /**
     * 从相册选择图片
     */
    public static void selectImageFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // The result's data is the chosen image's Uri.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, CODE_GALLERY_REQUEST);
    }

    /**
     * 调用图片剪辑程序. aspectX and aspectY fix the crop's proportions; -1, -1 leaves it free.
     */
    public static void cropImg(Uri uri, Activity activity, int aspectX, int aspectY) {
        // A name based on the timestamp gives each crop its own file in the external cache.
        imgUri = Uri.parse("file://" + activity.getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Any value of 0 or less on either side leaves the proportions free, not only -1.
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        // The crop is read from imgUri, not from a bitmap carried in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, CODE_CROP_REQUEST);
    }
}
