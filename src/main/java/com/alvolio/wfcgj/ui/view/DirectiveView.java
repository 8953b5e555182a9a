/*
 * Draws a green 3-pixel line that sweeps down the surface 10 pixels per frame and starts again
 * from the top once it passes the bottom. The surface is placed on top of the window and cleared
 * every frame, so only the line shows.
 */
package com.alvolio.wfcgj.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.silladus.surfaceviewdrawlibrary.BaseFromSurfaceView;

public class DirectiveView extends BaseFromSurfaceView {
    private float startY;
    private Paint mPaint;

    public DirectiveView(Context context) {
        this(context, null);
    }

    public DirectiveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setZOrderOnTop(true);
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void initView() {

    }

    @Override
    public void drawView(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // With height 100, startY climbs 0, 10, … 100, then 110 (still drawn), and the next frame
        // sees 110 > 100 and resets it to 0.
        if (startY > height) {
            startY = 0;
        } else {
            startY += 10;
        }
        canvas.drawRect(0, startY, width, startY + 3, mPaint);
    }
}
