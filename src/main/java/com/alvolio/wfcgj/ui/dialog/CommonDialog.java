package com.alvolio.wfcgj.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * An AlertDialog whose content, cancelability and window attributes come from a DialogLayout.
 */
public class CommonDialog {

    private Context mContext;
    private DialogLayout mDialogLayout;

    public CommonDialog(Context context) {
        mContext = context;
    }

    /**
     * show reads the layout without a check, so this must be called first. It returns this for
     * chaining.
     */
    public CommonDialog setDialogLayout(DialogLayout dialogLayout) {
        mDialogLayout = dialogLayout;
        return this;
    }

    /**
     * The dialog exists before getContentView is asked, so the content's buttons can dismiss it.
     */
    public void show() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        // A dialog that cannot be cancelled ignores both the back key and touches outside it.
        alertDialog.setCancelable(mDialogLayout.isCancelable());
        alertDialog.setView(mDialogLayout.getContentView(alertDialog));
        alertDialog.show();
        // The attributes are set after show, so the width the layout gives is not reset.
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        mDialogLayout.setAttributes(params);
        window.setAttributes(params);
    }

    /**
     * Supplies everything show needs. getContentView receives the dialog before the dialog is
     * shown.
     */
    public interface DialogLayout {

        boolean isCancelable();

        /**
         * Called with the shown dialog's window attributes, which are applied afterwards.
         */
        void setAttributes(WindowManager.LayoutParams params);

        View getContentView(AlertDialog alertDialog);
    }
}
