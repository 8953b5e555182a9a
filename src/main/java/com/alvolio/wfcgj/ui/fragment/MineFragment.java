/*
 * Shows the personal-centre screen: a list with a profile header inflated from layout_userinfo and
 * seven fixed menu rows below it. initView sets up the title bar, adds the header and installs
 * pull handlers; initData builds the rows from parallel icon and title arrays. onResume redraws
 * the header from User.loginUser through showUser and refreshes the adapter, so the first row's
 * activation label follows the current login state. Most actions check User.isLogin() first and
 * show a toast instead when no one is logged in.
 */
package com.alvolio.wfcgj.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;
import com.alvolio.wfcgj.adapter.ViewHolder;
import com.alvolio.wfcgj.base.BaseFragment;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.MsgFromNet;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.activity.BrowseActivity;
import com.alvolio.wfcgj.ui.activity.FeedbackActivity;
import com.alvolio.wfcgj.ui.activity.LoginActivity;
import com.alvolio.wfcgj.ui.activity.MineDetailInfoActivity;
import com.alvolio.wfcgj.ui.activity.MsgActivity;
import com.alvolio.wfcgj.ui.activity.MyShareActivity;
import com.alvolio.wfcgj.ui.activity.PayActivity;
import com.alvolio.wfcgj.ui.activity.QuestionActivity;
import com.alvolio.wfcgj.ui.activity.RealNameUpLoadImageActivity;
import com.alvolio.wfcgj.ui.activity.ToShareActivity;
import com.alvolio.wfcgj.ui.activity.VoucherActivity;
import com.alvolio.wfcgj.ui.activity.WalletActivity;
import com.alvolio.wfcgj.ui.dialog.CommonDialog;
import com.alvolio.wfcgj.ui.view.EmptyFooterView;
import com.alvolio.wfcgj.utils.SystemUtil;
import com.alvolio.wfcgj.utils.UIHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.beta.Beta;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 这是我的页
 */
public class MineFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores its string argument.
     */
    private static final String ARG_PARAM = "TYPE";
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.mine_listview)
    ListView mineListView;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;

    private CommonAdapter<Menu> mMenuAdapter;

    /**
     * Views in the profile header: initHeaderView assigns them and showUser fills them, so
     * showUser needs initHeaderView to have run first.
     */
    private TextView  name;
    private TextView  tvRealTag;
    /**
     * Bound to R.id.vipBtn; tapping it opens LoginActivity, and showUser hides it once a user is
     * logged in.
     */
    private TextView loginBtn;
    private ImageView  ivHead;
    private TextView tvWallet;
    private TextView  tv_vip_tag;
    @BindView(R.id.m_ptr_frame)
    PtrFrameLayout mPtrFrameLayout;
    /**
     * Both begin callbacks call refreshComplete at once, so a pull in either direction only shows
     * the header or footer briefly and loads nothing.
     */
    private PtrHandler2 mPtrHandler = new PtrHandler2() {
        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
            // Tests mineListView instead of the content argument, so a pull up is allowed only
            // when the list itself cannot scroll further.
            return PtrDefaultHandler2.checkContentCanBePulledUp(frame, mineListView, footer);
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            mPtrFrameLayout.refreshComplete();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler2.checkContentCanBePulledDown(frame, mineListView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            mPtrFrameLayout.refreshComplete();
        }
    };
    /**
     * The profile header added in initHeaderView takes position 0, so the seven menu rows are
     * positions 1 to 7. For example, position 1 is the first row, "激活会员", and position 7 is the
     * last row, "版本号".
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 1:
                    if (User.isLogin()) {
                        // A type of 0 marks a non-VIP account; the adapter uses the matching test,
                        // type > 0, to show "已激活".
                        if (User.loginUser.type == 0) {
                            // Registers the VIP purchase with the user's id, name and phone. Only
                            // a successful reply leads on to payment.
                            HttpRequest.buyVip(User.loginUser.id, User.loginUser.name, User.loginUser.phone, new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    // The reply body is parsed as a Msg, and its msg text is shown
                                    // whether the request succeeded or failed.
                                    Msg msg = new Gson().fromJson(response.body(), Msg.class);
                                    Toast.makeText(getActivity().getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                                    if (msg.success()) {
                                        // The static flag is set before startActivity, so it is
                                        // already in place when PayActivity is created.
                                        PayActivity.by_vip = true;
                                        // The amount "398" and pay_type 2 are fixed values passed
                                        // to PayActivity.
                                        startActivity(new Intent(getActivity(), PayActivity.class)
                                                .putExtra("subject", "购买会员")
                                                .putExtra("money", "398")
                                                .putExtra("pay_type", 2));
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    Toast.makeText(getActivity().getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "您已是VIP用户，无需激活会员", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "未登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    startActivity(new Intent(getActivity(), QuestionActivity.class));
                    break;
                case 3:
                    // Opens the disclaimer page bundled in the app's assets through
                    // BrowseActivity's "url" extra.
                    startActivity(new Intent(getActivity(), BrowseActivity.class).putExtra("url", "file:///android_asset/disclaimer.html"));
                    break;
                case 4:
                    if (User.isLogin()) {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "未登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    if(User.isLogin()){
                        startActivity(new Intent(getActivity(), ToShareActivity.class));
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), "未登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    if(User.isLogin()){
                        startActivity(new Intent(getActivity(), MyShareActivity.class));
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), "未登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    // Asks the Bugly upgrade module to check for a newer app version. This row
                    // needs no login.
                    Beta.checkUpgrade();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * One menu row: icon is the icon resource shown beside the title.
     */
    private class Menu {
        int icon;
        String title;
    }

    /**
     * Stores param in the arguments Bundle under ARG_PARAM.
     */
    public static MineFragment newInstance(String param) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setLayoutRes() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        ((ViewGroup) tvTitleCenter.getParent().getParent()).setBackgroundColor(0xffeeeeee);
        tvTitleCenter.setText("个人中心");
        tvTitleRight.setVisibility(View.VISIBLE);
        // Spacing between the right title's text and the notification icon that showUser adds to
        // it later.
        tvTitleRight.setCompoundDrawablePadding(10);
        initHeaderView();
        mineListView.setOnItemClickListener(onItemClickListener);
        // The same empty view class serves as both header and footer. Registering each one as a UI
        // handler lets it receive the pull-state callbacks.
        final EmptyFooterView header = new EmptyFooterView(getActivity());
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        final EmptyFooterView footer = new EmptyFooterView(getActivity());
        mPtrFrameLayout.setFooterView(footer);
        mPtrFrameLayout.addPtrUIHandler(footer);

        mPtrFrameLayout.setPtrHandler(mPtrHandler);
    }


    /**
     * Only the right title has an action; a click on the centre title reaches default and does
     * nothing.
     */
    @OnClick({R.id.tv_title_right, R.id.tv_title_center})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_right:
            if(User.isLogin()){
                startActivity(new Intent(getActivity(),MsgActivity.class));
            }else{
                Toast.makeText(getActivity().getApplicationContext(),"请先登录",Toast.LENGTH_SHORT).show();
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        List<Menu> list = new ArrayList<Menu>();
        // icons and titles are parallel arrays. The loop runs to icons.length, so titles needs at
        // least as many entries. Their order must match the positions handled in onItemClick and
        // the first-row and last-row cases in the adapter.
        int[] icons = {R.mipmap.ic_activate_member_3x,
                R.mipmap.ic_common_problem_3x,
                R.mipmap.ic_disclaimer_3x,
                R.mipmap.ic_feedback_3x,
                R.mipmap.ic_share_3x,
                R.mipmap.ic_my_share_3x,
                R.mipmap.ic_version_number_3x};
        String[] titles = {"激活会员", "常见问题", "免责声明", "意见反馈",
                "分享推广", "我的分享",
                "版本号"};
        for (int i = 0; i < icons.length; i++) {
            Menu item = new Menu();
            item.icon = icons[i];
            item.title = titles[i];
            list.add(item);
        }
        // The adapter is kept in a field so that onResume can call notifyDataSetChanged on it.
        mMenuAdapter = createAdapter(list);
        mineListView.setAdapter(mMenuAdapter);
    }


    // 适配器
    private CommonAdapter<Menu> createAdapter(final List<Menu> list) {

        // convert receives the row's index in list, not counting the header, so here the first
        // menu row is position 0, while in onItemClick it is position 1.
        return new CommonAdapter<Menu>(getActivity(), list, R.layout.item_mine_listview) {

            @Override
            public void convert(final ViewHolder holder, final Menu item,
                                final int position) {
                final TextView tv = holder.getView(R.id.nameText);
                tv.setText(item.title);
                UIHelper.addDrawable(tv, item.icon, 0, 16);

                final ImageView imageView = holder.getView(R.id.iconImageArraw);
                final TextView tvVersion = holder.getView(R.id.version_info);
                // With seven rows, position 6 is the version row. It hides its divider and arrow
                // and shows the app's version name instead.
                if (position == list.size() - 1) {
                    holder.getView(R.id.diver).setVisibility(View.GONE);
                    tvVersion.setVisibility(View.VISIBLE);
                    tvVersion.setText(SystemUtil.getVersionName(getActivity()));
                    imageView.setVisibility(View.GONE);
                } else if (position == 0) {
                    tvVersion.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    if (User.isLogin()) {
                        if (User.loginUser.type > 0) {
                            tvVersion.setText("已激活");
                        } else {
                            tvVersion.setText("未激活");
                        }
                    } else {
                        tvVersion.setText("未激活");
                    }
                } else {
                    // The remaining rows show the arrow and hide the status text.
                    imageView.setVisibility(View.VISIBLE);
                    tvVersion.setVisibility(View.GONE);
                }
            }
        };
    }


    private void initHeaderView() {
        // Inflated with no parent, because the ListView takes the view as a header below.
        View view = View.inflate(getActivity(), R.layout.layout_userinfo, null);

        ivHead = ((ImageView) view.findViewById(R.id.iv_head));
        ivHead.setOnClickListener(mOnClickListener);

        loginBtn = ((TextView) view.findViewById(R.id.vipBtn));
        loginBtn.setOnClickListener(mOnClickListener);

        name = ((TextView) view.findViewById(R.id.name));

        tvRealTag = ((TextView) view.findViewById(R.id.tv_real_tag));
        tvRealTag.setOnClickListener(mOnClickListener);

        tvWallet = ((TextView) view.findViewById(R.id.tv_wallet));

        // The wallet area is a local variable because only its click matters; tvWallet inside it
        // shows the balance.
        LinearLayout btnWallet = (LinearLayout) view.findViewById(R.id.btn_wallet);
        btnWallet.setOnClickListener(mOnClickListener);


        TextView tv_cash_coupon = (TextView) view.findViewById(R.id.tv_cash_coupon);
        tv_cash_coupon.setOnClickListener(mOnClickListener);

        tv_vip_tag = (TextView) view.findViewById(R.id.vip_tag);
        // After this call the header occupies list position 0, which moves every menu row's click
        // position up by one.
        mineListView.addHeaderView(view);
    }



    /**
     * This field is declared below initHeaderView but is initialised when the fragment is
     * constructed, so it is already set when initHeaderView attaches it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_head:
                    if (User.isLogin()) {
                        startActivity(new Intent(getActivity(), MineDetailInfoActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "未登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.vipBtn:
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    break;
                case R.id.tv_real_tag:
                    if (User.isLogin()) {
                        // Only is_rea 0 opens the upload screen; for other values the tap does
                        // nothing, and showUser disables the tag when is_rea is 1.
                        if (User.loginUser.is_rea == 0) {
                            startActivity(new Intent(getActivity(), RealNameUpLoadImageActivity.class));
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_wallet:
                    if (User.isLogin()) {
                        startActivity(new Intent(getActivity(),WalletActivity.class));
                    } else {
                        // Without a login, the wallet tap shows a dialog that cannot be cancelled
                        // instead of opening the wallet, so the confirm button is the way to close
                        // it.
                        CommonDialog commonDialog = new CommonDialog(getActivity());
                        commonDialog.setDialogLayout(new CommonDialog.DialogLayout() {

                            @Override
                            public boolean isCancelable() {
                                return false;
                            }

                            @Override
                            public void setAttributes(WindowManager.LayoutParams params) {
                                // The integer division happens before the multiplication: a
                                // 1080-pixel-wide screen gives 1080 / 4 * 3 = 810, and 1083 pixels
                                // also gives 270 * 3 = 810.
                                params.width = getResources().getDisplayMetrics().widthPixels / 4 * 3;
                            }

                            @Override
                            public View getContentView(final AlertDialog alertDialog) {

                                View layout = View.inflate(getActivity(), R.layout.dialog_real_tips, null);
                                ((TextView) layout.findViewById(R.id.txt_dialog_message)).setText("您尚未完成实名认证，请先完成实名认证");
                                Button confirmBtn = (Button) layout.findViewById(R.id.btn_confirm_dialog);
                                confirmBtn.setText("确定");
                                confirmBtn.setTextColor(getResources().getColor(R.color.maincolor));
                                //标题
                                ((TextView) layout.findViewById(R.id.txt_dialog_titile)).setText("提示");
                                View.OnClickListener onclickListener = new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.btn_confirm_dialog:
                                                // Dismisses the dialog passed into getContentView.
                                                alertDialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                confirmBtn.setOnClickListener(onclickListener);
                                return layout;
                            }
                        }).show();
                    }
                    break;
                case R.id.tv_cash_coupon:
                    if (User.isLogin()) {
                        startActivity(new Intent(getActivity(), VoucherActivity.class));
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Redraws the profile header and the notification icon for the given login state. onResume
     * calls it on every resume.
     */
    private void showUser(boolean loggedIn) {
        if (loggedIn) {

            // When head_img is empty the load is skipped and the current image stays. If the load
            // fails, the default head drawable is shown.
            if (!TextUtils.isEmpty(User.loginUser.head_img)) {
                Glide.with(this).load(User.loginUser.head_img).error(R.drawable.icon_personal_head)
                        .bitmapTransform(new CropCircleTransformation(getActivity())).crossFade().into(ivHead);
                Log.e("isLogin: ", User.loginUser.head_img);
            }

            name.setText(User.loginUser.name);
            Log.e("isLogin: ",User.loginUser.type+"");
            // The selector drawable is added first, and the enabled flags set below then pick its
            // state: enabled for is_rea 0 and disabled for is_rea 1.
            UIHelper.addDrawable(tvRealTag, R.drawable.selector_tag_able, 1, 16);
            if (User.loginUser.is_rea == 0) {
                tvRealTag.setEnabled(true);
            } else if (User.loginUser.is_rea == 1) {
                tvRealTag.setEnabled(false);
            } else {
                // Any is_rea value other than 0 or 1 replaces the selector with the in-audit icon
                // and leaves the enabled state unchanged.
                UIHelper.addDrawable(tvRealTag, R.mipmap.ic_in_audit_3x, 1, 44,16);
            }

            // Any non-null MsgFromNet.datas selects the "on" notification icon; null selects the
            // plain one.
            if (MsgFromNet.datas != null) {
                UIHelper.addDrawable(tvTitleRight, R.mipmap.ic_user_notification_on_3x, 0, 16);
            } else {
                UIHelper.addDrawable(tvTitleRight, R.mipmap.ic_user_notification_3x, 0, 16);
            }

            // Only the amount is coloured: for example, money 12.5 renders as "12.5元" with "12.5"
            // in the given colour.
            tvWallet.setText(Html.fromHtml("<font color=\"#ffa800\">"+User.loginUser.money+"</font>元"));

            loginBtn.setVisibility(View.GONE);
            name.setText(User.loginUser.name);
            name.setVisibility(View.VISIBLE);
            tv_vip_tag.setVisibility(View.VISIBLE);
            // The VIP tag is always visible when logged in; its enabled state shows whether type >
            // 0.
            if (User.loginUser.type > 0) {
                tv_vip_tag.setEnabled(true);
            } else {
                tv_vip_tag.setEnabled(false);
            }

        } else {
            // Resets the logged-in branch's fields except the notification icon, the real-name
            // tag's drawable and the VIP tag's enabled state.
            ivHead.setImageResource(R.drawable.icon_personal_head);
            name.setText("访客");
            tvRealTag.setEnabled(true);
            tvWallet.setText("0.00元");
            loginBtn.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            tv_vip_tag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser(User.isLogin());
        // Rebinds every row, which makes convert recompute the activation label for the current
        // login state.
        mMenuAdapter.notifyDataSetChanged();
    }
}
