package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Google Play services' PendingResult (common.api). The local replacements finish
 * their work when called, so the result is already known; as in Play services, the callback set
 * here runs later on the main thread.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
