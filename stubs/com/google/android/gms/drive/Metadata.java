package com.google.android.gms.drive;

/**
 * Stands in for Google Play services' Metadata: what a query tells about one stored file. The
 * local drive keeps the title only, which is also the original file name.
 */
public final class Metadata {
    private final String title;
    private final DriveId driveId;

    Metadata(String title, DriveId driveId) {
        this.title = title;
        this.driveId = driveId;
    }

    public String getTitle() {
        return title;
    }

    public String getOriginalFilename() {
        return title;
    }

    /**
     * Always false here, unlike Play services.
     */
    public boolean isTrashed() {
        return false;
    }

    public boolean isTrashable() {
        return true;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
