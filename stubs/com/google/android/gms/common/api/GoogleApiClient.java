// Stand-in for Play services' GoogleApiClient: connect() only starts connecting; a run finds the built clients in
// getClients() and plays Play services with deliverConnected / deliverConnectionSuspended / deliverConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {
    private static final List<GoogleApiClient> clients = new CopyOnWriteArrayList<>();

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public static List<GoogleApiClient> getClients() {
        return clients;
    }

    public void connect() {
        if (!connected) connecting = true;
    }

    public void reconnect() {
        connected = false;
        connecting = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void deliverConnected(Bundle connectionHint) {
        connecting = false;
        connected = true;
        for (ConnectionCallbacks c : connectionCallbacks) c.onConnected(connectionHint);
    }

    public void deliverConnectionSuspended(int cause) {
        connected = false;
        for (ConnectionCallbacks c : connectionCallbacks) c.onConnectionSuspended(cause);
    }

    public void deliverConnectionFailed(ConnectionResult result) {
        connecting = false;
        connected = false;
        for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(result);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            clients.add(client);
            return client;
        }
    }
}
