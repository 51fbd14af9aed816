/*
 * Callback base: onError and onComplete required, onProgress optionally overridden.
 */
package com.sf.flat.util.callback;

public abstract class TaskCallback {
    public abstract void onError(int code, String msg);

    public void onProgress(int pos) {

    }

    public abstract void onComplete();
}
