/*
 * Connects a CarInfoFragment's view fields to views found by id in a source view hierarchy, and
 * sends clicks on two of those views to the fragment's onClick. The constructor assigns every
 * field on the target and keeps the two clickable views here, so that unbind can later detach
 * their listeners. unbind clears the target's fields and both listeners. A second call to unbind
 * throws IllegalStateException, because the first call sets target to null.
 */
package com.alvolio.wfcgj.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvolio.wfcgj.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class CarInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; the null check in unbind depends on
   * this.
   */
  private CarInfoFragment target;

  /**
   * The checkbox view, kept only so that unbind can remove the click listener set on it.
   */
  private View view2131624030;

  /**
   * The request view, kept only so that unbind can remove the click listener set on it.
   */
  private View view2131624091;

  @UiThread
  public CarInfoFragment_ViewBinding(final CarInfoFragment target, View source) {
    this.target = target;

    View view;
    target.infoListView = Utils.findRequiredViewAsType(source, R.id.info_listview, "field 'infoListView'", ListView.class);
    // The view is looked up as a plain View and then cast, because the same View is needed both
    // for the typed field and for setting the listener. The description string names the field and
    // method in the failure message if the id is absent.
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkboxParent' and method 'onClick'");
    target.checkboxParent = Utils.castView(view, R.id.checkbox, "field 'checkboxParent'", CheckBox.class);
    view2131624030 = view;
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_all_cost = Utils.findRequiredViewAsType(source, R.id.tv_all_cost, "field 'tv_all_cost'", TextView.class);
    target.tv_all_degree = Utils.findRequiredViewAsType(source, R.id.tv_all_degree, "field 'tv_all_degree'", TextView.class);
    target.tv_all_fine = Utils.findRequiredViewAsType(source, R.id.tv_all_fine, "field 'tv_all_fine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.request, "field 'request' and method 'onClick'");
    target.request = Utils.castView(view, R.id.request, "field 'request'", TextView.class);
    view2131624091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.btn_container = Utils.findRequiredViewAsType(source, R.id.btn_container, "field 'btn_container'", ViewGroup.class);
    target.tvEmptyTips = Utils.findRequiredViewAsType(source, R.id.tv_empty_tips, "field 'tvEmptyTips'", TextView.class);
    target.tips_layout = Utils.findRequiredViewAsType(source, R.id.tips_layout, "field 'tips_layout'", ViewGroup.class);
    target.mPtrFrameLayout = Utils.findRequiredViewAsType(source, R.id.m_ptr_frame, "field 'mPtrFrameLayout'", PtrFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarInfoFragment target = this.target;
    // Guards against a second unbind, whose field and listener cleanup would otherwise run on a
    // null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoListView = null;
    target.checkboxParent = null;
    target.tv_all_cost = null;
    target.tv_all_degree = null;
    target.tv_all_fine = null;
    target.request = null;
    target.btn_container = null;
    target.tvEmptyTips = null;
    target.tips_layout = null;
    target.mPtrFrameLayout = null;

    // Detaching the listeners drops the anonymous listeners, which hold a reference to the
    // fragment, from views that may outlive the fragment.
    view2131624030.setOnClickListener(null);
    view2131624030 = null;
    view2131624091.setOnClickListener(null);
    view2131624091 = null;
  }
}
