package com.loopeer.android.apps.lreader.ui.adapter;

import android.database.Cursor;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    public long downloadId;
    public String thumbnail;
    public String type;
    public String title;
    public int status;
    public long totalBytes;
    public long currentBytes;
    public String fileName;
    public String mimeType;
    public String customerData;

    public boolean mIsDecryption;
    public int mCurrent;
    public int mTotal;
    public int mReason;

    public int mExpiredDay;
    public long mExpiredDate;
    public long mBorrowDate;
    public String mVideourl;
    public String mVideoResourceId;

    public String mRequestUri;
    public String mDoMain;

    /**
     * Reads by index, not by column name, so the cursor must use the DOWNLOADS_PROJECTION order
     * and already be positioned on a row. Any other column order puts values into the wrong
     * fields.
     */
    public static DownloadItem toDownloadItem(Cursor cursor) {
        DownloadItem item = new DownloadItem();
        // The id is read with getInt and widened to the long field.
        item.downloadId = cursor.getInt(ShelfListAdapter.COLUMN_ID);
        item.thumbnail = cursor.getString(ShelfListAdapter.COLUMN_THUMBNAIL);
        item.type = cursor.getString(ShelfListAdapter.COLUMN_RESOURCE_TYPE);
        item.title = cursor.getString(ShelfListAdapter.COLUMN_TITLE);
        item.status = cursor.getInt(ShelfListAdapter.COLUMN_STATUS);
        item.totalBytes = cursor.getLong(ShelfListAdapter.COLUMN_TOTAL_SIZE_BYTES);
        item.currentBytes = cursor.getLong(ShelfListAdapter.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        item.fileName = cursor.getString(ShelfListAdapter.COLUMN_LOCAL_FILENAME);
        item.mimeType = cursor.getString(ShelfListAdapter.COLUMN_MIME_TYPE);
        item.customerData = cursor.getString(ShelfListAdapter.COLUMN_CUSTOMER_DATA);

        item.mReason = cursor.getInt(ShelfListAdapter.COLUMN_REASON);
        // Only a stored value of exactly 1 counts as decrypted; any other number gives false.
        item.mIsDecryption = cursor.getInt(ShelfListAdapter.COLUMN_DECRYPTION) == 1;
        item.mCurrent = cursor.getInt(ShelfListAdapter.COLUMN_CURRENT);
        item.mTotal = cursor.getInt(ShelfListAdapter.COLUMN_TOTAL);

        item.mExpiredDay = cursor.getInt(ShelfListAdapter.COLUMN_EXPIRED_DAY);
        item.mExpiredDate = cursor.getLong(ShelfListAdapter.COLUMN_EXPIRED_DATE);
        item.mBorrowDate = cursor.getLong(ShelfListAdapter.COLUMN_BORROW_DATE);
        // The video URL comes from the generic uri column (index 6) and the resource id from
        // resource_id (index 15).
        item.mVideourl = cursor.getString(ShelfListAdapter.COLUMN_URI);
        item.mVideoResourceId = cursor.getString(ShelfListAdapter.COLUMN_RESOURCE_ID);

        item.mRequestUri = cursor.getString(ShelfListAdapter.COLUMN_REQUEST_URI);
        // The unit domain is copied as stored and is not derived here.
        item.mDoMain = cursor.getString(ShelfListAdapter.COLUMN_UNIT_DOMAIN);

        return item;
    }
}
