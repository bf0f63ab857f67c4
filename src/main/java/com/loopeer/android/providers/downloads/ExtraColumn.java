/*
 * Shared string constants for a set of extra download columns, plus the values that can be stored
 * in the resource type column.
 */
package com.loopeer.android.providers.downloads;

public interface ExtraColumn {
    /**
     * These are literal column names, so code that reads or writes these columns must use exactly
     * these strings.
     */
    public static final String COLUMN_TOTAL = "total";
    public static final String COLUMN_CURRENT = "current";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_BORROW_DATE = "borrow_date";
    public static final String COLUMN_EXPIRED_DATE = "expired_date";
    public static final String COLUMN_EXPIRED_DAY = "expired_day";
    public static final String COLUMN_REQUEST_URI = "request_uri";
    public static final String COLUMN_UNIT_DOMAIN = "unit_domain";
    public static final String COLUMN_RESOURCE_ID = "resource_id";
    public static final String COLUMN_RESOURCE_TYPE = "resource_type";
    public static final String COLUMN_RECENTLY_DATE = "recently_date";
    public static final String COLUMN_CUSTOMER_DATA = "customer_data";
    public static final String COLUMN_DECRYPTION = "decryption";

    /**
     * Values for the resource type column, including an "all" value next to the concrete book,
     * magazine and video types.
     */
    public static final String RESOURCE_TYPE_ALL = "all";
    public static final String RESOURCE_TYPE_BOOK = "book";
    public static final String RESOURCE_TYPE_MAGAZINE = "magazine";
    public static final String RESOURCE_TYPE_VIDEO = "video";
    /**
     * The video item type is stored as the string "mp3", not as a word that matches the constant's
     * name.
     */
    public static final String RESOURCE_TYPE_VIDEO_ITEM = "mp3";

    /**
     * This value uses a compound string, unlike the single-word type values above it.
     */
    public static final String RESOURCE_TYPE_RECENTLY = "recently_data";
}
