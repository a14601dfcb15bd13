package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

/**
 * Stands in for Google Play services' SearchableField: the title field is the only one queried.
 */
public final class SearchableField {
    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<String>() {
    };

    private SearchableField() {
    }
}
