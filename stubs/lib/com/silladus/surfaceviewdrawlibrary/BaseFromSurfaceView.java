package com.silladus.surfaceviewdrawlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for silladus' BaseFromSurfaceView: a transparent SurfaceView that calls initView once,
 * on the main thread, when its surface first appears, then drawView about 60 times a second on a
 * drawing thread while the surface lives. width and height hold the surface's size.
 */
public abstract class BaseFromSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    protected volatile int width, height;
    private volatile boolean drawing;
    private boolean initialized;
    private Thread drawThread;

    public BaseFromSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public abstract void initView();

    public abstract void drawView(Canvas canvas);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        width = getWidth();
        height = getHeight();
        if (!initialized) {
            initialized = true;
            initView();
        }
        drawing = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        drawing = false;
        try {
            drawThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        SurfaceHolder holder = getHolder();
        while (drawing) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    drawView(canvas);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            SystemClock.sleep(16);
        }
    }
}
