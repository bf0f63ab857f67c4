package com.loopeer.android.apps.lreader.ui.adapter;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.ui.views.ShelfListItemView;
import com.loopeer.android.apps.lreader.utilities.ThrottlingCursorLoader;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.loopeer.android.providers.downloads.DownloadManager;
import com.loopeer.android.providers.downloads.Downloads;

public class ShelfListAdapter extends CursorAdapter {

    /**
     * Each constant is the index of its matching DOWNLOADS_PROJECTION entry, for example
     * COLUMN_STATUS 7 is "status"; inserting an entry shifts every later index.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_LOCAL_FILENAME = 1;
    public static final int COLUMN_MEDIAPROVIDER_URI = 2;
    public static final int COLUMN_DESTINATION = 3;
    public static final int COLUMN_TITLE = 4;
    public static final int COLUMN_DESCRIPTION = 5;
    public static final int COLUMN_URI = 6;
    public static final int COLUMN_STATUS = 7;
    public static final int COLUMN_FILE_NAME_HINT = 8;
    public static final int COLUMN_MIME_TYPE = 9;
    public static final int COLUMN_TOTAL_SIZE_BYTES = 10;
    public static final int COLUMN_LAST_MODIFIED_TIMESTAMP = 11;
    public static final int COLUMN_BYTES_DOWNLOADED_SO_FAR = 12;
    public static final int COLUMN_LOCAL_URI = 13;
    public static final int COLUMN_REASON = 14;
    public static final int COLUMN_RESOURCE_ID = 15;
    public static final int COLUMN_RESOURCE_TYPE = 16;
    public static final int COLUMN_THUMBNAIL = 17;
    public static final int COLUMN_CUSTOMER_DATA = 18;

    public static final int COLUMN_DECRYPTION = 19;
    public static final int COLUMN_CURRENT = 20;
    public static final int COLUMN_TOTAL = 21;
    public static final int COLUMN_RECENTLY_DATE = 22;

    public static final int COLUMN_EXPIRED_DAY = 23;
    public static final int COLUMN_EXPIRED_DATE = 24;
    public static final int COLUMN_BORROW_DATE = 25;
    public static final int COLUMN_UNIT_DOMAIN = 26;

    public static final int COLUMN_REQUEST_URI = 27;

    /**
     * Indexed by sortPosition: 0 sorts by _id, 1 by recently_date and 2 by expired_date, each in
     * descending order. Any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] SORT_ORDERS = {"_id DESC", "recently_date DESC", "expired_date DESC"};
    /**
     * The aliases rename provider columns. The local_uri and reason positions hold a constant
     * string so that every later index stays in place.
     */
    static final String[] DOWNLOADS_PROJECTION = new String[]{
            "_id",
            "_data AS local_filename",
            "mediaprovider_uri",
            "destination",
            "title",
            "description",
            "uri",
            "status",
            "hint",
            "mimetype AS media_type",
            "total_bytes AS total_size",
            "lastmod AS last_modified_timestamp",
            "current_bytes AS bytes_so_far",
            "'placeholder' AS local_uri",
            "'placeholder' AS reason",
            "resource_id",
            "resource_type",
            "thumbnail",
            "customer_data",
            "decryption",
            "current",
            "total",
            "recently_date",
            "expired_day",
            "expired_date",
            "borrow_date",
            "unit_domain",
            "request_uri"
    };

    private boolean mIsEditing = false;
    private boolean mIsCheckedAll = false;
    private Context mContext;
    private ShelfFragment mShelfFragment;

    public ShelfListAdapter(ShelfFragment fragment, Cursor cursor, boolean isEditing) {
        super(fragment.getActivity(), cursor, true);
        mIsEditing = isEditing;
        mContext = fragment.getActivity();
        mShelfFragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.l_shelf_list_item_finished, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindInternalView(view, cursor);
    }

    /**
     * Does not refresh the list; the new flag applies only from the next bind.
     */
    public void setIsCheckedAll(boolean isCheckedAll) {
        mIsCheckedAll = isCheckedAll;
    }

    private void bindInternalView(View convertView, Cursor cursor) {
        // Views that are not ShelfListItemView are left unbound.
        if (convertView instanceof ShelfListItemView) {
            ShelfListItemView shelfListItemView = (ShelfListItemView) convertView;
            shelfListItemView.setData(DownloadItem.toDownloadItem(cursor));
            shelfListItemView.setShelfFragment(mShelfFragment);
            shelfListItemView.updateViews(mIsEditing, mIsCheckedAll);
        }
    }

    /**
     * Builds the shelf query. Search text takes precedence and matches suffix as the type, with
     * "all" searching every type except mp3. "all" takes every type except mp3; "recently_data" takes
     * non-mp3 rows with recently_date at or after Utilities.getSevenDaysTime(); anything else is
     * an exact resource_type match.
     */
    public static Loader<Cursor> createLoader(Context context, String suffix, int sortPosition, String search) {
        String where;
        String[] selectionArgs;
        if (!TextUtils.isEmpty(search)) {
            where = "all".equalsIgnoreCase(suffix) ? "resource_type!=? AND title LIKE ? " : "resource_type=? AND title LIKE ? ";
            // With suffix "book" and search "abc", the query matches resource_type="book" and
            // title LIKE "%abc%"; with "all", the first argument is "mp3" and the test is inverted
            // to !=.
            selectionArgs = new String[]{"all".equalsIgnoreCase(suffix) ? "mp3" : String.valueOf(suffix), "%" + search + "%"};
        } else if ("all".equalsIgnoreCase(suffix)) {
            where = "resource_type!=?";
            selectionArgs = new String[]{"mp3"};
        } else if ("recently_data".equalsIgnoreCase(suffix)){

            Log.e("ww",Utilities.getSevenDaysTime() + "七天前时间");
            where = "resource_type!=? AND recently_date>= ? ";
            // The cutoff from Utilities is passed as a bound string argument and compared with
            // recently_date.
            selectionArgs = new String[]{"mp3",Utilities.getSevenDaysTime()};

        }
        else {
            where = "resource_type=?";
            // A null suffix becomes the argument "null" through String.valueOf.
            selectionArgs = new String[]{String.valueOf(suffix)};
        }
        return new ShelfWithResourceTypeCursorLoader(context,
                where,
                selectionArgs, SORT_ORDERS[sortPosition]);
    }

    /**
     * Runs the shelf query on ThrottlingCursorLoader and translates each cursor before it is
     * delivered.
     */
    public static class ShelfWithResourceTypeCursorLoader extends ThrottlingCursorLoader {
        protected final Context mContext;

        public ShelfWithResourceTypeCursorLoader(Context context, String selection,
                                                 String[] selectionArgs, String order) {
            super(context, Downloads.Impl.LOOPEER_CONTENT_URI, DOWNLOADS_PROJECTION, selection,
                    selectionArgs, order);
            mContext = context;
        }

        @Override
        public Cursor loadInBackground() {
            // Every background load passes through loadExtras, so consumers only ever see the
            // translated cursor.
            return loadExtras(super.loadInBackground());
        }

        private Cursor loadExtras(Cursor cursor) {
            return wrapCursor(cursor);
        }

        /**
         * Protected so that a subclass can change how the raw cursor is wrapped.
         */
        protected Cursor wrapCursor(Cursor cursor) {
            // The translator is given ALL_DOWNLOADS_CONTENT_URI as its base URI, which differs
            // from the LOOPEER_CONTENT_URI used for the query.
            return new DownloadManager.CursorTranslator(cursor, Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI);
        }
    }
}
