/*
 * Stand-in for the Plus API names that the Play Games client (see GoogleApiClient) is built with.
 */
package com.google.android.gms.plus;

public final class Plus {
    /**
     * A plain string here, not the real Api object.
     */
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
