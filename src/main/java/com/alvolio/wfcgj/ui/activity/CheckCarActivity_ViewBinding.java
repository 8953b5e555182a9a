/*
 * Binds the views of a CheckCarActivity layout to the activity's fields, routes clicks on six of
 * them to the activity's onClick, and undoes all of this in unbind. The constructor looks each
 * view up by id under a root view (the window's decor view by default) and casts it to the field's
 * type. Views that also take clicks are kept in the view fields so unbind can later detach their
 * listeners. unbind may run only once after binding, because a second call finds target already
 * null and throws.
 */
package com.alvolio.wfcgj.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvolio.wfcgj.R;
import com.silladus.stepindicator.StepView;

public class CheckCarActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private CheckCarActivity target;

  /**
   * Each of these view fields keeps one clickable view so unbind can remove the listener set on
   * it; views without a listener are not kept here.
   */
  private View view2131624305;

  private View view2131624306;

  private View view2131624064;

  private View view2131624086;

  private View view2131624030;

  private View view2131624091;

  /**
   * Binds against the decor view, so the activity's content view must already be set, or every
   * required lookup below fails.
   */
  @UiThread
  public CheckCarActivity_ViewBinding(CheckCarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckCarActivity_ViewBinding(final CheckCarActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method, so a missing id produces
    // an error that says what needed it.
    view = Utils.findRequiredView(source, R.id.tv_title_left, "field 'tvTitleLeft' and method 'onClick'");
    target.tvTitleLeft = Utils.castView(view, R.id.tv_title_left, "field 'tvTitleLeft'", TextView.class);
    view2131624305 = view;
    // All six listeners forward to the same target.onClick, which tells the views apart by id;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs.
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
    view = Utils.findRequiredView(source, R.id.btn_province_name_simple, "field 'btnProvinceNameSimple' and method 'onClick'");
    target.btnProvinceNameSimple = Utils.castView(view, R.id.btn_province_name_simple, "field 'btnProvinceNameSimple'", TextView.class);
    view2131624064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handling use findRequiredViewAsType, which finds and casts in one call
    // and keeps no reference in this class.
    target.etCarCode = Utils.findRequiredViewAsType(source, R.id.et_car_code, "field 'etCarCode'", EditText.class);
    target.etCarBodyCode = Utils.findRequiredViewAsType(source, R.id.et_car_body_code, "field 'etCarBodyCode'", EditText.class);
    target.etCarHeartCode = Utils.findRequiredViewAsType(source, R.id.et_car_heart_code, "field 'etCarHeartCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_more_info, "field 'etMoreInfo' and method 'onClick'");
    target.etMoreInfo = Utils.castView(view, R.id.et_more_info, "field 'etMoreInfo'", EditText.class);
    view2131624086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etTheOwnerName = Utils.findRequiredViewAsType(source, R.id.et_the_owner_name, "field 'etTheOwnerName'", EditText.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkbox' and method 'onClick'");
    target.checkbox = Utils.castView(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view2131624030 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvAllCost = Utils.findRequiredViewAsType(source, R.id.tv_all_cost, "field 'tvAllCost'", TextView.class);
    view = Utils.findRequiredView(source, R.id.request, "field 'request' and method 'onClick'");
    target.request = Utils.castView(view, R.id.request, "field 'request'", TextView.class);
    view2131624091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.stepView1 = Utils.findRequiredViewAsType(source, R.id.steps1, "field 'stepView1'", StepView.class);
    target.stepView2 = Utils.findRequiredViewAsType(source, R.id.steps2, "field 'stepView2'", StepView.class);
    target.stepView3 = Utils.findRequiredViewAsType(source, R.id.steps3, "field 'stepView3'", StepView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and clearing the field before the work means a second unbind call
    // throws at once instead of repeating the cleanup.
    CheckCarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the old view tree.
    target.tvTitleLeft = null;
    target.tvTitleCenter = null;
    target.btnProvinceNameSimple = null;
    target.etCarCode = null;
    target.etCarBodyCode = null;
    target.etCarHeartCode = null;
    target.etMoreInfo = null;
    target.etTheOwnerName = null;
    target.tvPrice = null;
    target.checkbox = null;
    target.tvAllCost = null;
    target.request = null;
    target.stepView1 = null;
    target.stepView2 = null;
    target.stepView3 = null;

    // Listeners are detached before each view reference is dropped, because the anonymous
    // listeners hold the target activity.
    view2131624305.setOnClickListener(null);
    view2131624305 = null;
    view2131624306.setOnClickListener(null);
    view2131624306 = null;
    view2131624064.setOnClickListener(null);
    view2131624064 = null;
    view2131624086.setOnClickListener(null);
    view2131624086 = null;
    view2131624030.setOnClickListener(null);
    view2131624030 = null;
    view2131624091.setOnClickListener(null);
    view2131624091 = null;
  }
}
