/*
 * Delivers a task's state change to a StateListener, either directly on the calling thread or
 * posted to an Android Handler when one was supplied; with no listener it does nothing.
 */
package com.sf.flat.download;

import android.os.Handler;

public class CallbackDispatcher {
    private StateListener listener;
    private Object handler;

    public CallbackDispatcher(StateListener listener, Object handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void dispatch(final DownloadTask task, final TaskStatus status, final Object extra) {
        if (listener == null) {
            return;
        }
        // Any other handler value, null included, runs the listener synchronously so its
        // exceptions reach the caller, while posted calls swallow them.
        if (!(handler instanceof Handler)) {
            listener.onStateChanged(task, status, extra);
        } else {
            ((Handler) handler).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onStateChanged(task, status, extra);
                    } catch (Throwable ex) {
                    }
                }
            });
        }
    }
}
