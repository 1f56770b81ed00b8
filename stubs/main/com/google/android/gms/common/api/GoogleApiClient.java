// Stand-in for Google Play services' API client. No sign-in service here: connect succeeds on the
// main looper as for a signed-in player, unless requireSignInOnNextConnect was called, when that
// connect fails with a result whose resolution is the sign-in screen.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in flag is static, so every client shares it and whichever client connects next clears
 * it; only that one connect fails.
 */
public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static boolean signInRequired;
    private final Context context;
    private final List<String> apis;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    public static void requireSignInOnNextConnect() {
        signInRequired = true;
    }

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public void connect() {
        final boolean fail = signInRequired;
        signInRequired = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    Log.i("GoogleApiClient", "sign-in required");
                    Intent signIn = new Intent("com.google.android.gms.SIGN_IN").setPackage(context.getPackageName());
                    failedListener.onConnectionFailed(new ConnectionResult(
                            PendingIntent.getActivity(context, 0, signIn, PendingIntent.FLAG_IMMUTABLE)));
                } else {
                    Log.i("GoogleApiClient", "connected to " + apis);
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        Log.i("GoogleApiClient", "disconnected");
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final List<String> apis = new ArrayList<String>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /**
         * APIs and scopes go into one list of strings, where the library's addApi and addScope
         * take Api and Scope objects.
         */
        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            apis.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
