package com.alvolio.wfcgj.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round countdown: a ring whose arc, starting at the top, covers progress / 30 of the circle
 * over a translucent dark disc.
 */
public class CircleProgressBar extends View {

    /**
     * A progress of 30 draws the full ring.
     */
    private static final int MAX = 30;

    /**
     * The ring starts full, before any update arrives.
     */
    private int progress = MAX;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Safe to call from any thread; the view redraws on the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 120 px view, the stroke is 10 px and the radius is 60 px.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x66000000);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.WHITE);
        // The arc bounds are inset by half the stroke, so the ring's outer edge stays on the
        // disc's rim.
        mRect.set(getWidth() / 2f - radius + stroke / 2, getHeight() / 2f - radius + stroke / 2,
                getWidth() / 2f + radius - stroke / 2, getHeight() / 2f + radius - stroke / 2);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; a progress of 15 sweeps
        // 180 degrees.
        canvas.drawArc(mRect, -90, 360f * progress / MAX, false, mPaint);
    }
}
