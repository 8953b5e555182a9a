package com.alvolio.wfcgj.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class DatePickerUtil {

    /**
     * Sets the divider lines of a spinner-mode DatePicker's wheels to color (ARGB, so 0xffffff is
     * transparent). NumberPicker has no setter for it, so its field is set by reflection.
     */
    public static void setDatePickerDividerColor(DatePicker datePicker, int color) {
        setDividerColor(datePicker, color);
    }

    /**
     * Walks the tree depth first. A DatePicker is a ViewGroup, so every NumberPicker under it is
     * recoloured. Views that are neither are skipped.
     */
    private static void setDividerColor(View view, int color) {
        if (view instanceof NumberPicker) {
            try {
                // The field is found by its private name. If a platform lacks it, the exception is
                // printed and that wheel keeps its own divider.
                Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                field.setAccessible(true);
                field.set(view, new ColorDrawable(color));
                // Redraws the wheel so the new drawable shows at once.
                view.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setDividerColor(group.getChildAt(i), color);
            }
        }
    }
}
