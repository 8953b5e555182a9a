package in.srain.cube.views.ptr;

/**
 * Stand-in for ultra-ptr's PtrUIHandler: hears the frame's state changes. isHeader tells a pull
 * down (refresh) from a pull up (load more).
 */
public interface PtrUIHandler {

    /**
     * The frame is back at rest.
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * A pull has started.
     */
    void onUIRefreshPrepare(PtrFrameLayout frame, boolean isHeader);

    /**
     * The pull was released far enough; the refresh or load is running.
     */
    void onUIRefreshBegin(PtrFrameLayout frame, boolean isHeader);

    /**
     * refreshComplete was called.
     */
    void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader);
}
