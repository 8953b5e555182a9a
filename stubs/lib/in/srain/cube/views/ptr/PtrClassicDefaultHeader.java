/*
 * Text only; ultra-ptr's header has an arrow, a progress bar, the last refresh time and a release
 * prompt.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for ultra-ptr's PtrClassicDefaultHeader: a line of text above the content that follows
 * the refresh state.
 */
public class PtrClassicDefaultHeader extends TextView implements PtrUIHandler {

    public PtrClassicDefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame, boolean isHeader) {
        if (isHeader) {
            setText("下拉刷新");
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame, boolean isHeader) {
        if (isHeader) {
            setText("正在刷新...");
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader) {
        if (isHeader) {
            setText("刷新完成");
        }
    }
}
