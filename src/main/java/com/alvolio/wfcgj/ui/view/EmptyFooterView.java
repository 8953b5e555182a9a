package com.alvolio.wfcgj.ui.view;

import android.content.Context;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * An empty pull header or footer: the frame can be pulled, but nothing is drawn and every state
 * change is ignored.
 */
public class EmptyFooterView extends View implements PtrUIHandler {

    /**
     * With only this constructor, the view can be created in code but not declared in an XML
     * layout.
     */
    public EmptyFooterView(Context context) {
        super(context);
    }

    /**
     * These callbacks run on each pull. Leaving them empty keeps the view blank and the same size.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame, boolean isHeader) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame, boolean isHeader) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader) {
    }
}
