package com.alvolio.wfcgj.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the fragments: inflates the layout, binds its views, then runs initView and initData.
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setLayoutRes(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        initView();
        initData();
        return view;
    }

    public abstract int setLayoutRes();

    public abstract void initView();

    public void initData() {
    }

    /**
     * The host activity, or null once the fragment is detached.
     */
    public BaseActivity getMyActivity() {
        return (BaseActivity) getActivity();
    }

    public void requestLoading() {
        getMyActivity().requestLoading();
    }

    public void requestFinish() {
        getMyActivity().requestFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }
}
