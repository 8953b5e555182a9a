/*
 * Connects ProvinceSelectActivity's view fields and click handler to views found by id, and undoes
 * that wiring in unbind. The one-argument constructor uses the window's decor view as the search
 * root. Both title views forward clicks to target.onClick through debouncing listeners. They are
 * also kept in fields so unbind can remove those listeners.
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

public class ProvinceSelectActivity_ViewBinding implements Unbinder {
  private ProvinceSelectActivity target;

  private View view2131624305;

  private View view2131624306;

  @UiThread
  public ProvinceSelectActivity_ViewBinding(ProvinceSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProvinceSelectActivity_ViewBinding(final ProvinceSelectActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised if the id is not found
    // in source.
    view = Utils.findRequiredView(source, R.id.tv_title_left, "field 'tvTitleLeft' and method 'onClick'");
    target.tvTitleLeft = Utils.castView(view, R.id.tv_title_left, "field 'tvTitleLeft'", TextView.class);
    view2131624305 = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so onClick runs
    // once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title_center, "field 'tvTitleCenter' and method 'onClick'");
    target.tvTitleCenter = Utils.castView(view, R.id.tv_title_center, "field 'tvTitleCenter'", TextView.class);
    view2131624306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.list_province = Utils.findRequiredViewAsType(source, R.id.list_province, "field 'list_province'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProvinceSelectActivity target = this.target;
    // Unbinding works once; a second call finds target null and throws. Clearing target first and
    // then the fields and listeners leaves the views holding no path back to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleLeft = null;
    target.tvTitleCenter = null;
    target.list_province = null;

    view2131624305.setOnClickListener(null);
    view2131624305 = null;
    view2131624306.setOnClickListener(null);
    view2131624306 = null;
  }
}
