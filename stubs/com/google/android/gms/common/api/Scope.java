package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Scope (common.api): an OAuth scope string, only accepted.
 */
public final class Scope {
    public Scope(String scopeUri) {
    }
}
