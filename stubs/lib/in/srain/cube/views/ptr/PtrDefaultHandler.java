package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for ultra-ptr's PtrDefaultHandler: the content may be pulled down when it can't scroll
 * further up.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
