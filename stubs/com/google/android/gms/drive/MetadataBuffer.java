package com.google.android.gms.drive;

import java.util.List;

/**
 * Stands in for Google Play services' MetadataBuffer: the files a query found, as they were when
 * it ran.
 */
public final class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }
}
