package com.loopeer.android.apps.lreader.ui.activities;

import android.content.Context;

import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;

/**
 * The download rows of one resource_type and resource_id. Books, magazines and audio items come
 * in the shelf's column order; "mp3" chapters in the order the audio pane reads them.
 */
public class DownloadCursorLoader extends ShelfListAdapter.ShelfWithResourceTypeCursorLoader {

    private static final String[] ITEM_PROJECTION = new String[]{
            "_id",
            "description",
            "status",
            "resource_id",
            "'placeholder' AS local_uri",
            "customer_data",
            "title",
            "total_bytes AS total_size",
            "current_bytes AS bytes_so_far",
            "_data AS local_filename"
    };

    public DownloadCursorLoader(Context context, String resourceType, String resourceId) {
        super(context, "resource_type=? AND resource_id=?", new String[]{resourceType, resourceId},
                "mp3".equals(resourceType) ? "_id" : "_id DESC");
        if ("mp3".equals(resourceType)) {
            setProjection(ITEM_PROJECTION);
        }
    }
}
