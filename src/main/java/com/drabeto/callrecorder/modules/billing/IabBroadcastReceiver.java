/*
 * Passes on no data: each broadcast it gets, whatever its intent, becomes one notifyReceived call
 * on the listener given at construction.
 */
package com.drabeto.callrecorder.modules.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    // Forwards every received broadcast to the listener
    public interface OnReceiveListener {
        void notifyReceived();
    }

    private final OnReceiveListener listener;

    public IabBroadcastReceiver(OnReceiveListener l) {
        listener= l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed, and broadcasts are then dropped.
        if (listener!=null) {
            listener.notifyReceived();
        }
    }
}
