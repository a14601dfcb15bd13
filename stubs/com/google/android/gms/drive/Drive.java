package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stands in for Google Play services' Drive entry point. Google Drive cannot be reached here, so
 * Drive.DriveApi is a small local drive kept in the app's own files folder (files/drive, apart
 * from the recordings folder): see LocalDrive.
 */
public final class Drive {
    public static final Api<?> API = new Api<Object>();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new LocalDrive();

    private Drive() {
    }
}
