/*
 * Turns download requests and controls into writes on DownloadProvider through the
 * ContentResolver. enqueue inserts a Request's collected values as a new row and returns its id,
 * while pause, resume, restart and delete-marking update the control, status or deleted columns of
 * rows by id. Each write that matches a row makes the provider notify observers and wake its
 * worker, which acts on the new values on its next scan. CursorTranslator is the reading side: it
 * wraps a query cursor so status, reason and local_uri read in the public numbering instead of the
 * provider's internal one.
 */
package com.loopeer.android.providers.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import java.io.File;

/**
 * The app's own download manager: requests become rows of {@link DownloadProvider}, whose worker
 * fetches them.
 */
public class DownloadManager {

    /**
     * The public status values are distinct powers of two, so they can be combined as bit flags.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /**
     * Reason codes for a row that reads as STATUS_PAUSED; translateReason picks one from the
     * internal status.
     */
    public static final int PAUSED_WAITING_FOR_NETWORK = 2;
    public static final int PAUSED_QUEUED_FOR_WIFI = 3;
    public static final int PAUSED_UNKNOWN = 4;

    /**
     * Names the translator looks up in a cursor: status, reason and local_uri are rewritten when
     * read, and local_filename and _id feed local_uri.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_LOCAL_FILENAME = "local_filename";

    /**
     * One instance per application context; getInstance replaces it when a different context
     * arrives.
     */
    private static DownloadManager sInstance;

    private final Context mContext;
    private final ContentResolver mResolver;

    private DownloadManager(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        // Keeping the application context rather than the caller's means the instance never holds
        // on to an Activity.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DownloadManager(app);
        }
        return sInstance;
    }

    public long enqueue(Request request) {
        // The provider sets status, modification time and _data itself, so the Request only
        // carries what the caller set. The id is parsed from the last segment of the returned URI.
        Uri uri = mResolver.insert(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, request.mValues);
        return ContentUris.parseId(uri);
    }

    public void pauseDownload(long id) {
        ContentValues values = new ContentValues();
        // Only the control column changes; the worker's next scan stops a running task for this
        // row and, once no task is left, gives it the paused-by-app status.
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
        update(values, id);
    }

    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        // Only the control flag changes; the status is left for the worker's next scan to set from
        // connectivity and the row's network setting.
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
        update(values, id);
    }

    /**
     * Starts the rows again. The worker goes on from the bytes a row kept (with a Range) where its file
     * still holds them, and from the first byte otherwise.
     */
    public void restartDownload(long... ids) {
        ContentValues values = new ContentValues();
        // Clears the failure count the row carried, so a restarted row begins with none.
        values.put(Downloads.Impl.COLUMN_FAILED_CONNECTIONS, 0);
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
        // Pending is the status insert gives a new row, so the worker treats the row like a fresh
        // request.
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        update(values, ids);
    }

    /**
     * Flags the rows; the worker then removes each one's file and row.
     */
    public int markRowDeleted(long... ids) {
        ContentValues values = new ContentValues();
        // The row stays in all_downloads queries until the worker purges it, but loopeer_downloads
        // hides it at once because that URI adds deleted=0.
        values.put(Downloads.Impl.COLUMN_DELETED, 1);
        return update(values, ids);
    }

    /**
     * One update per id through its item URI, summing the rows matched; an empty ids array updates
     * nothing and returns 0, and an id whose row is gone adds 0.
     */
    private int update(ContentValues values, long... ids) {
        int count = 0;
        for (long id : ids) {
            count += mResolver.update(ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id),
                    values, null, null);
        }
        return count;
    }

    public static class Request {
        private final ContentValues mValues = new ContentValues();

        /**
         * With this default the row has no file name hint, so the provider leaves _data null and
         * the worker names the file itself under the app's files folder, from the row id and the
         * URL's last path segment.
         */
        public Request(String url) {
            mValues.put(Downloads.Impl.COLUMN_URI, url);
            mValues.put(Downloads.Impl.COLUMN_DESTINATION, Downloads.Impl.DESTINATION_APP_FILES);
        }

        /**
         * The file is parentDir/subPath; its folders are made now.
         */
        public Request setDestinationDir(String parentDir, String subPath) {
            // For example parentDir "/x/lreader" and subPath "books/a.epub" name
            // /x/lreader/books/a.epub, and the books folder is created here, before any row
            // exists.
            File file = new File(parentDir, subPath);
            File dir = file.getParentFile();
            // An existing folder is accepted; if mkdirs cannot create a missing one, this throws,
            // so no row is enqueued for a place that can't be written.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + dir);
            }
            mValues.put(Downloads.Impl.COLUMN_DESTINATION, Downloads.Impl.DESTINATION_FILE_URI);
            // The absolute path goes into the hint column; the provider's insert copies it into
            // _data, which is where the worker writes and where the provider's delete removes.
            mValues.put(Downloads.Impl.COLUMN_FILE_NAME_HINT, file.getAbsolutePath());
            return this;
        }

        public Request setVisibleInDownloadsUi(boolean isVisible) {
            mValues.put(Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI, isVisible);
            return this;
        }

        public Request setTitle(String title) {
            mValues.put(Downloads.Impl.COLUMN_TITLE, title);
            return this;
        }

        public Request setDescription(String description) {
            mValues.put(Downloads.Impl.COLUMN_DESCRIPTION, description);
            return this;
        }

        /**
         * With true the row waits while Wi-Fi is down.
         */
        public Request setQueuedForWIfi(boolean queuedForWifi) {
            // NETWORK_WIFI makes the worker's scan hold the row as queued-for-Wi-Fi while Wi-Fi is
            // down; NETWORK_ANY only needs some connected network.
            mValues.put(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES, queuedForWifi ? NETWORK_WIFI : NETWORK_ANY);
            return this;
        }

        /**
         * This setter and the ones after it fill app-specific columns that travel with the row for
         * the app's own queries; the worker's download path does not read them.
         */
        public Request setThumbnail(String thumbnail) {
            mValues.put(ExtraColumn.COLUMN_THUMBNAIL, thumbnail);
            return this;
        }

        public Request setResourceId(String resourceId) {
            mValues.put(ExtraColumn.COLUMN_RESOURCE_ID, resourceId);
            return this;
        }

        public Request setResouceType(String resourceType) {
            mValues.put(ExtraColumn.COLUMN_RESOURCE_TYPE, resourceType);
            return this;
        }

        public Request setExpiredDay(int expiredDay) {
            mValues.put(ExtraColumn.COLUMN_EXPIRED_DAY, expiredDay);
            return this;
        }

        public Request setExpiredDate(long expiredDate) {
            mValues.put(ExtraColumn.COLUMN_EXPIRED_DATE, expiredDate);
            return this;
        }

        public Request setBorrowDate(long borrowDate) {
            mValues.put(ExtraColumn.COLUMN_BORROW_DATE, borrowDate);
            return this;
        }

        public Request setUnitDomain(String unitDomain) {
            mValues.put(ExtraColumn.COLUMN_UNIT_DOMAIN, unitDomain);
            return this;
        }

        public Request setCustomerData(String customerData) {
            mValues.put(ExtraColumn.COLUMN_CUSTOMER_DATA, customerData);
            return this;
        }

        public Request setRequestUri(String requestUri) {
            mValues.put(ExtraColumn.COLUMN_REQUEST_URI, requestUri);
            return this;
        }
    }

    /**
     * Values of the allowed-network-types column: -1, which is also the table's default, means any
     * network, and 2 means Wi-Fi only; the worker's scan compares against NETWORK_WIFI.
     */
    static final int NETWORK_ANY = -1;
    static final int NETWORK_WIFI = 2;

    /**
     * Reads the provider's rows as the public API does: "status" as 1/2/4/8/16, "reason" from the
     * internal status and "local_uri" from the local file (or baseUri/_id without one).
     */
    public static class CursorTranslator extends CursorWrapper {
        /**
         * Column indexes are found once in the constructor; a column missing from the projection
         * gives -1, which no caller's index matches, so that translation simply never applies.
         */
        private final Uri mBaseUri;
        private final int mStatusColumn;
        private final int mReasonColumn;
        private final int mLocalUriColumn;

        public CursorTranslator(Cursor cursor, Uri baseUri) {
            super(cursor);
            mBaseUri = baseUri;
            mStatusColumn = cursor.getColumnIndex(COLUMN_STATUS);
            mReasonColumn = cursor.getColumnIndex(COLUMN_REASON);
            mLocalUriColumn = cursor.getColumnIndex(COLUMN_LOCAL_URI);
        }

        @Override
        public int getInt(int columnIndex) {
            // getInt goes through getLong so the translations apply whichever getter a caller
            // uses.
            return (int) getLong(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            if (columnIndex == mStatusColumn) {
                return translateStatus(super.getInt(mStatusColumn));
            } else if (columnIndex == mReasonColumn) {
                // The reason is computed from the internal status value, not read from any column.
                return translateReason(super.getInt(mStatusColumn));
            }
            return super.getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            if (columnIndex == mLocalUriColumn) {
                // For example a local_filename of /a/b.epub reads as "file:/a/b.epub"; without one
                // the result is baseUri with the row's _id appended, such as baseUri/7.
                String path = super.getString(getColumnIndex(COLUMN_LOCAL_FILENAME));
                if (path != null) {
                    return "file:" + path;
                }
                return ContentUris.withAppendedId(mBaseUri, super.getLong(getColumnIndex(COLUMN_ID))).toString();
            }
            return super.getString(columnIndex);
        }

        /**
         * Pending and running map one to one, three internal waiting or paused states fold into
         * STATUS_PAUSED, success maps to STATUS_SUCCESSFUL, and every other value, unknown ones
         * included, reads as STATUS_FAILED.
         */
        static int translateStatus(int status) {
            switch (status) {
                case Downloads.Impl.STATUS_PENDING:
                    return STATUS_PENDING;
                case Downloads.Impl.STATUS_RUNNING:
                    return STATUS_RUNNING;
                case Downloads.Impl.STATUS_PAUSED_BY_APP:
                case Downloads.Impl.STATUS_WAITING_FOR_NETWORK:
                case Downloads.Impl.STATUS_QUEUED_FOR_WIFI:
                    return STATUS_PAUSED;
                case Downloads.Impl.STATUS_SUCCESS:
                    return STATUS_SUCCESSFUL;
                default:
                    return STATUS_FAILED;
            }
        }

        private static int translateReason(int status) {
            switch (status) {
                case Downloads.Impl.STATUS_WAITING_FOR_NETWORK:
                    return PAUSED_WAITING_FOR_NETWORK;
                case Downloads.Impl.STATUS_QUEUED_FOR_WIFI:
                    return PAUSED_QUEUED_FOR_WIFI;
                case Downloads.Impl.STATUS_PAUSED_BY_APP:
                    return PAUSED_UNKNOWN;
                default:
                    // A completed status other than success passes through as the reason, so an
                    // HTTP code of 400 or more that the worker stored as status can reach the
                    // caller; every other status gives 0.
                    return Downloads.Impl.isStatusCompleted(status) && status != Downloads.Impl.STATUS_SUCCESS ? status : 0;
            }
        }
    }
}
