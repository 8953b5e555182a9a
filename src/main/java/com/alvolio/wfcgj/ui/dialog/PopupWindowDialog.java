package com.alvolio.wfcgj.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvolio.wfcgj.utils.UIHelper;

/**
 * A popup whose content the subclass builds in getPopupWindowContentView. The content is asked
 * for only in showMinMenu, after the subclass's own fields are set.
 * Where it shows: by default just below the anchor; position(1) below the anchor at its end
 * (a small menu under a title-bar button); position(3) at the bottom of the anchor's window (a
 * sheet); showCenter places it by gravity on the window instead.
 */
public abstract class PopupWindowDialog {

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    /**
     * The default 0 gives a plain dropdown. Any value other than 1 or 3 behaves the same way.
     */
    private int mPosition;
    /**
     * NO_GRAVITY means showCenter was not called. Any other gravity takes precedence over
     * position.
     */
    private int mGravity = Gravity.NO_GRAVITY;
    private boolean mBelowAnchor;

    public PopupWindowDialog(Activity activity) {
        mActivity = activity;
    }

    public abstract View getPopupWindowContentView();

    /**
     * The popup is the screen width divided by this; 1 is the full width, 5 a fifth.
     */
    public float getWindowWidth() {
        return 1;
    }

    /**
     * Distance in dp between the anchor and a popup shown below it.
     */
    public int yOffset() {
        return 0;
    }

    public PopupWindowDialog position(int position) {
        mPosition = position;
        return this;
    }

    public PopupWindowDialog showCenter(int gravity) {
        return showCenter(gravity, false);
    }

    /**
     * Places the popup on the window with the gravity. With belowAnchor, its vertical offset is
     * the anchor's bottom edge, so a TOP gravity puts it just under the anchor.
     */
    public PopupWindowDialog showCenter(int gravity, boolean belowAnchor) {
        mGravity = gravity;
        mBelowAnchor = belowAnchor;
        return this;
    }

    /**
     * Each call builds a new PopupWindow from a fresh content view, and dismiss reaches only the
     * latest one.
     */
    public PopupWindowDialog showMinMenu(View anchor) {
        // For example, a 1080 px screen with getWindowWidth 4 gives a 270 px popup.
        int width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels / getWindowWidth());
        // Focusable so an EditText in the content takes input; the background lets a touch
        // outside or the back key close it.
        mPopupWindow = new PopupWindow(getPopupWindowContentView(), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        // The offset is converted from dp to pixels. It applies to gravity placement and to
        // dropdowns, but not to the bottom sheet.
        int y = UIHelper.dp2px(mActivity, yOffset());
        if (mGravity != Gravity.NO_GRAVITY) {
            if (mBelowAnchor) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                // Window coordinates are used because showAtLocation measures from the window. For
                // an anchor at 200 px with a height of 96, y becomes 296 plus the offset.
                y += location[1] + anchor.getHeight();
            }
            mPopupWindow.showAtLocation(anchor, mGravity, 0, y);
        } else if (mPosition == 3) {
            mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        } else if (mPosition == 1) {
            // Gravity.END lines up the popup's end edge with the anchor's end. This overload needs
            // API 19.
            mPopupWindow.showAsDropDown(anchor, 0, y, Gravity.END);
        } else {
            mPopupWindow.showAsDropDown(anchor, 0, y);
        }
        return this;
    }

    /**
     * Before showMinMenu runs there is no popup, so this does nothing.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
