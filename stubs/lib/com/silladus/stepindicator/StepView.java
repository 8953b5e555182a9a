package com.silladus.stepindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for silladus' StepView: a list of step texts, each with a dot beside it, the dots
 * joined by a line. A dot is the step's drawable when set (default, completed, current), else a
 * circle in the line colour.
 */
public class StepView extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<StepIndicatorView.Step> steps;
    private int unCompletedColor, completedColor;
    private Paint.Style unCompletedStyle = Paint.Style.FILL, completedStyle = Paint.Style.FILL;
    private float lineLength, lineWidth, radius, textPadding;
    private int textSizeSp = 14;
    private Drawable defaultIcon, completeIcon, attentionIcon;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        lineWidth = density;
        radius = 4 * density;
        setWillNotDraw(false);
    }

    public StepView setStep(List<StepIndicatorView.Step> steps, int orientation) {
        this.steps = steps;
        setOrientation(orientation);
        removeAllViews();
        for (StepIndicatorView.Step step : steps) {
            TextView text = new TextView(getContext());
            text.setText(step.text);
            text.setGravity(Gravity.CENTER_VERTICAL);
            addView(text);
        }
        return apply();
    }

    public StepView setLine(int unCompletedColor, Paint.Style unCompletedStyle, int completedColor,
                            Paint.Style completedStyle, float lineLengthDp) {
        this.unCompletedColor = unCompletedColor;
        this.unCompletedStyle = unCompletedStyle;
        this.completedColor = completedColor;
        this.completedStyle = completedStyle;
        lineLength = lineLengthDp * density;
        return apply();
    }

    public StepView setStepDrawables(Drawable defaultIcon, Drawable completeIcon, Drawable attentionIcon) {
        this.defaultIcon = defaultIcon;
        this.completeIcon = completeIcon;
        this.attentionIcon = attentionIcon;
        return apply();
    }

    public StepView setCompletedLineWidth(float dp) {
        lineWidth = dp * density;
        return apply();
    }

    public StepView setTextSize(int sp) {
        textSizeSp = sp;
        return apply();
    }

    public StepView setCircleRadius(float dp) {
        radius = dp * density;
        return apply();
    }

    public StepView setTextPaddingToStepIndicatorView(float dp) {
        textPadding = dp * density;
        return apply();
    }

    /**
     * Room for the dots on the left; each row at least one line length high.
     */
    private StepView apply() {
        setPadding((int) (2 * radius + textPadding), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            TextView text = (TextView) getChildAt(i);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            text.setMinHeight((int) lineLength);
        }
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = radius;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            float y = (row.getTop() + row.getBottom()) / 2f;
            int state = steps.get(i).state;
            if (i + 1 < getChildCount()) {
                View next = getChildAt(i + 1);
                boolean done = steps.get(i + 1).state == 1;
                paint.setColor(done ? completedColor : unCompletedColor);
                paint.setStyle(done ? completedStyle : unCompletedStyle);
                canvas.drawRect(x - lineWidth / 2, y, x + lineWidth / 2, (next.getTop() + next.getBottom()) / 2f, paint);
            }
            Drawable icon = state == 1 ? completeIcon : state == 0 ? attentionIcon : defaultIcon;
            if (icon != null) {
                icon.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
                icon.draw(canvas);
            } else {
                paint.setColor(state == 1 ? completedColor : unCompletedColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
    }
}
