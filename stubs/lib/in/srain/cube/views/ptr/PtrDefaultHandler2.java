package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for the load-more fork's PtrDefaultHandler2: the content may be pulled up when it can't
 * scroll further down.
 */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }
}
