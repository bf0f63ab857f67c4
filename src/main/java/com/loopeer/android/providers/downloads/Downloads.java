package com.loopeer.android.providers.downloads;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract of the app's download provider: its URIs, columns and internal status codes.
 */
public final class Downloads {

    public static final String AUTHORITY = "com.loopeer.android.apps.lreader.downloads";

    private Downloads() {
    }

    public static final class Impl implements BaseColumns {

        /** Every query cursor is notified through this root, so any row change reaches it. */
        public static final Uri CONTENT_ROOT_URI = Uri.parse("content://" + AUTHORITY + "/");
        public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");
        /** The shelf's list: rows not marked deleted. */
        public static final Uri LOOPEER_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/loopeer_downloads");

        public static final String TABLE = "downloads";

        public static final String _DATA = "_data";
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_MEDIAPROVIDER_URI = "mediaprovider_uri";
        public static final String COLUMN_DESTINATION = "destination";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_FILE_NAME_HINT = "hint";
        public static final String COLUMN_MIME_TYPE = "mimetype";
        public static final String COLUMN_TOTAL_BYTES = "total_bytes";
        public static final String COLUMN_CURRENT_BYTES = "current_bytes";
        public static final String COLUMN_LAST_MODIFICATION = "lastmod";
        public static final String COLUMN_CONTROL = "control";
        public static final String COLUMN_DELETED = "deleted";
        public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
        public static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";
        public static final String COLUMN_FAILED_CONNECTIONS = "numfailed";

        public static final int CONTROL_RUN = 0;
        public static final int CONTROL_PAUSED = 1;

        /** The file goes where the request's destination names; otherwise into the app's files. */
        public static final int DESTINATION_FILE_URI = 4;
        public static final int DESTINATION_APP_FILES = 5;

        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_WAITING_FOR_NETWORK = 195;
        public static final int STATUS_QUEUED_FOR_WIFI = 196;
        public static final int STATUS_SUCCESS = 200;
        /** Codes from 400 on are failures; HTTP errors keep their own code. */
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        public static boolean isStatusCompleted(int status) {
            return status >= STATUS_SUCCESS;
        }
    }
}
