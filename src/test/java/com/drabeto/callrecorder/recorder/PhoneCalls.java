/*
 * Stands in for the phone in recorder tests. The constructor resets missedCalls, points external
 * storage at one temp folder, registers PhoneProvider for contacts and the call log, and starts
 * RecordService. Each call step sets ShadowTelephonyManager's state, sends the matching broadcast
 * and runs the main looper, so the service has handled the step before the method returns. answer
 * advances the looper clock by the call's length, and that is what gives recordings their
 * duration.
 */
package com.drabeto.callrecorder.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.FloatingNotes;

/**
 * The phone as Robolectric stands in for it: a running RecordService, the call-state broadcasts
 * with ShadowTelephonyManager's state, and a small contacts and call-log provider in which
 * 5550123 is "Alice".
 */
public class PhoneCalls {
    public static final String ALICE = "5550123";
    /** Missed calls the call log answers with: {number, date}. */
    public static final List<Object[]> missedCalls = new ArrayList<>();

    /** One storage folder for the whole run, as the app keeps the recordings path in static fields. */
    private static final Path STORAGE = storage();

    public final Context app = RuntimeEnvironment.getApplication();
    public final ServiceController<RecordService> service;

    public PhoneCalls() {
        missedCalls.clear();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // One provider class serves both authorities; query tells them apart by the URI's
        // authority.
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        // The arguments are flags 0 and start id 1.
        service = Robolectric.buildService(RecordService.class).create().startCommand(0, 1);
    }

    /** Ends the service and whatever the last test left showing. */
    public void stop() {
        // Sending idle first ends any call a test left ringing or off-hook, for example after ring
        // and answer with no hangUp.
        state(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        FloatingNotes.getInstance().hide();
        service.destroy();
    }

    private static Path storage() {
        try {
            // The exception is wrapped because a static initializer cannot throw a checked
            // exception.
            return Files.createTempDirectory("record-storage");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void incomingCall(String number, int seconds) {
        ring(number);
        answer(seconds);
        hangUp();
    }

    public void outgoingCall(String number, int seconds) {
        // The number reaches the service only through this broadcast, because answer sends no
        // number and no ringing state comes first.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        idle();
        answer(seconds);
        hangUp();
    }

    public void ring(String number) {
        state(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    /** Off-hook, then the call lasts the given seconds. */
    public void answer(int seconds) {
        state(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // The looper runs every task that falls due within that span, so a 12-second call gives a
        // recordInterval of 12000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public void hangUp() {
        state(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    public void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    public static void idle() {
        // This runs only what is due now and does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void state(int callState, String extraState, String number) {
        // The state is set before the broadcast, so a getCallState() read agrees with the state
        // the broadcast announces.
        shadowOf((TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extraState);
        // A null number leaves the extra out, as a withheld caller would.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        idle();
    }

    /** PhoneLookup knows Alice; the call log holds missedCalls. */
    public static class PhoneProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Call-log queries get every missedCalls row, whatever the selection or order.
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                for (Object[] row : missedCalls) {
                    cursor.addRow(row);
                }
            } else if (ALICE.equals(uri.getLastPathSegment())) {
                // The row has three values, so the projection asked for must have three columns.
                cursor.addRow(new Object[]{7L, "Alice", null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept; the provider only answers queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
