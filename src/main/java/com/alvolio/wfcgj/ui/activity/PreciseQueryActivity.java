/*
 * Fetches the logged-in user's linked accounts and shows each one as a group row in an expandable
 * list. A group's vehicles are loaded only after the user solves an image captcha for that account
 * in a popup and the login request succeeds. The anonymous adapter reads mGroupData, which
 * initData fills from the account request. It keeps each group's vehicle list in its own
 * SparseArray keyed by group position. A successful login triggers the vehicle-list request,
 * stores the result, refreshes the adapter and expands that group. Each vehicle's query button
 * opens CarInfoActivity, while the bind link, the title's right icon and the empty-state image
 * open AddAccountActivity.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.CarList122;
import com.alvolio.wfcgj.response.ImageCode;
import com.alvolio.wfcgj.response.Login122Result;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.response.User122;
import com.alvolio.wfcgj.ui.dialog.PopupWindowDialog;
import com.alvolio.wfcgj.utils.UIHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * @Description:    精准查询列表
 */
public class PreciseQueryActivity extends BaseActivity {


    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;
    @BindView(R.id.expanded_list)
    ExpandableListView expanded_list;
    @BindView(R.id.iv_add_account)
    ImageView iv_add_account;

    /**
     * Holds the accounts from the account request. It stays null until a response with code 0 and
     * a non-null list arrives, and getGroupCount treats null as zero groups.
     */
    private List<User122.DataUser.AccountListUser> mGroupData;

    /**
     * Attached to the list only in initData, once accounts exist, so its group methods read
     * mGroupData directly.
     */
    private BaseExpandableListAdapter mExpandableListAdapter = new BaseExpandableListAdapter() {

        // Vehicle lists keyed by group position. An entry is put only when that group's captcha
        // login and vehicle request both return code 0. A later success for the same group
        // replaces it, and groups with no entry report zero children.
        private SparseArray<List<CarList122.DataUser.CarlistUser>> mChildData = new SparseArray<>();

        @Override
        public int getGroupCount() {
            return mGroupData == null ? 0 : mGroupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildData.get(groupPosition) == null ? 0 : mChildData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Assumes the group already has an entry; the list only asks for children of groups
            // whose count is above zero.
            return mChildData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Concatenates the decimal digits of both positions and parses the result, e.g. group
            // 2, child 5 gives "25" and then id 25.
            return Long.valueOf("" + groupPosition + childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder mGroupViewHolder = null;

            // Inflates a row only when there is no recycled view, and caches its views in a holder
            // kept as the tag. The click listener is attached once here, and positions are
            // refreshed on every bind below.
            if (convertView == null) {
                mGroupViewHolder = new GroupViewHolder();
                convertView = View.inflate(PreciseQueryActivity.this, R.layout.item_expand_listview_group, null);
                mGroupViewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                mGroupViewHolder.tv_to_bind_my_car = (TextView) convertView.findViewById(R.id.tv_to_bind_my_car);
                mGroupViewHolder.tv_to_bind_my_car.setOnClickListener(mOnClickListener);
                mGroupViewHolder.cb_group = (TextView) convertView.findViewById(R.id.cb_group);
                mGroupViewHolder.cb_group.setOnClickListener(mOnClickListener);
                convertView.setTag(mGroupViewHolder);
            } else {
                mGroupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            mGroupViewHolder.nameText.setText(mGroupData.get(groupPosition).vehicleAccount);
            mGroupViewHolder.cb_group.setText(mGroupData.get(groupPosition).ProvinceName);
            // Position tags are rewritten on every bind because a recycled row can come back for
            // another group. The shared mOnClickListener reads them to know which account was
            // tapped.
            mGroupViewHolder.tv_to_bind_my_car.setTag(groupPosition);
            mGroupViewHolder.cb_group.setTag(groupPosition);

            // Shows the dropdown icon only when the group is expanded and already has loaded
            // vehicles. An expanded group with no vehicles, such as one that has not logged in
            // yet, keeps the plain icon.
            if (isExpanded) {
                if(getChildrenCount(groupPosition) > 0){
                    UIHelper.addDrawable(mGroupViewHolder.cb_group, R.mipmap.ic_zola_dropdown_3x, 2, 16);
                }else{
                    UIHelper.addDrawable(mGroupViewHolder.cb_group, R.mipmap.ic_zola_3x, 2, 16);
                }
            } else {
                UIHelper.addDrawable(mGroupViewHolder.cb_group, R.mipmap.ic_zola_3x, 2, 16);
            }
            return convertView;
        }

        class GroupViewHolder {
            TextView nameText;
            TextView tv_to_bind_my_car;
            TextView cb_group;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder mChildViewHolder;
            // Looks up the vehicle before the recycling check, because both new and recycled rows
            // are filled from it below.
            final CarList122.DataUser.CarlistUser carItem = mChildData.get(groupPosition).get(childPosition);

            if (convertView == null) {

                mChildViewHolder = new ChildViewHolder();
                convertView = View.inflate(PreciseQueryActivity.this, R.layout.item_expand_listview_child, null);
                mChildViewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                mChildViewHolder.tv_car_body_code = (TextView) convertView.findViewById(R.id.tv_car_body_code);
                mChildViewHolder.tv_car_heart_code = (TextView) convertView.findViewById(R.id.tv_car_heart_code);
                mChildViewHolder.btn_query = (TextView) convertView.findViewById(R.id.btn_query);
                mChildViewHolder.btn_query.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the [group, child] pair stored on the button at bind time. This
                        // lets one listener per inflated row serve whatever position the row
                        // currently shows.
                        Integer[] itemPos = (Integer[]) v.getTag();
                        Log.e("onClick: ",  itemPos[0] + " | "+ itemPos[1]);
                        CarList122.DataUser.CarlistUser selectItem = mChildData.get(itemPos[0]).get(itemPos[1]);
                        // Passes the vehicle's fields and its owning account's vehicleAccount,
                        // plus the fixed QUERY_TYPE and img_path values.
                        startActivity(new Intent(PreciseQueryActivity.this, CarInfoActivity.class)
                                .putExtra("carNumber",selectItem.carnumber)
                                .putExtra("carCode",selectItem.carcode)
                                .putExtra("carDriveNumber",selectItem.cardrivenumber)
                                .putExtra("proprefix",selectItem.proprefix)
                                .putExtra("vehicleAccount",mGroupData.get(itemPos[0]).vehicleAccount)
                                .putExtra("QUERY_TYPE", 1)
                                .putExtra("img_path", "-1"));
                    }
                });
                convertView.setTag(mChildViewHolder);
            } else {
                mChildViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // Reset on every bind so a recycled row's button points at its current position.
            mChildViewHolder.btn_query.setTag(new Integer[]{groupPosition,childPosition});
            // Shows the plate as prefix followed by number, with the two codes on the next lines.
            mChildViewHolder.nameText.setText(carItem.proprefix + carItem.carnumber);
            mChildViewHolder.tv_car_body_code.setText(carItem.carcode);
            mChildViewHolder.tv_car_heart_code.setText(carItem.cardrivenumber);

            return convertView;
        }


        class ChildViewHolder{
            TextView nameText;
            TextView tv_car_heart_code;
            TextView tv_car_body_code;
            TextView btn_query;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        // Shared by every group row. It dispatches on view id and takes the group position from
        // the tag set in getGroupView.
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cb_group:
                        // Anchors the popup on the title view's grandparent.
                        ViewGroup parent = (ViewGroup) tvTitleCenter.getParent().getParent();
                        int groupPosition = (int) view.getTag();
                        showPopupWindowDialog(parent, groupPosition);

                        break;
                    case R.id.tv_to_bind_my_car:
                        // Opens AddAccountActivity for the tapped account, passing its
                        // vehicleAccount as add_car122 and its userType as user_type.
                        startActivity(new Intent(PreciseQueryActivity.this
                                , AddAccountActivity.class).putExtra("add_car122",
                                mGroupData.get((int) view.getTag()).vehicleAccount)
                                .putExtra("user_type",mGroupData.get((int) view.getTag()).userType));
                        break;
                }
            }
        };

        /**
         * 显示验证码登录弹窗
         *
         * @param v
         * @param position
         */
        private void showPopupWindowDialog(View v, final int position) {
            // Captured so requestCode can send this account's userType with every captcha request.
            final User122.DataUser.AccountListUser user122 = mGroupData.get(position);
            // Anonymous PopupWindowDialog. getPopupWindowContentView builds its content, and
            // position(3).showMinMenu(v) shows it anchored at v.
            new PopupWindowDialog(PreciseQueryActivity.this) {

                private EditText etCode;
                private View.OnClickListener mOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btn_sure:
                                // Reads the tag set on the confirm button in
                                // getPopupWindowContentView, which equals the position argument.
                                final int groupPosition = (int) view.getTag();
                                final String vehicleAccount = mGroupData.get(groupPosition).vehicleAccount;
                                // Shows loading, then sends the login request with the user id,
                                // the account and the typed code.
                                requestLoading();
                                HttpRequest.login122(PreciseQueryActivity.this, "" + User.loginUser.id, vehicleAccount, etCode.getText().toString(), new LoadingCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        Log.e("login122: ", response.body());
                                        // Parses the reply, hides loading and toasts the server
                                        // message whatever the code is. Only code 0 goes on to
                                        // fetch vehicles.
                                        Login122Result loginResult = new Gson().fromJson(response.body(), Login122Result.class);
                                        requestFinish();
                                        Toast.makeText(getApplicationContext(),loginResult.msg,Toast.LENGTH_SHORT).show();
                                        if(loginResult.code == 0){
                                            HttpRequest.get122Car(PreciseQueryActivity.this, User.loginUser.id, vehicleAccount, new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    Log.e("carList122: ", response.body());
                                                    CarList122 carList122 = new Gson().fromJson(response.body(), CarList122.class);
                                                    if (carList122.code == 0){
                                                        // Stores the list first, so that after
                                                        // notifyDataSetChanged getChildrenCount sees it.
                                                        // Expanding the group then shows the rows and the
                                                        // dropdown icon.
                                                        mChildData.put(groupPosition, carList122.data.carlist);
                                                        notifyDataSetChanged();
                                                        expanded_list.expandGroup(groupPosition);
                                                    }else{
                                                        Toast.makeText(getApplicationContext(),carList122.msg,Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                // Closes the popup right after the request is queued, without
                                // waiting for the reply; all results are handled in the callbacks.
                                dismiss();
                                break;
                            case R.id.code:
                                // Tapping the captcha image fetches a fresh one into the same
                                // view.
                                requestCode((ImageView) view);
                                break;
                        }
                    }
                };

                @Override
                public View getPopupWindowContentView() {
                    ViewGroup layout = (ViewGroup) View.inflate(PreciseQueryActivity.this,
                            R.layout.layout_popup_dialog_code, null);
                    ImageView ivCode = (ImageView) layout.findViewById(R.id.code);
                    // Loads a captcha as soon as the content is built, so the image is ready when
                    // the popup appears.
                    requestCode(ivCode);
                    etCode = (EditText) layout.findViewById(R.id.dialog_et_input);
                    Button btnSure = (Button) layout.findViewById(R.id.btn_sure);
                    btnSure.setTag(position);
                    ivCode.setOnClickListener(mOnClickListener);
                    btnSure.setOnClickListener(mOnClickListener);
                    return layout;
                }

                /**
                 * @描述 请求验证码
                 */
                private void requestCode(final ImageView ivCode) {
                    // Requests a captcha for this account's userType. On code 0 Glide loads
                    // captchaImgUrl and shows the fallback drawable if loading fails. A non-zero
                    // code or any exception while parsing shows the same failure toast.
                    HttpRequest.getCarLoginCode122(User.loginUser.id, user122.userType, PreciseQueryActivity.this, new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                ImageCode imageCode = new Gson().fromJson(response.body(), ImageCode.class);
                                if (imageCode.code == 0) {
                                    Glide.with(PreciseQueryActivity.this)
                                            .load(imageCode.data.captchaImgUrl)
                                            .fitCenter() //居中自适应
                                            .error(R.drawable.icon_personal_head)
                                            .crossFade()
                                            .into(ivCode);
                                } else {
                                    Toast.makeText(getApplicationContext(), "验证码获取失败", Toast
                                            .LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "验证码获取失败", Toast
                                        .LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }.position(3)
                    .showMinMenu(v);
        }
    };



    @Override
    protected int setLayoutRes() {
        return R.layout.activity_precise_query;
    }

    @Override
    protected void initView() {
        // Shows the back button and the right add icon, which onClick handles.
        tvTitleLeft.setVisibility(View.VISIBLE);
        //设置中间标题的文字
        tvTitleCenter.setText("精准查询");
        //设置右边的图标
        tvTitleRight.setVisibility(View.VISIBLE);
        UIHelper.addDrawable(tvTitleRight, R.mipmap.ic_add_to_3x, 2, 16);
    }

    @Override
    protected void initData() {
        /**
         * 获取122账号
         */
        requestLoading();
        // Shows loading, then requests the accounts. On code 0 with a non-null list it shows the
        // list and attaches the adapter. Any other reply shows the add-account image instead.
        HttpRequest.get122User(this, User.loginUser.id,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                User122 users = new Gson().fromJson(response.body(), User122.class);
                Log.e("getAccount", response.body());
                requestFinish();
                if(users.code == 0){
                        if(users.data.accountList != null){
                            iv_add_account.setVisibility(View.GONE);
                            expanded_list.setVisibility(View.VISIBLE);
                            mGroupData = users.data.accountList;
                            // Set here rather than in initView, so the list gets an adapter only
                            // once account data exists.
                            expanded_list.setAdapter(mExpandableListAdapter);
                            mExpandableListAdapter.notifyDataSetChanged();
                        }else{
                            iv_add_account.setVisibility(View.VISIBLE);
                            expanded_list.setVisibility(View.GONE);
                        }
                }else{
                    iv_add_account.setVisibility(View.VISIBLE);
                    expanded_list.setVisibility(View.GONE);
                }
            }
            // On network failure, hides loading and toasts; the views keep their layout defaults.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                requestFinish();
                Toast.makeText(getApplicationContext(),"网络请求失败",Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * The back button finishes the activity. The right icon and the empty-state image both open
     * AddAccountActivity with no extras.
     */
    @OnClick({R.id.tv_title_left, R.id.tv_title_right,R.id.iv_add_account})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                startActivity(new Intent(this,AddAccountActivity.class));
                break;
            case R.id.iv_add_account:
                startActivity(new Intent(this,AddAccountActivity.class));
            default:
                break;
        }
    }

}
