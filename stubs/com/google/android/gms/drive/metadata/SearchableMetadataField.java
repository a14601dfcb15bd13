package com.google.android.gms.drive.metadata;

/**
 * Stands in for Google Play services' SearchableMetadataField: a metadata field a query may
 * filter on (only SearchableField.TITLE here).
 */
public interface SearchableMetadataField<T> {
}
