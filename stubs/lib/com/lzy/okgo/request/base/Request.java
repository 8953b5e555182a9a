package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

/**
 * Stand-in for OkGo's request base: sends the request with OkHttp off the main thread and hands
 * the result to the callback on the main thread. HTTP 404, 5xx, I/O errors and convertResponse
 * failures go to onError, every other answer to onSuccess.
 */
public abstract class Request<T, R extends Request<T, R>> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final okhttp3.Request.Builder builder;

    protected Request(String url) {
        builder = new okhttp3.Request.Builder().url(url);
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        builder.tag(tag);
        return (R) this;
    }

    /**
     * Sets the method and body on the builder before the request is sent.
     */
    protected abstract void prepare(okhttp3.Request.Builder builder);

    public void execute(final AbsCallback<T> callback) {
        prepare(builder);
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<T>error(e, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    int code = raw.code();
                    if (code == 404 || code >= 500) {
                        response = Response.error(new IOException("HTTP " + code), raw);
                    } else {
                        response = Response.success(callback.convertResponse(raw), raw);
                    }
                } catch (Throwable e) {
                    response = Response.error(e, raw);
                } finally {
                    raw.close();
                }
                deliver(callback, response);
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
