/*
 * Loading indicator that draws two green circles, one above the other, whose radii pulse in
 * opposite phase. An AnimatorSet drives each Ball's r, and drawView paints the current values on a
 * cleared, top-most surface. initView creates the balls, so drawView relies on it having run
 * first, and detaching from the window ends the animation.
 */
package com.alvolio.wfcgj.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.silladus.surfaceviewdrawlibrary.BaseFromSurfaceView;

public class LoadingAnimationView extends BaseFromSurfaceView {


    private Paint mPaint;

    public LoadingAnimationView(Context context) {
        this(context, null);
    }

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setZOrderOnTop(true);
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
    }


    AnimatorSet mAnimatorSet;
    Ball mLowerBall;
    Ball mUpperBall;

    @Override
    public void initView() {
        mLowerBall = new Ball();
        mUpperBall = new Ball();
        // ObjectAnimator sets "r" through setR. The lower ball goes 30, 15, 0, 15, 30 while the
        // upper goes 0, 15, 30, 15, 0, so when one is at full size the other has vanished.
        ObjectAnimator lowerAnimator = ObjectAnimator.ofFloat(mLowerBall, "r", 30f, 15f, 0f, 15f, 30f);
        ObjectAnimator upperAnimator = ObjectAnimator.ofFloat(mUpperBall, "r", 0f, 15f, 30f, 15f, 0f);
        // -1 is ValueAnimator.INFINITE, so both keep repeating; the set's 1000 ms duration and
        // decelerate interpolator are applied to each child animator.
        lowerAnimator.setRepeatCount(-1);
        upperAnimator.setRepeatCount(-1);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(lowerAnimator, upperAnimator);
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet.start();
    }

    private class Ball {
        private float r;

        public void setR(float r) {
            this.r = r;
        }
    }

    @Override
    public void drawView(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The two centers are 30 pixels apart, one 15 pixels below and one 15 pixels above the
        // middle of the view.
        canvas.drawCircle(width / 2, height / 2 + 15, mLowerBall.r, mPaint);
        canvas.drawCircle(width / 2, height / 2 - 15, mUpperBall.r, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
        }
    }
}
