package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for Google Drive itself: the drive behind Drive.DriveApi, kept in the app's own files
 * folder, apart from the recordings folder. Each stored file is a folder files/drive/&lt;id&gt;/
 * holding one file named by its title; new contents are written to files/drive/&lt;uuid&gt;.part
 * until createFile moves them in. Every call does its work at once; the callback set on the
 * returned PendingResult runs on the main thread.
 */
final class LocalDrive implements DriveApi, DriveFolder {

    static File root(GoogleApiClient client) {
        File dir = new File(client.getContext().getFilesDir(), "drive");
        dir.mkdirs();
        return dir;
    }

    static File stored(GoogleApiClient client, String id) {
        File[] inside = new File(root(client), id).listFiles();
        return inside == null || inside.length == 0 ? null : inside[0];
    }

    @Override
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        File[] ids = root(client).listFiles();
        if (ids != null) {
            Arrays.sort(ids);
            for (File id : ids) {
                File file = stored(client, id.getName());
                if (file != null && query.matches(file.getName())) {
                    found.add(new Metadata(file.getName(), new DriveId(id.getName())));
                }
            }
        }
        final MetadataBuffer buffer = new MetadataBuffer(found);
        return new PendingResult<MetadataBufferResult>(new MetadataBufferResult() {
            @Override
            public MetadataBuffer getMetadataBuffer() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    @Override
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return contentsResult(new LocalContents(new File(root(client), UUID.randomUUID() + ".part")), Status.RESULT_SUCCESS);
    }

    @Override
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return this;
    }

    @Override
    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new LocalFile(id.resourceId);
    }

    @Override
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        String id = System.currentTimeMillis() + "-" + UUID.randomUUID();
        final boolean saved = ((LocalContents) contents).moveTo(new File(new File(root(client), id), changeSet.getTitle()));
        final DriveFile file = new LocalFile(id);
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public DriveFile getDriveFile() {
                return file;
            }

            @Override
            public Status getStatus() {
                return saved ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
            }
        });
    }

    static PendingResult<DriveContentsResult> contentsResult(final DriveContents contents, final Status status) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return contents;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    static final class LocalFile implements DriveFile {
        private final String id;

        LocalFile(String id) {
            this.id = id;
        }

        @Override
        public DriveId getDriveId() {
            return new DriveId(id);
        }

        /**
         * The mode and the download listener are ignored in this stub, so the contents can be both
         * read and written and no progress is reported, unlike Play services, which opens contents
         * only in the mode asked for and reports download progress to the listener.
         */
        @Override
        public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
            File file = stored(client, id);
            if (file == null) {
                return contentsResult(null, Status.RESULT_INTERNAL_ERROR);
            }
            return contentsResult(new LocalContents(file), Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> delete(GoogleApiClient client) {
            File dir = new File(root(client), id);
            File file = stored(client, id);
            boolean deleted = file != null && file.delete() && dir.delete();
            return new PendingResult<Status>(deleted ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR);
        }
    }

    static final class LocalContents implements DriveContents {
        private final File file;
        private OutputStream out;

        LocalContents(File file) {
            this.file = file;
        }

        /**
         * This stub does not check how the contents were opened, unlike Play services, which gives
         * an output stream only for contents opened for writing.
         */
        @Override
        public synchronized OutputStream getOutputStream() {
            if (out == null) {
                try {
                    out = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return out;
        }

        @Override
        public InputStream getInputStream() {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Closes the stream if the caller left it open and moves the written bytes to target. */
        synchronized boolean moveTo(File target) {
            try {
                if (out != null) {
                    out.close();
                } else if (!file.exists() && !file.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
            target.getParentFile().mkdirs();
            return file.renameTo(target);
        }
    }
}
