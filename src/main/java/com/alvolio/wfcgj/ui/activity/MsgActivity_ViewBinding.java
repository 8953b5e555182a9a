/*
 * Binds MsgActivity's views: it looks up the title-left, title-center, empty-tips and list views
 * in a source view and assigns them to the activity's fields. Clicks on the two title views go to
 * MsgActivity.onClick through DebouncingOnClickListener. The one-argument constructor uses the
 * window's decor view as the source. unbind clears the fields and listeners, and a second call
 * throws.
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

public class MsgActivity_ViewBinding implements Unbinder {
  private MsgActivity target;

  /**
   * These two fields keep the clicked views so unbind can remove their listeners.
   */
  private View view2131624305;

  private View view2131624306;

  @UiThread
  public MsgActivity_ViewBinding(MsgActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MsgActivity_ViewBinding(final MsgActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, so every bound view must exist in
    // activity_msg.
    view = Utils.findRequiredView(source, R.id.tv_title_left, "field 'tvTitleLeft' and method 'onClick'");
    target.tvTitleLeft = Utils.castView(view, R.id.tv_title_left, "field 'tvTitleLeft'", TextView.class);
    view2131624305 = view;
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
    target.msgList = Utils.findRequiredViewAsType(source, R.id.msg_list, "field 'msgList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgActivity target = this.target;
    // A null target means unbind already ran; calling it twice throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleLeft = null;
    target.tvTitleCenter = null;
    target.tv_empty_tips = null;
    target.msgList = null;

    // Listeners are removed so the views no longer call back into the activity.
    view2131624305.setOnClickListener(null);
    view2131624305 = null;
    view2131624306.setOnClickListener(null);
    view2131624306 = null;
  }
}
