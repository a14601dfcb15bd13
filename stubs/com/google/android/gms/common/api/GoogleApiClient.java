/*
 * Records the registered callbacks and notifies them from connect(); the failure listener is
 * dropped.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play services' GoogleApiClient (common.api). There is no Play services
 * process to bind to: connect() always succeeds (onConnected on the main thread) and the local
 * Drive and sign-in replacements work with or without it. The client only carries the Context
 * whose files folder holds the local drive.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (final ConnectionCallbacks callback : callbacks) {
            PendingResult.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected(null);
                }
            });
        }
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * Ignores its arguments: Play services would connect and disconnect the client with the
         * activity's lifecycle, but here nothing connects until connect() is called.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
