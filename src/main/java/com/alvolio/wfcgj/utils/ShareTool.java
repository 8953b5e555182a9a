/*
 * Shares a bitmap and a link to one of five social platforms through ShareSDK. toShare unpacks its
 * arguments, resolves the platform and builds a listener. Building that listener shows a toast at
 * once, and later shows another toast on error, completion or cancel. shareImage then fills the
 * share parameters and starts the share.
 */
package com.alvolio.wfcgj.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alvolio.wfcgj.R;

import java.util.HashMap;

public class ShareTool {
    /**
     * Order matters: the index passed to toShare as args[1] picks an entry here, so it must be 0
     * to 4.
     */
    private static final String[] platName = {
            WechatMoments.NAME,
            Wechat.NAME,
            QZone.NAME,
            QQ.NAME,
            SinaWeibo.NAME
    };
    /**
     * 图片分享
     */
    private static void shareImage(Context context, PlatformActionListener platformActionListener, Bitmap image, String... strings) {
        // strings[0] is the platform name and strings[1] the link, which is used for the title
        // link, the share URL and the site URL.
        Platform platform = ShareSDK.getPlatform(strings[0]);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);// 设置分享类型
        sp.setText("\u5fae\u4ed8\u8f66\u7ba1\u5bb6-\u4e00\u952e\u8f7b\u677e\u89e3\u51b3\u8fdd\u7ae0");
        sp.setTitle("\u5fae\u4ed8\u8f66\u7ba1\u5bb6-\u4e00\u952e\u8f7b\u677e\u89e3\u51b3\u8fdd\u7ae0");
        sp.setTitleUrl(strings[1]); // 标题的超链接
        sp.setUrl(strings[1]);
        sp.setComment("");
        // The site name comes from the app_name string resource.
        sp.setSite(context.getString(R.string.app_name));
        sp.setSiteUrl(strings[1]);
        sp.setImageData(image);
        // The listener is set on the platform before share is called, so it is in place for every
        // callback of this share.
        platform.setPlatformActionListener(platformActionListener);// 设置分享事件回调
        // 执行图文分享
        platform.share(sp);
    }
    /**
     * args must be, in order, a Bitmap, an Integer index into platName and a String link; any
     * other types fail the casts.
     */
    public static void toShare(Context mContext, Object... args){
        int index = (Integer) args[1];
        // The name is read from the resolved platform and passed to shareImage, which looks the
        // platform up again by that name.
        String platformName = ShareSDK.getPlatform(platName[index]).getName();
        // The listener, and so its first toast, is built before the share starts.
        shareImage(mContext, buildPlatformActionListener(mContext), (Bitmap) args[0], platformName, (String) args[2]);

    }
    /**
     * 执行图片分享操作时所设置的回调（分享状态监听）
     */
    private static PlatformActionListener buildPlatformActionListener(final Context mContext) {
        // This toast appears as soon as the listener is built, before the share has started.
        Toast.makeText(mContext.getApplicationContext(), "\u5206\u4eab\u64cd\u4f5c\u6b63\u5728\u540e\u53f0\u8fd0\u884c...", Toast.LENGTH_SHORT).show();
        PlatformActionListener listener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext.getApplicationContext(), "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // 回调信息，可以在这里获取详细的分享内容和分享参数信息

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext.getApplicationContext(), "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int action) {

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext.getApplicationContext(), "\u5206\u4eab\u53d6\u6d88", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        return listener;
    }


}
