package com.google.android.gms.drive;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for Google Play services' DriveContents: new contents are written through the output
 * stream, opened contents are read through the input stream.
 */
public interface DriveContents {
    OutputStream getOutputStream();

    InputStream getInputStream();
}
