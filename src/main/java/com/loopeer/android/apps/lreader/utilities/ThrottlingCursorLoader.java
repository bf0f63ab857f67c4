package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

/**
 * A CursorLoader that, on change, reloads at most once every {@link #UPDATE_THROTTLE_MS}, so a
 * running download's many progress writes do not reload the list each time.
 */
public class ThrottlingCursorLoader extends CursorLoader {
    private static final long UPDATE_THROTTLE_MS = 500;

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public ThrottlingCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        setUpdateThrottle(UPDATE_THROTTLE_MS);
    }

    /**
     * Watches the cursor for changes before its rows are read, so a change made while they are
     * read (a short download can start and finish then) still brings a reload.
     */
    @Override
    public Cursor loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(getUri(), getProjection(), getSelection(),
                getSelectionArgs(), getSortOrder());
        if (cursor != null) {
            cursor.registerContentObserver(mObserver);
            cursor.getCount();
        }
        return cursor;
    }
}
