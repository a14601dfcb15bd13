package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' ResultCallback (common.api).
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
