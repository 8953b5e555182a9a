/*
 * Binds CheckCarOrderDetailActivity's views and click handling from a layout root, and unbind
 * undoes it. The constructor looks up each required view by id and stores it in the activity's
 * fields. tv_title_left, tv_title_center and btn_post get a debouncing listener that forwards to
 * the activity's onClick. Those three views are also kept in this object's own view fields, so
 * unbind can detach their listeners after the activity's fields are nulled. unbind may run only
 * once per instance.
 */
package com.alvolio.wfcgj.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvolio.wfcgj.R;

public class CheckCarOrderDetailActivity_ViewBinding implements Unbinder {
  private CheckCarOrderDetailActivity target;

  private View view2131624305;

  private View view2131624306;

  private View view2131624133;

  @UiThread
  public CheckCarOrderDetailActivity_ViewBinding(CheckCarOrderDetailActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckCarOrderDetailActivity_ViewBinding(final CheckCarOrderDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is missing from the layout, so a
    // layout without it breaks binding at once.
    view = Utils.findRequiredView(source, R.id.tv_title_left, "field 'tvTitleLeft' and method 'onClick'");
    target.tvTitleLeft = Utils.castView(view, R.id.tv_title_left, "field 'tvTitleLeft'", TextView.class);
    // Kept here as well as in the activity so unbind can still reach the view to clear its
    // listener after target.tvTitleLeft is nulled.
    view2131624305 = view;
    // The debouncing listener ignores a further click until the current one has been handled, so a
    // fast double tap reaches onClick once.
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
    target.tv_orderNum = Utils.findRequiredViewAsType(source, R.id.tv_order_number_content, "field 'tv_orderNum'", TextView.class);
    target.checkbox_group_order_status_img = Utils.findRequiredViewAsType(source, R.id.checkbox_group_order_status_img, "field 'checkbox_group_order_status_img'", LinearLayout.class);
    target.checkbox_group_order_status = Utils.findRequiredViewAsType(source, R.id.checkbox_group_order_status, "field 'checkbox_group_order_status'", LinearLayout.class);
    target.tv_car_number = Utils.findRequiredViewAsType(source, R.id.tv_car_number, "field 'tv_car_number'", TextView.class);
    target.tv_car_money = Utils.findRequiredViewAsType(source, R.id.tv_car_money, "field 'tv_car_money'", TextView.class);
    target.tv_car_money_service = Utils.findRequiredViewAsType(source, R.id.tv_car_money_service, "field 'tv_car_money_service'", TextView.class);
    target.tv_car_money_over = Utils.findRequiredViewAsType(source, R.id.tv_car_money_over, "field 'tv_car_money_over'", TextView.class);
    target.tv_car_disagree_count = Utils.findRequiredViewAsType(source, R.id.tv_car_disagree_count, "field 'tv_car_disagree_count'", TextView.class);
    target.tv_all_cost = Utils.findRequiredViewAsType(source, R.id.tv_all_cost, "field 'tv_all_cost'", TextView.class);
    target.btn_container = Utils.findRequiredViewAsType(source, R.id.btn_container, "field 'btn_container'", ViewGroup.class);
    // btn_post has no field in the activity, only a click handler, so view2131624133 is the only
    // reference to it.
    view = Utils.findRequiredView(source, R.id.btn_post, "method 'onClick'");
    view2131624133 = view;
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
    CheckCarOrderDetailActivity target = this.target;
    // A second unbind throws. target is cleared before the fields, so a later call fails at this
    // check instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleLeft = null;
    target.tvTitleCenter = null;
    target.tv_orderNum = null;
    target.checkbox_group_order_status_img = null;
    target.checkbox_group_order_status = null;
    target.tv_car_number = null;
    target.tv_car_money = null;
    target.tv_car_money_service = null;
    target.tv_car_money_over = null;
    target.tv_car_disagree_count = null;
    target.tv_all_cost = null;
    target.btn_container = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer reference it.
    view2131624305.setOnClickListener(null);
    view2131624305 = null;
    view2131624306.setOnClickListener(null);
    view2131624306 = null;
    view2131624133.setOnClickListener(null);
    view2131624133 = null;
  }
}
