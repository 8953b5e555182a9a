package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for the load-more fork's PtrHandler2: adds the pull up that loads more.
 */
public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
