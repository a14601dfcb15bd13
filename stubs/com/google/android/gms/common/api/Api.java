package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Api (common.api): the key a GoogleApiClient.Builder is
 * given in addApi (Drive.API, Auth.GOOGLE_SIGN_IN_API). Here it only carries a name.
 */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
