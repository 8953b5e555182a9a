/*
 * Wraps an expandable list in a pull-to-refresh frame and pages data in from a subclass. The
 * constructor inflates the layout, installs a header and a footer, registers itself as the frame's
 * handler and asks the subclass for the adapter. Pulling down requests page 1 and pulling up
 * requests the next page, and both go through requestData, which records the page and calls the
 * subclass's getData. The subclass must answer with completeCall or onErrorCall, since those stop
 * the refresh animation and update the list and the tips text.
 */
package com.alvolio.wfcgj.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.ExpandableListAdapter;
import com.alvolio.wfcgj.response.User;

import in.srain.cube.views.ptr.PtrClassicDefaultFooter;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandablePageLayout<T> implements PtrHandler2,
        AdapterView.OnItemClickListener {
    public ViewGroup rootView;
    private ProgressBar mProgressBar;
    private TextView tips;

    private PtrFrameLayout mPtrFrameLayout;

    private ExpandableListView listView;
    private ExpandableListAdapter<T> mListAdapter;

    /**
     * Passed unchanged to every getData call so the subclass can tell which kind of list to fetch.
     */
    private int reqCode;

    /**
     * The page last requested; it starts at 0, so a first pull up with no refresh before it asks
     * for page 1.
     */
    private int mCurrentPage;

    /**
     * Null until the first requestData made while logged in; it holds every loaded page and is
     * handed to the adapter.
     */
    public List<T> data;

    public ExpandablePageLayout(int reqCode, Activity mContext) {
        this.reqCode = reqCode;
        rootView = (ViewGroup) View.inflate(mContext, R.layout.item_page_order1,
                null);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);

        tips = (TextView) rootView.findViewById(R.id.tips);

        mPtrFrameLayout = (PtrFrameLayout) rootView
                .findViewById(R.id.m_ptr_frame);

        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(mContext);

        mPtrFrameLayout.setHeaderView(header);
        // Registering the header and the footer as UI handlers lets them animate along with the
        // pull state.
        mPtrFrameLayout.addPtrUIHandler(header);
        PtrClassicDefaultFooter footer = new PtrClassicDefaultFooter(mContext);
        mPtrFrameLayout.setFooterView(footer);
        mPtrFrameLayout.addPtrUIHandler(footer);
        mPtrFrameLayout.setPtrHandler(this);


        listView = (ExpandableListView) rootView.findViewById(R.id.order_list);
        // The adapter is created here but only attached to the list in completeCall.
        mListAdapter = createListAdapter();

        listView.setOnItemClickListener(this);

    }

    public abstract ExpandableListAdapter<T> createListAdapter();

    public int getReqCode() {
        return reqCode;
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content,
                                      View footer) {
        // This checks listView rather than the content view, so loading more starts only when the
        // list itself is scrolled to its end.
        return PtrDefaultHandler2.checkContentCanBePulledUp(frame, listView,
                footer);
    }

    @Override
    public void onLoadMoreBegin(PtrFrameLayout frame) {
        tips.setVisibility(View.GONE);
        // Incremented before the request; onErrorCall steps it back if the page fails.
        mCurrentPage++;

        requestData(mCurrentPage);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        return PtrDefaultHandler2.checkContentCanBePulledDown(frame, listView,
                header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        tips.setVisibility(View.GONE);
        // A refresh always restarts at page 1, which makes completeCall replace data instead of
        // appending to it.
        requestData(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    public abstract void getData(int reqCode, int currentPage);

    /**
     * When the user is not logged in, this only stops the spinner: getData is not called and data
     * keeps its contents.
     */
    public void requestData(int pageIndex) {
        if (User.isLogin()) {
            if (data == null) {
                data = new ArrayList<T>();
            }
            // Stored before getData so that completeCall and onErrorCall know which page came
            // back.
            mCurrentPage = pageIndex;
            getData(reqCode, mCurrentPage);
        } else {
            mPtrFrameLayout.refreshComplete();
        }
    }

    public void completeCall(List<T> list, String tipsText) {
        // Page 1 replaces what was loaded before, and any later page is appended.
        if (mCurrentPage == 1) {
            data.clear();
        }
        data.addAll(list);

        listView.setAdapter(mListAdapter);
        mListAdapter.setData(data);
        mListAdapter.notifyDataSetChanged();
        mPtrFrameLayout.refreshComplete();
        mProgressBar.setVisibility(View.GONE);

        // This keeps the view on the last item from earlier pages: with 20 items loaded and 10
        // appended, size is 30 and it selects index 19.
        listView.setSelection(data.size() - list.size() - 1);

        // The tips text appears only when nothing at all is loaded.
        if (data.size() == 0) {
            tips.setText(tipsText);
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
    }

    public void onErrorCall(String tipsText) {
        mPtrFrameLayout.refreshComplete();
        // A failed page is asked for again on the next pull up.
        if (mCurrentPage > 1) {
            mCurrentPage--;
        }
        mProgressBar.setVisibility(View.GONE);

        // The error text is shown even when earlier pages are still in the list.
        tips.setText(tipsText);
        tips.setVisibility(View.VISIBLE);
    }
}
