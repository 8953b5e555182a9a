package com.silladus.pagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for silladus' PagerIndicator: a row of dots, one per page, with a highlighted dot that
 * slides along as the ViewPager scrolls. Nothing is shown for a single page.
 */
public class PagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private int selectedRes, normalRes;
    private int size, margin;
    private int count;
    private ImageView selectedDot;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the pager and takes its page count (1 without an adapter).
     */
    public PagerIndicator setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        count = viewPager.getAdapter() == null ? 1 : viewPager.getAdapter().getCount();
        return this;
    }

    public PagerIndicator setIndicatorDrawable(int selectedRes, int normalRes) {
        this.selectedRes = selectedRes;
        this.normalRes = normalRes;
        return this;
    }

    public PagerIndicator setIndicatorSize(float sizeDp, float marginDp) {
        float density = getResources().getDisplayMetrics().density;
        size = (int) (sizeDp * density);
        margin = (int) (marginDp * density);
        return this;
    }

    public PagerIndicator setPageCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * Builds the dots; goes last, after setViewPager.
     */
    public void initDot() {
        removeAllViews();
        selectedDot = null;
        if (count <= 1) {
            return;
        }
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(normalRes);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = i == 0 ? 0 : margin;
            row.addView(dot, params);
        }
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        selectedDot = new ImageView(getContext());
        selectedDot.setImageResource(selectedRes);
        addView(selectedDot, new LayoutParams(size, size));
        moveDot(viewPager.getCurrentItem(), 0);
    }

    private void moveDot(int position, float positionOffset) {
        if (selectedDot != null) {
            selectedDot.setTranslationX((position + positionOffset) * (size + margin));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        moveDot(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        moveDot(position, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
