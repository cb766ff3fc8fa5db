/*
 * Builds the client with the Wearable API and registers this helper as both its connection
 * callback and its failure listener, so every client event passes through the three forwarding
 * methods. Each method hands the event to whatever listener is stored at that moment. Events that
 * arrive while no listener is set are dropped, not queued.
 */
package com.ralrobex.champions.utility;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Holds one GoogleApiClient with the Wearable API and hands its connection callbacks on to the
 * listener last set. The caller connects the client.
 */
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final GoogleApiClient googleApiClient;
    private ConnectionListener connectionListener;

    public GoogleApiHelper(Context context) {
        // Registering this object here is what routes client events to the forwarding methods
        // below; build does not connect.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public boolean isGoogleApiClient() {
        return googleApiClient != null;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A null check in each callback lets events arrive before any listener is set.
        if (connectionListener != null) {
            connectionListener.onConnected(bundle);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (connectionListener != null) {
            connectionListener.onConnectionSuspended(cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionListener != null) {
            connectionListener.onConnectionFailed(connectionResult);
        }
    }

    public interface ConnectionListener {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);

        void onConnectionFailed(ConnectionResult connectionResult);
    }
}
