package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * A CursorLoader that, on change, reloads at most once every {@link #UPDATE_THROTTLE_MS}, so a
 * running download's many progress writes do not reload the list each time.
 */
public class ThrottlingCursorLoader extends CursorLoader {
    private static final long UPDATE_THROTTLE_MS = 500;

    public ThrottlingCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        setUpdateThrottle(UPDATE_THROTTLE_MS);
    }
}
