package com.alvolio.wfcgj.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Kept in the tag of an item view; remembers the child views already looked up in it.
 */
public class ViewHolder {

    private View mConvertView;
    private SparseArray<View> mViews = new SparseArray<>();

    ViewHolder(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}
