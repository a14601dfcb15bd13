package com.google.android.gms.drive;

/**
 * Stands in for Google Play services' DriveId: the id of a file in the local drive (the name of
 * its folder under files/drive).
 */
public final class DriveId {
    private static final String PREFIX = "DriveId:";

    final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public static DriveId decodeFromString(String encoded) {
        // This stub does not check the prefix, unlike Play services, which throws
        // IllegalArgumentException for a string that lacks it.
        return new DriveId(encoded.substring(PREFIX.length()));
    }

    public String encodeToString() {
        return PREFIX + resourceId;
    }

    public DriveFile asDriveFile() {
        return new LocalDrive.LocalFile(resourceId);
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
