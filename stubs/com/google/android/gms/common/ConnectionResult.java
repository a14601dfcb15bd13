package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stands in for Google Play services' ConnectionResult. The local client never fails to
 * connect, so nothing creates one; a failure would have no resolution.
 */
public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * This stub always returns false, unlike Play services, which returns true when the error
     * carries a resolution intent.
     */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }

    public int getErrorCode() {
        return errorCode;
    }
}
