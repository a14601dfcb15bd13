package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stands in for play-services-auth's GoogleSignInAccount: the e-mail the local sign-in returned;
 * it has no photo.
 */
public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * This stub always returns null, unlike Play services, which gives the profile photo's Uri
     * when the account has one.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
