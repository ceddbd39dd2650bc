/*
 * Stand-in for Google Play services' GoogleApiClient. Connecting fails as the real service would when
 * Play services are not available (GoogleApiAvailability) or no player is signed in to Games (then
 * with the sign-in screen as resolution); otherwise it connects and hands over the Games connection
 * hint. Callbacks come back at once, on the caller's thread.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connection_hint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context m_context;
        private final ConnectionCallbacks m_callbacks;
        private final OnConnectionFailedListener m_listener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            m_context = context;
            m_callbacks = callbacks;
            m_listener = listener;
        }

        /**
         * Ignores the API, as addScope ignores the scope; connecting here never depends on what
         * was added, unlike the real client.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_context, m_callbacks, m_listener);
        }
    }

    private final Context m_context;
    private final ConnectionCallbacks m_callbacks;
    private final OnConnectionFailedListener m_listener;
    private boolean m_connected = false;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        m_context = context;
        m_callbacks = callbacks;
        m_listener = listener;
    }

    public void connect() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_context);
        if (status != ConnectionResult.SUCCESS) {
            m_listener.onConnectionFailed(new ConnectionResult(status, null));
            return;
        }
        Bundle hint = Games.connectionHint();
        if (hint == null) {
            Intent sign_in = new Intent(Games.ACTION_SIGN_IN);
            m_listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    PendingIntent.getActivity(m_context, 0, sign_in, PendingIntent.FLAG_IMMUTABLE)));
            return;
        }
        m_connected = true;
        m_callbacks.onConnected(hint);
    }

    public void disconnect() {
        m_connected = false;
    }

    public boolean isConnected() {
        return m_connected;
    }
}
