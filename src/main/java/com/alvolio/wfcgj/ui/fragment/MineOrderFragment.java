/*
 * Offers entry points to three kinds of order list, and replaces them with a login tip while no
 * user is logged in. onResume checks the login state on each resume, so returning after a login
 * shows the links. Tapping the tip opens the login screen and finishes the host activity.
 */
package com.alvolio.wfcgj.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseFragment;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.activity.CheckCarOrderActivity;
import com.alvolio.wfcgj.ui.activity.LoginActivity;
import com.alvolio.wfcgj.ui.activity.OrderActivity;
import com.alvolio.wfcgj.ui.activity.SelfCarOrderActivity;

/**
 * 这是我的订单页
 */
public class MineOrderFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores its string argument.
     */
    private static final String ARG_PARAM = "TYPE";
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_common)
    TextView tvCommon;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_tips)
    TextView tv_tips;
    @BindView(R.id.layout_content)
    LinearLayout layout_content;
    /**
     * Stores param in the arguments Bundle under ARG_PARAM.
     */
    public static MineOrderFragment newInstance(String param) {
        MineOrderFragment fragment = new MineOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public int setLayoutRes() {
        return R.layout.activity_order_type;
    }

    @Override
    public void initView() {
        tvTitleCenter.setText("我的订单");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exactly one of the tip and the content layout is visible at any time, chosen again on
        // every resume.
        if(User.isLogin()){
            tv_tips.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
        }else {
            tv_tips.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
        }
    }

    /**
     * tv_car_self has no bound field here; it is handled by its id alone.
     */
    @OnClick({ R.id.tv_common, R.id.tv_year, R.id.tv_car_self,R.id.tv_tips})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_common:
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            case R.id.tv_year:
                startActivity(new Intent(getActivity(), CheckCarOrderActivity.class));
                break;
            case R.id.tv_car_self:
                startActivity(new Intent(getActivity(), SelfCarOrderActivity.class));
                break;
            case R.id.tv_tips:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // The host activity is finished after the login screen starts, so leaving the
                // login screen does not return to this one.
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
