/*
 * Accepts broadcasts and ignores each one, because onReceive has an empty body.
 */
package com.drabeto.callrecorder.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
