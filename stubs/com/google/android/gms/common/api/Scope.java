package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Scope (common.api): an OAuth scope string, only carried.
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
