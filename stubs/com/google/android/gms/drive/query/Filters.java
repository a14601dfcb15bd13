package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for Google Play services' Filters: "field equals value" and "all of these".
 */
public final class Filters {
    private Filters() {
    }

    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return new Eq(field, value);
    }

    public static Filter and(Filter filter, Filter... additionalFilters) {
        List<Filter> all = new ArrayList<>();
        all.add(filter);
        all.addAll(Arrays.asList(additionalFilters));
        return new And(all);
    }

    /**
     * An equals filter on any field other than the title lets every file through in this stub,
     * unlike Play services, which filters on that field.
     */
    static boolean matches(Filter filter, String title) {
        if (filter instanceof Eq) {
            Eq eq = (Eq) filter;
            return eq.field != SearchableField.TITLE || eq.value.equals(title);
        }
        for (Filter part : ((And) filter).filters) {
            if (!matches(part, title)) {
                return false;
            }
        }
        return true;
    }

    private static final class Eq implements Filter {
        final SearchableMetadataField<?> field;
        final Object value;

        Eq(SearchableMetadataField<?> field, Object value) {
            this.field = field;
            this.value = value;
        }
    }

    private static final class And implements Filter {
        final List<Filter> filters;

        And(List<Filter> filters) {
            this.filters = filters;
        }
    }
}
