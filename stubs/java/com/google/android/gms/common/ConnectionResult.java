/*
 * Stand-in for the Play Games sign-in service's failed connection (see GoogleApiClient): its
 * resolution is the sign-in, which accepts.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
    private final GoogleApiClient client;
    private final Intent resolution = new Intent("com.google.android.gms.SIGN_IN");

    public ConnectionResult(GoogleApiClient client) {
        this.client = client;
    }

    public boolean hasResolution() {
        // Always true in this stub, whereas the real class returns false when no pending
        // resolution exists.
        return resolution != null;
    }

    /** Opens the sign-in for result; the stand-in's sign-in accepts, so the next connect() signs in. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        client.signedIn = true;
        activity.startActivityForResult(resolution, requestCode);
    }
}
