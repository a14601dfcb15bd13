package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Api (common.api): the key a GoogleApiClient.Builder is
 * given in addApi (Drive.API, Auth.GOOGLE_SIGN_IN_API). Here it carries nothing.
 */
public final class Api<O> {
}
