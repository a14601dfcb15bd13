package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Result (common.api): every answer carries a Status.
 */
public interface Result {
    Status getStatus();
}
