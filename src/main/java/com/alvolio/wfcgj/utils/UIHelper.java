package com.alvolio.wfcgj.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class UIHelper {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest for positive values: 10 dp at density 2.75 is 27.5, which
        // becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Puts the drawable resId on one side of textView (0 left, 1 top, 2 right, 3 bottom),
     * replacing what that side had, as a size x size dp square; a size of 0 keeps its own size.
     */
    public static void addDrawable(TextView textView, int resId, int side, int size) {
        addDrawable(textView, resId, side, size, size);
    }

    /**
     * As above, width x height dp.
     */
    public static void addDrawable(TextView textView, int resId, int side, int width, int height) {
        Context context = textView.getContext();
        Drawable drawable = context.getResources().getDrawable(resId);
        if (width > 0 && height > 0) {
            // setCompoundDrawables draws with the drawable's own bounds, so bounds must be set in
            // both branches.
            drawable.setBounds(0, 0, dp2px(context, width), dp2px(context, height));
        } else {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        // Only this side is replaced; the others keep what they had. A side outside 0..3 throws.
        drawables[side] = drawable;
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
