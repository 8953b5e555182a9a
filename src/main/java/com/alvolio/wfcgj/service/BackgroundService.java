package com.alvolio.wfcgj.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.MsgFromNet;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.ui.activity.MsgActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the logged-in user's messages each time it is started, keeps the unread ones in
 * MsgFromNet.datas and posts one notification for them.
 */
public class BackgroundService extends Service {

    private static final String CHANNEL_ID = "msg";
    private static final int NOTIFY_ID = 1;

    private NotificationManager notifyManager;

    public class MyBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "用户通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (User.loginUser != null) {
            getMsg();
        }
        return START_NOT_STICKY;
    }

    public NotificationManager getNotifyManager() {
        return notifyManager;
    }

    private void getMsg() {
        HttpRequest.getMsg(User.loginUser.id, 1, 20, 0, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                MsgFromNet msg = new Gson().fromJson(response.body(), MsgFromNet.class);
                // Status 0 is unread; readMsg sets it to 1.
                List<MsgFromNet.RowsUser> unread = new ArrayList<>();
                for (MsgFromNet.RowsUser row : msg.rows) {
                    if (row.status == 0) {
                        unread.add(row);
                    }
                }
                // datas stays null when nothing is unread, so the mine page shows no new-message icon.
                if (unread.size() > 0) {
                    MsgFromNet.datas = unread;
                    notifyUnread(unread);
                }
            }
        });
    }

    private void notifyUnread(List<MsgFromNet.RowsUser> unread) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, MsgActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("您有" + unread.size() + "条未读通知")
                .setContentText(unread.get(0).content)
                .setContentIntent(open)
                .setAutoCancel(true);
        notifyManager.notify(NOTIFY_ID, builder.build());
    }
}
