package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the load-more fork of ultra-ptr's PtrFrameLayout. Holds a header, the one content
 * child from XML and a footer. A pull down with the content at its top (checkCanDoRefresh) that
 * is released past the header's height calls onRefreshBegin; a pull up at its bottom, with a
 * footer and a PtrHandler2 (checkCanDoLoadMore), calls onLoadMoreBegin the same way.
 * refreshComplete ends either one.
 */
public class PtrFrameLayout extends ViewGroup {

    private static final int IDLE = 0, DRAGGING = 1, LOADING = 2;
    /**
     * Ultra-ptr's default resistance is 1.7, so there the same finger travel moves the content
     * slightly further.
     */
    private static final float RESISTANCE = 2f;

    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private final int touchSlop;
    private View header, content, footer;
    private PtrHandler ptrHandler;

    private int state = IDLE;
    private boolean pullDown;
    private float downY, startY;
    private int offset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 becomes the content here; ultra-ptr, given two children, takes the first as
        // header and the second as content.
        content = getChildAt(0);
    }

    public void setHeaderView(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        uiHandlers.add(handler);
    }

    public void removePtrUIHandler(PtrUIHandler handler) {
        uiHandlers.remove(handler);
    }

    /**
     * Ends the running refresh or load more and puts the content back in place.
     */
    public void refreshComplete() {
        if (state != LOADING) {
            return;
        }
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIRefreshComplete(this, pullDown);
        }
        reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
            top += content.getMeasuredHeight();
        }
        if (footer != null) {
            footer.layout(left, top, left + footer.getMeasuredWidth(), top + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (content == null || ptrHandler == null) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                // Claims the gesture even when no child does, so the moves still arrive here.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE && Math.abs(y - downY) > touchSlop && canPull(y > downY)) {
                    startDrag(ev, y);
                }
                if (state == DRAGGING) {
                    int to = (int) ((y - startY) / RESISTANCE);
                    moveTo(pullDown ? Math.max(to, 0) : Math.min(to, 0));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == DRAGGING) {
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPull(boolean down) {
        if (down) {
            return header != null && ptrHandler.checkCanDoRefresh(this, content, header);
        }
        return footer != null && ptrHandler instanceof PtrHandler2
                && ((PtrHandler2) ptrHandler).checkCanDoLoadMore(this, content, footer);
    }

    private void startDrag(MotionEvent ev, float y) {
        state = DRAGGING;
        pullDown = y > downY;
        startY = y;
        // The children lose the gesture from here on.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIRefreshPrepare(this, pullDown);
        }
    }

    private void release() {
        int size = (pullDown ? header : footer).getMeasuredHeight();
        // Ultra-ptr by default needs 1.2 times the header's height before it starts; here the
        // height itself is enough.
        if (offset == 0 || Math.abs(offset) < size) {
            reset();
            return;
        }
        state = LOADING;
        moveTo(pullDown ? size : -size);
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIRefreshBegin(this, pullDown);
        }
        if (pullDown) {
            ptrHandler.onRefreshBegin(this);
        } else {
            ((PtrHandler2) ptrHandler).onLoadMoreBegin(this);
        }
    }

    private void reset() {
        state = IDLE;
        moveTo(0);
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIReset(this);
        }
    }

    private void moveTo(int to) {
        // Jumps straight to the new offset, where ultra-ptr scrolls back to rest or to the
        // header's height with an animation.
        int delta = to - offset;
        offset = to;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }
}
