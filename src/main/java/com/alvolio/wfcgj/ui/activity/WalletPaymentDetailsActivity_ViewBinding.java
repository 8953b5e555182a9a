/*
 * Binds WalletPaymentDetailsActivity's annotated fields and click handler to views. The
 * constructor looks up each view by id under the source view and casts it to the field's type. For
 * the two title views it also installs a debouncing click listener that forwards to
 * target.onClick. It keeps those two views so unbind can later detach their listeners, and unbind
 * works only once.
 */
package com.alvolio.wfcgj.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvolio.wfcgj.R;

public class WalletPaymentDetailsActivity_ViewBinding implements Unbinder {
    private WalletPaymentDetailsActivity target;

    private View view2131624305;
    private View view2131624306;

    @UiThread
    public WalletPaymentDetailsActivity_ViewBinding(WalletPaymentDetailsActivity target) {
        // With no source given, the activity window's decor view is the root searched for every
        // id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WalletPaymentDetailsActivity_ViewBinding(final WalletPaymentDetailsActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method, and it is used in the error raised
        // when the layout lacks this id.
        view = Utils.findRequiredView(source, R.id.tv_title_left, "field 'tvTitleLeft' and method 'onClick'");
        target.tvTitleLeft = Utils.castView(view, R.id.tv_title_left, "field 'tvTitleLeft'", TextView.class);
        // This reference is kept only so that unbind can remove the click listener it is about to
        // receive.
        view2131624305 = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives right after another
        // one, so fast repeated taps reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_title_center, "field 'tvTitleCenter' and method 'onClick'");
        target.tvTitleCenter = Utils.castView(view, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
        view2131624306 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_empty_tips = Utils.findRequiredViewAsType(source, R.id.tv_empty_tips, "field 'tv_empty_tips'", TextView.class);
        target.listWallet = Utils.findRequiredViewAsType(source, R.id.list_wallet, "field 'listWallet'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WalletPaymentDetailsActivity target = this.target;
        // The target is cleared before any other step, so a second unbind call fails here instead
        // of reaching the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitleLeft = null;
        target.tvTitleCenter = null;
        target.tv_empty_tips = null;
        target.listWallet = null;

        // Removing the listeners drops their references to the activity, whose fields were nulled
        // just above.
        view2131624305.setOnClickListener(null);
        view2131624305 = null;
        view2131624306.setOnClickListener(null);
        view2131624306 = null;
    }
}
