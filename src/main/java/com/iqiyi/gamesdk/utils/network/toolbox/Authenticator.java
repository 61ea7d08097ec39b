package com.iqiyi.gamesdk.utils.network.toolbox;

import com.android.volley.AuthFailureError;

/**
 * Supplies auth tokens to the network layer. getAuthToken may block and reports failure as
 * AuthFailureError.
 */
public interface Authenticator {
    /** Synchronously gets the auth token. */
    public String getAuthToken() throws AuthFailureError;

    /** Invalidates the provided auth token. */
    public void invalidateAuthToken(String authToken);
}
