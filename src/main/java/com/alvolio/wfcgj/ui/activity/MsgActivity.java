/*
 * Shows the user's notification list. The screen starts and binds BackgroundService, and once
 * connected it cancels every notification held by the service's manager. Messages already cached
 * in the static MsgFromNet.datas are copied in first, and each one is marked read on the server.
 * getMsg then fetches a page and puts its rows at the top of the same list the adapter shows. The
 * service is unbound in onDestroy.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.adapter.CommonAdapter;
import com.alvolio.wfcgj.adapter.ViewHolder;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.MsgFromNet;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.service.BackgroundService;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity {

    @BindView(R.id.msg_list)
    ListView msgList;
    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_empty_tips)
    TextView tv_empty_tips;

    private CommonAdapter<MsgFromNet.RowsUser> listAdapter;
    private Intent intent;
    private List<MsgFromNet.RowsUser> msgData;

    /**
     * On connection, the binder is cast to BackgroundService.MyBinder to reach the service, and
     * all its notifications are cleared.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BackgroundService mService = ((BackgroundService.MyBinder) binder).getService();
            mService.getNotifyManager().cancelAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_msg;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("用户通知");

        // The intent is created here and reused by bindService in initData, so initView must run
        // before initData.
        intent = new Intent(this, BackgroundService.class);
        startService(intent);
    }

    @Override
    protected void initData() {
        // BIND_AUTO_CREATE lets the binding create the service if it is not already running.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

        requestLoading();
        msgData = new ArrayList<>();
        // The cache may be null, in which case only the network fetch fills the list.
        if (MsgFromNet.datas != null) {
            msgData.addAll(MsgFromNet.datas);
            for (int i = 0; i < msgData.size(); i++) {
                HttpRequest.readMsg(msgData.get(i).id, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Each successful read clears the static cache so the next opening does
                        // not add these messages again. msgData keeps its own copy.
                        MsgFromNet.datas = null;
                    }
                });
            }
        }

        // The adapter wraps the same msgData list object, so later inserts show up after
        // notifyDataSetChanged.
        listAdapter = createAdapter();
        msgList.setAdapter(listAdapter);

        getMsg();
    }

    private void getMsg() {
        HttpRequest.getMsg(User.loginUser.id, 1, 20, 1, new LoadingCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                requestFinish();
                MsgFromNet result = new Gson().fromJson(response.body(), MsgFromNet.class);
                // Rows are inserted at index 0, so fetched messages come before the cached ones.
                // For example, 2 cached and 3 fetched give 5 rows with the fetched 3 first.
                msgData.addAll(0, result.rows);
                listAdapter.notifyDataSetChanged();
                // The empty tip is only ever hidden here; it stays visible when both sources are
                // empty.
                if (msgData.size() > 0) {
                    tv_empty_tips.setVisibility(View.GONE);
                }
            }
        });
    }

    private void delMsg(String msg_id) {
        // Sends a delete request for the given id and ignores the reply body.
        HttpRequest.delMsg(msg_id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_center})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    private CommonAdapter<MsgFromNet.RowsUser> createAdapter() {
        return new CommonAdapter<MsgFromNet.RowsUser>(this, msgData, R.layout.item_msg_listview) {

            @Override
            public void convert(ViewHolder holder, MsgFromNet.RowsUser item, int position) {
                ((TextView) holder.getView(R.id.tv_msg_type)).setText("服务通知");
                ((TextView) holder.getView(R.id.tv_msg_content)).setText(item.content);
                ((TextView) holder.getView(R.id.tv_msg_date)).setText(item.time);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with bindService in initData.
        unbindService(mServiceConnection);
    }
}
