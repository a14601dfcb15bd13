package com.google.android.gms.drive.query;

/**
 * Stands in for Google Play services' Filter: one condition of a drive query (made by Filters).
 */
public interface Filter {
}
