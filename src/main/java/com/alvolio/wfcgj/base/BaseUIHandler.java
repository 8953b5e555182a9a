package com.alvolio.wfcgj.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so pending messages do not keep a closed
 * screen alive. Messages that arrive after the owner is gone are dropped.
 */
public abstract class BaseUIHandler<T> extends Handler {

    private WeakReference<T> mReference;

    public BaseUIHandler(T ref) {
        mReference = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        T ref = mReference.get();
        if (ref != null) {
            handleMessage(msg, ref);
        }
    }

    public abstract void handleMessage(Message msg, T ref);
}
