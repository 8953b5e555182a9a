/*
 * Wires RealNameUpLoadImageActivity's annotated fields and click handler to its layout, and later
 * undoes that wiring. The constructor looks up each view by id in the source view and stores it in
 * the matching activity field. For the five clickable views it also installs a listener that
 * forwards to the activity's onClick. unbind clears the same fields and listeners.
 */
package com.alvolio.wfcgj.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvolio.wfcgj.R;

public class RealNameUpLoadImageActivity_ViewBinding implements Unbinder {
  private RealNameUpLoadImageActivity target;

  /**
   * Clickable views are kept here so unbind can remove their listeners after the activity's own
   * fields have been nulled.
   */
  private View viewTitleLeft;
  private View viewCardWithManTips;
  private View viewCardBeforeTips;
  private View viewCardBackTips;
  private View viewBtnSure;

  @UiThread
  public RealNameUpLoadImageActivity_ViewBinding(RealNameUpLoadImageActivity target) {
    // With no source given, lookups search the whole window from its decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RealNameUpLoadImageActivity_ViewBinding(final RealNameUpLoadImageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, putting the quoted description in the message;
    // castView then checks that the view is a TextView before it is assigned.
    view = Utils.findRequiredView(source, R.id.tv_title_left, "field 'tvTitleLeft' and method 'onClick'");
    target.tvTitleLeft = Utils.castView(view, R.id.tv_title_left, "field 'tvTitleLeft'", TextView.class);
    viewTitleLeft = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before its re-enable step runs
    // on the main thread, so rapid taps are not all forwarded.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views that only display content are fetched and type-checked in one call and get no
    // listener.
    target.tvTitleCenter = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
    target.ivCardWithMan = Utils.findRequiredViewAsType(source, R.id.iv_card_with_man, "field 'ivCardWithMan'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_card_with_man_tips, "field 'tvCardWithManTips' and method 'onClick'");
    target.tvCardWithManTips = Utils.castView(view, R.id.tv_card_with_man_tips, "field 'tvCardWithManTips'", TextView.class);
    viewCardWithManTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivCardBefore = Utils.findRequiredViewAsType(source, R.id.iv_card_before, "field 'ivCardBefore'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_card_before_tips, "field 'tvCardBeforeTips' and method 'onClick'");
    target.tvCardBeforeTips = Utils.castView(view, R.id.tv_card_before_tips, "field 'tvCardBeforeTips'", TextView.class);
    viewCardBeforeTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivCardBack = Utils.findRequiredViewAsType(source, R.id.iv_card_back, "field 'ivCardBack'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_card_back_tips, "field 'tvCardBackTips' and method 'onClick'");
    target.tvCardBackTips = Utils.castView(view, R.id.tv_card_back_tips, "field 'tvCardBackTips'", TextView.class);
    viewCardBackTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'btnSure' and method 'onClick'");
    target.btnSure = Utils.castView(view, R.id.btn_sure, "field 'btnSure'", Button.class);
    viewBtnSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RealNameUpLoadImageActivity target = this.target;
    // Clearing target first makes a second unbind call fail fast with this exception instead of
    // touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleLeft = null;
    target.tvTitleCenter = null;
    target.ivCardWithMan = null;
    target.tvCardWithManTips = null;
    target.ivCardBefore = null;
    target.tvCardBeforeTips = null;
    target.ivCardBack = null;
    target.tvCardBackTips = null;
    target.btnSure = null;

    // Removing the listeners drops the anonymous listeners, each of which holds the activity
    // through target.
    viewTitleLeft.setOnClickListener(null);
    viewTitleLeft = null;
    viewCardWithManTips.setOnClickListener(null);
    viewCardWithManTips = null;
    viewCardBeforeTips.setOnClickListener(null);
    viewCardBeforeTips = null;
    viewCardBackTips.setOnClickListener(null);
    viewCardBackTips = null;
    viewBtnSure.setOnClickListener(null);
    viewBtnSure = null;
  }
}
