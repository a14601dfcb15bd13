package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play services' Query: a query with no filter finds every file, otherwise
 * the files whose title meets every filter.
 */
public final class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    /** Used by the local drive (com.google.android.gms.drive.LocalDrive) to run the query. */
    public boolean matches(String title) {
        for (Filter filter : filters) {
            if (!Filters.matches(filter, title)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
