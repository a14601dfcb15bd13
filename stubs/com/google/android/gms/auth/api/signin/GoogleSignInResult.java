package com.google.android.gms.auth.api.signin;

/**
 * Stands in for play-services-auth's GoogleSignInResult: the account the local sign-in returned.
 */
public final class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{" + account.getEmail() + "}";
    }
}
