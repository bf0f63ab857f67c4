/*
 * Keeps download rows in one SQLite table and serves them as a ContentProvider whose URIs select
 * all rows, one row by id, or only rows not marked deleted. Inserts and updates that change rows
 * notify observers and kick the DownloadWorker created in onCreate; the worker reads the same
 * database through getDatabase and writes progress back through write, which notifies without
 * kicking, so its own writes start no new scans. Where joins each URI's restriction with the
 * caller's selection for query, update and delete alike.
 */
package com.loopeer.android.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * The downloads table, in the app's own process. Every change is notified under
 * {@link Downloads.Impl#CONTENT_ROOT_URI} and wakes the {@link DownloadWorker}.
 */
public class DownloadProvider extends ContentProvider {

    private static final String DB_NAME = "downloads.db";
    private static final int DB_VERSION = 1;

    private static final int ALL_DOWNLOADS = 1;
    private static final int ALL_DOWNLOADS_ID = 2;
    private static final int LOOPEER_DOWNLOADS = 3;

    /**
     * "#" matches a numeric segment only, so a URI such as all_downloads/abc matches nothing and
     * Where throws for it.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(Downloads.AUTHORITY, "all_downloads", ALL_DOWNLOADS);
        sURIMatcher.addURI(Downloads.AUTHORITY, "all_downloads/#", ALL_DOWNLOADS_ID);
        sURIMatcher.addURI(Downloads.AUTHORITY, "loopeer_downloads", LOOPEER_DOWNLOADS);
    }

    private SQLiteOpenHelper mOpenHelper;
    private DownloadWorker mWorker;

    /**
     * Builds the single table; its defaults matter to the rest: total bytes start at -1 until the
     * server gives a length, control, deleted and decryption start at 0, and allowed network types
     * at -1, which the worker treats as any network.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + Downloads.Impl.TABLE + "("
                    + Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Downloads.Impl.COLUMN_URI + " TEXT,"
                    + Downloads.Impl.COLUMN_FILE_NAME_HINT + " TEXT,"
                    + Downloads.Impl._DATA + " TEXT,"
                    + Downloads.Impl.COLUMN_MIME_TYPE + " TEXT,"
                    + Downloads.Impl.COLUMN_MEDIAPROVIDER_URI + " TEXT,"
                    + Downloads.Impl.COLUMN_DESTINATION + " INTEGER,"
                    + Downloads.Impl.COLUMN_CONTROL + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.Impl.COLUMN_STATUS + " INTEGER,"
                    + Downloads.Impl.COLUMN_FAILED_CONNECTIONS + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.Impl.COLUMN_LAST_MODIFICATION + " INTEGER,"
                    + Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER NOT NULL DEFAULT -1,"
                    + Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.Impl.COLUMN_TITLE + " TEXT,"
                    + Downloads.Impl.COLUMN_DESCRIPTION + " TEXT,"
                    + Downloads.Impl.COLUMN_DELETED + " INTEGER NOT NULL DEFAULT 0,"
                    + Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES + " INTEGER NOT NULL DEFAULT -1,"
                    + Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI + " INTEGER NOT NULL DEFAULT 1,"
                    + ExtraColumn.COLUMN_TOTAL + " INTEGER NOT NULL DEFAULT 0,"
                    + ExtraColumn.COLUMN_CURRENT + " INTEGER NOT NULL DEFAULT 0,"
                    + ExtraColumn.COLUMN_THUMBNAIL + " TEXT,"
                    + ExtraColumn.COLUMN_BORROW_DATE + " INTEGER,"
                    + ExtraColumn.COLUMN_EXPIRED_DATE + " INTEGER,"
                    + ExtraColumn.COLUMN_EXPIRED_DAY + " INTEGER,"
                    + ExtraColumn.COLUMN_REQUEST_URI + " TEXT,"
                    + ExtraColumn.COLUMN_UNIT_DOMAIN + " TEXT,"
                    + ExtraColumn.COLUMN_RESOURCE_ID + " TEXT,"
                    + ExtraColumn.COLUMN_RESOURCE_TYPE + " TEXT,"
                    + ExtraColumn.COLUMN_RECENTLY_DATE + " INTEGER NOT NULL DEFAULT 0,"
                    + ExtraColumn.COLUMN_CUSTOMER_DATA + " TEXT,"
                    + ExtraColumn.COLUMN_DECRYPTION + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // The helper opens the database only on its first getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        // The worker's constructor registers its connectivity receiver on this provider's context.
        mWorker = new DownloadWorker(this, getContext());
        // Rows left runnable by an earlier process start again.
        mWorker.kick();
        return true;
    }

    SQLiteDatabase getDatabase() {
        // The worker calls this too, so provider and worker share one database through the same
        // helper.
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown URI throws IllegalArgumentException here, before the database is touched.
        Where where = new Where(uri, selection, selectionArgs);
        Cursor cursor = getDatabase().query(Downloads.Impl.TABLE, projection, where.selection, where.args,
                null, null, sortOrder);
        // Cursors are tied to CONTENT_ROOT_URI, so observers such as ThrottlingCursorLoader can
        // reload on changes reported under it.
        cursor.setNotificationUri(getContext().getContentResolver(), Downloads.Impl.CONTENT_ROOT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // The caller's values are copied, so forcing status, time and _data below does not alter
        // the Request's own values.
        ContentValues values = new ContentValues(initialValues);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        values.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        // _data takes the file name hint, which is null for app-files requests; the worker reads
        // that null as "choose a path yourself".
        values.put(Downloads.Impl._DATA, values.getAsString(Downloads.Impl.COLUMN_FILE_NAME_HINT));
        long id = getDatabase().insert(Downloads.Impl.TABLE, null, values);
        // Notifying first lets lists show the new pending row; the kick then has the worker's scan
        // pick it up.
        notifyChange();
        mWorker.kick();
        return ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        int count = getDatabase().update(Downloads.Impl.TABLE, values, where.selection, where.args);
        // An update that matched nothing neither notifies nor kicks, for example pausing an id
        // whose row is already gone.
        if (count > 0) {
            notifyChange();
            mWorker.kick();
        }
        return count;
    }

    /**
     * Removes the rows and their files at once; a running download of one of them stops when it
     * next finds its row gone.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The _data paths are read before the rows are deleted, since afterwards there is nothing
        // left to read them from.
        Where where = new Where(uri, selection, selectionArgs);
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(Downloads.Impl.TABLE, new String[]{Downloads.Impl._DATA},
                where.selection, where.args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    // The result of File.delete is not checked, so a file that was never written
                    // does not stop the row's removal.
                    new File(cursor.getString(0)).delete();
                }
            }
        } finally {
            cursor.close();
        }
        // No kick here: a running task learns its row is gone when its next progress write matches
        // 0 rows.
        int count = db.delete(Downloads.Impl.TABLE, where.selection, where.args);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Used by the worker: writes one row without waking the worker again.
     */
    int write(long id, ContentValues values) {
        // The count returned tells the worker whether its row still exists; 0 means it was
        // deleted.
        int count = getDatabase().update(Downloads.Impl.TABLE, values, Downloads.Impl._ID + "=?",
                new String[]{String.valueOf(id)});
        // Notifies even when nothing matched, so observers hear every progress write.
        notifyChange();
        return count;
    }

    void notifyChange() {
        getContext().getContentResolver().notifyChange(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, null);
    }

    /**
     * The caller's selection joined with what the URI adds: a row id, or the shelf's "not deleted".
     */
    private static final class Where {
        /**
         * The selection and args that query, update and delete pass on to SQLite.
         */
        String selection;
        String[] args;

        /**
         * For example all_downloads/7 with selection "status=?" and args {"8"} gives "_id=? AND
         * (status=?)" with args {"7", "8"}: the id's argument comes first because its placeholder
         * does.
         */
        Where(Uri uri, String selection, String[] selectionArgs) {
            String extra;
            String[] extraArgs = new String[0];
            switch (sURIMatcher.match(uri)) {
                case ALL_DOWNLOADS:
                    extra = null;
                    break;
                case ALL_DOWNLOADS_ID:
                    extra = Downloads.Impl._ID + "=?";
                    extraArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                    break;
                case LOOPEER_DOWNLOADS:
                    // This condition has no placeholder, so extraArgs stays empty.
                    extra = Downloads.Impl.COLUMN_DELETED + "=0";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            if (extra == null) {
                // For all_downloads the caller's selection and args pass unchanged, nulls
                // included.
                this.selection = selection;
                this.args = selectionArgs;
                return;
            }
            // The parentheses keep an OR in the caller's selection from escaping the added
            // condition.
            this.selection = TextUtils.isEmpty(selection) ? extra : extra + " AND (" + selection + ")";
            int n = selectionArgs == null ? 0 : selectionArgs.length;
            this.args = new String[extraArgs.length + n];
            System.arraycopy(extraArgs, 0, this.args, 0, extraArgs.length);
            if (n > 0) {
                System.arraycopy(selectionArgs, 0, this.args, extraArgs.length, n);
            }
        }
    }
}
