package com.google.android.gms.drive;

/**
 * Stands in for Google Play services' MetadataChangeSet: the title of a file to create (the
 * local drive does not keep the starred flag).
 */
public final class MetadataChangeSet {
    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Ignored here; Play services stores the starred flag.
         */
        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
