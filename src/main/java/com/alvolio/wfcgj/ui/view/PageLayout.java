/*
 * Base for a paged pull-to-refresh list whose subclass supplies the adapter and the loading.
 * Pulling down asks for page 1 and pulling up asks for the next page, both through requestData,
 * which calls the subclass's getData. The subclass answers with completeCall on success or
 * onErrorCall on failure; these finish the gesture and update the list and tip text. mCurrentPage
 * is shared by these calls and decides whether results replace data or extend it.
 */
package com.alvolio.wfcgj.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;

import in.srain.cube.views.ptr.PtrClassicDefaultFooter;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.util.ArrayList;
import java.util.List;

public abstract class PageLayout<T> implements PtrHandler2, AdapterView.OnItemClickListener {

    /**
     * Created lazily by requestData, so completeCall and updateTips need a request to have been
     * made first.
     */
    public List<T> data;
    public ViewGroup rootView;

    private ListView listView;
    private ProgressBar mProgressBar;
    private TextView tips;
    private PtrFrameLayout mPtrFrameLayout;

    private CommonAdapter<T> mListAdapter;
    private PtrClassicDefaultHeader header;
    private PtrClassicDefaultFooter footer;

    private int mCurrentPage;
    private boolean isRemoveHeaderHandler, isRemoveFooterHandler;

    private int reqCode;

    public PageLayout(int reqCode, Activity mContext) {
        this.reqCode = reqCode;
        rootView = (ViewGroup) View.inflate(mContext, R.layout.item_page_order, null);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);
        tips = (TextView) rootView.findViewById(R.id.tips);

        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.m_ptr_frame);
        header = new PtrClassicDefaultHeader(mContext);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        footer = new PtrClassicDefaultFooter(mContext);
        mPtrFrameLayout.setFooterView(footer);
        mPtrFrameLayout.addPtrUIHandler(footer);
        mPtrFrameLayout.setPtrHandler(this);

        listView = (ListView) rootView.findViewById(R.id.order_list);
        // The adapter is created now but attached to the list only in completeCall.
        mListAdapter = createListAdapter();
        listView.setOnItemClickListener(this);
    }

    /**
     * Removing a handler detaches its UI. The flags checked in onRefreshBegin and onLoadMoreBegin
     * also make that pull gesture end at once without loading.
     */
    public void removePtrUIHandler(boolean removeHeaderHandler, boolean removeFooterHandler) {
        this.isRemoveHeaderHandler = removeHeaderHandler;
        this.isRemoveFooterHandler = removeFooterHandler;
        if (isRemoveHeaderHandler) {
            mPtrFrameLayout.removePtrUIHandler(header);
        }
        if (isRemoveFooterHandler) {
            mPtrFrameLayout.removePtrUIHandler(footer);
        }
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return PtrDefaultHandler2.checkContentCanBePulledUp(frame, listView, footer);
    }

    @Override
    public void onLoadMoreBegin(PtrFrameLayout frame) {
        if (isRemoveFooterHandler) {
            mPtrFrameLayout.refreshComplete();
        } else {
            tips.setVisibility(View.GONE);
            // The page number goes up before the request; onErrorCall takes it back if the request
            // fails.
            mCurrentPage++;
            requestData(mCurrentPage);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler2.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (isRemoveHeaderHandler) {
            mPtrFrameLayout.refreshComplete();
        } else {
            tips.setVisibility(View.GONE);
            // A refresh always restarts at page 1, and completeCall then clears the old rows.
            requestData(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void requestData(int currentPage) {
        if (data == null) {
            data = new ArrayList<>();
        }
        mCurrentPage = currentPage;
        // The page is stored before the subclass is asked, so completeCall and onErrorCall see the
        // page this request was for.
        getData(reqCode, mCurrentPage);
    }

    public void completeCall(List<T> list, String tipsText) {
        if (mCurrentPage == 1) {
            data.clear();
        }
        data.addAll(list);
        listView.setAdapter(mListAdapter);
        mListAdapter.setData(data);
        mListAdapter.notifyDataSetChanged();
        mPtrFrameLayout.refreshComplete();
        mProgressBar.setVisibility(View.GONE);
        // Scrolls to the last row held before this page: with 20 rows after appending 10, position
        // 9 is selected.
        listView.setSelection(data.size() - list.size() - 1);
        updateTips(tipsText);
    }

    public void updateTips(String tipsText) {
        // The tip text shows only when no rows are left at all; a page that adds nothing to a
        // non-empty list hides it.
        if (data.size() == 0) {
            tips.setText(tipsText);
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the pull animation and shows tipsText even when rows are already listed, unlike
     * updateTips.
     */
    public void onErrorCall(String tipsText) {
        mPtrFrameLayout.refreshComplete();
        // A failed page is asked for again on the next pull up.
        if (mCurrentPage > 1) {
            mCurrentPage--;
        }
        mProgressBar.setVisibility(View.GONE);
        tips.setText(tipsText);
        tips.setVisibility(View.VISIBLE);
    }

    public abstract CommonAdapter<T> createListAdapter();

    /**
     * Implemented by the subclass to load one page for reqCode. It must end by calling
     * completeCall or onErrorCall, the only places here that end the pull animation.
     */
    public abstract void getData(int reqCode, int currentPage);
}
