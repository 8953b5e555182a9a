/*
 * Shows a live preview from the first back-facing camera on a SurfaceView and lets callers take
 * pictures. The surface callbacks drive the camera's life: surfaceCreated opens it, surfaceChanged
 * records the size and then configures and starts the preview, and surfaceDestroyed stops and
 * releases it. So mCamera is non-null only between those calls, and only when opening worked.
 * Tapping the view asks for autofocus, and takePicture restarts the preview after each shot using
 * the stored surface size.
 */
package com.alvolio.wfcgj.ui.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class ICamera extends SurfaceView implements SurfaceHolder.Callback {


    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private int mOrientation;
    /**
     * Latest surface size from surfaceChanged, kept so takePicture can set the preview up again
     * after a capture.
     */
    private int width, height;


    public ICamera(Context context) {
        this(context, null);
    }

    public ICamera(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ICamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCamera();
    }

    private void initCamera() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the camera may have failed to open
                if (mCamera == null) {
                    return;
                }
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
            }
        });
    }

    /**
     * Precondition: the camera is open, that is, between surfaceCreated and surfaceDestroyed,
     * after an open that succeeded.
     */
    public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        mCamera.autoFocus(autoFocusCallback);
    }

    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final PictureCallback jpeg) {
        if (mCamera != null) {
            mCamera.takePicture(shutter, raw, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    jpeg.onPictureTaken(data, camera);
                    // The Camera API stops the preview when a picture is taken, so the preview is
                    // configured and started again after the data is handed to the caller.
                    configCamera(width, height);
                }
            });
        }
    }

    private void openCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        // Only the first back-facing camera is tried. If opening it fails, or none exists, mCamera
        // stays null and configCamera and takePicture do nothing.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(i);
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "打开相机失败，程序未获得拍照权限", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void configCamera(int width, int height) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            setCameraParameters(width, height);
            // The preview is always rotated by 90 degrees, whatever the device's current rotation.
            mOrientation = 90;
            mCamera.setDisplayOrientation(mOrientation);
            mCamera.startPreview();
        }
    }

    private void setCameraParameters(int width, int height) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size fitPreviewSize = getFitSize(parameters.getSupportedPreviewSizes(), width, height);
            parameters.setPreviewSize(fitPreviewSize.width, fitPreviewSize.height);
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            // The picture size is fitted to the screen width rather than the surface width; the
            // height still comes from the surface.
            Camera.Size fitPictureSize = getFitSize(parameters.getSupportedPictureSizes(), widthPixels, height);
            parameters.setPictureSize(fitPictureSize.width, fitPictureSize.height);
            parameters.setPictureFormat(ImageFormat.JPEG);
            // 图片质量
            parameters.setJpegQuality(100); // 设置照片质量
            parameters.setJpegThumbnailQuality(100);// 缩略图质量
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
        }

    }

    /**
     * Walks the list in its given order and stops at the first size narrower than the target
     * width. Of the sizes seen before that, the last with a 4:3 ratio wins; otherwise the list's
     * first entry is used. Example for width 1080 with sizes 1920x1080, 1440x1080, 1280x960,
     * 640x480: 1920x1080 is not 4:3, while 1440x1080 and 1280x960 are (1280*3 == 960*4), and 640
     * ends the loop, so 1280x960 is returned.
     */
    private Camera.Size getFitSize(@NonNull List<Camera.Size> supportedPreviewSizes, int width, int height) {
        Camera.Size size = null;
        for (Camera.Size item : supportedPreviewSizes) {
            if (item.width - width < 0) {
                break;
            }
            if (item.width * 3 == item.height * 4) {
                size = item;
                Log.e("getFitSize", size.width + " | " + size.height);
            }
        }

        if (size == null) {
            size = supportedPreviewSizes.get(0);
        }
        return size;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        configCamera(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Callback type for the JPEG result, called before the preview is restarted.
     */
    public static abstract class PictureCallback {

        public abstract void onPictureTaken(byte[] data, Camera camera);

    }
}
