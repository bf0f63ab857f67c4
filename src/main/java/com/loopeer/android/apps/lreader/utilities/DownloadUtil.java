/*
 * Queues book, magazine and audio or video downloads into the app's download provider and keeps
 * the borrowing data stored with each row. The book, magazine and video-item entry points first
 * make sure the storage directory exists; then all of them show confirmation or mobile-data
 * dialogs through CustomerDialogFragment. Only a button callback reaches a private method that
 * serializes the entity to JSON with Gson and passes it to download or downloadVideoVChild, which
 * build and enqueue a DownloadManager.Request. The storage root comes from getDownloadParent,
 * which picks a volume once and caches the path in PrefUtils. Static helpers read and change rows
 * through the content resolver, while instances wrap per-id pause, resume, restart and delete.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.providers.downloads.DownloadManager;
import com.loopeer.android.providers.downloads.Downloads;

import java.io.File;
import java.io.IOException;

/**
 * Mixes static entry points that need an activity for dialogs with instance methods that only need
 * the DownloadManager held in mDownloadManager.
 */
public final class DownloadUtil {

    /**
     * First folder under the storage root for every sub path built here, e.g.
     * loopeer/epub/<title>.epub.
     */
    private static final String DOWNLOAD_ROOT_PATH = "loopeer";

    /**
     * Shows a borrow confirmation for a video and enqueues it only when the first button is
     * pressed; the second button does nothing.
     */
    public static void downloadVideo(final FragmentActivity activity, final VideoDownload videoDownload, final OnDownloadStart onDownloadStart) {

        // A negative LimitDays shows no dialog and starts nothing; zero picks the tips2 text,
        // which has no day count, and a positive value picks the text that includes the number of
        // days.
        if (videoDownload.videoInfo.Config.LimitDays >= 0) {
            CustomerDialogFragment.showDialog(activity,
                    videoDownload.videoInfo.Config.LimitDays == 0 ?
                            activity.getString(R.string.borrow_video_tips2, videoDownload.videoInfo.videoName, videoDownload.videoInfo.UnitName, videoDownload.videoInfo.Config.LimitNumber) :
                            activity.getString(R.string.borrow_video_tips, videoDownload.videoInfo.videoName,
                                    videoDownload.videoInfo.Config.LimitDays, videoDownload.videoInfo.UnitName, videoDownload.videoInfo.Config.LimitNumber),
                    new CustomerDialogFragment.OnButtonPressedListener() {

                        @Override
                        public void onButton1Pressed() {
                            // Passes true for queuedForWIfi without looking at the current
                            // network, unlike the book and magazine paths.
                            downloadVideoInternal(videoDownload, activity, true, onDownloadStart);
                        }

                        @Override
                        public void onButton2Pressed() {

                        }
                    });
        }
    }

    /**
     * The whole VideoDownload is stored as JSON customer data, so the row can be rebuilt later
     * without another request; isvideo is true, so download sets no destination folder.
     */
    private static void downloadVideoInternal(VideoDownload videoDownload, FragmentActivity activity, boolean queuedForWIfi, OnDownloadStart onDownloadStart) {
        Gson gson = new Gson();
        String customerData = gson.toJson(videoDownload);
        download(activity, videoDownload.videoInfo.videoName, videoDownload.videoInfo.UnitName, videoDownload.videoInfo.downloadUrl,
                videoDownload.videoInfo.getVideoCover_http(), videoDownload.videoInfo.guid, "video", customerData,
                videoDownload.videoInfo.Config.LimitDays, videoDownload.unitDomain, queuedForWIfi, onDownloadStart, true, videoDownload.videoInfo.request_uri);
    }

    /**
     * Plays a single child item: if only mobile data is connected, the user chooses between
     * queuing for Wi-Fi (first button) and starting now (second button); on Wi-Fi or with no
     * connection it starts at once without queuing.
     */
    public static void downloadVideoItem(final VideosChilds videoItem, final FragmentActivity activity, final OnDownloadStart onDownloadStart) {
        if (!checkCreateDirectory(activity)) {
            Toast.makeText(activity, R.string.unable_to_create_directory2, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog appears only when Wi-Fi is off and mobile data is on; with neither connected
        // the download is still enqueued, not queued for Wi-Fi.
        if (!NetUtils.isWifiConnected(activity) && NetUtils.isMobileConnected(activity)) {
            CustomerDialogFragment.showDialog(activity,
                    activity.getString(R.string.dialog_wifi_text),
                    activity.getString(R.string.dialog_wifi_button1),
                    activity.getString(R.string.dialog_wifi_button2),
                    new CustomerDialogFragment.OnButtonPressedListener() {

                        @Override
                        public void onButton1Pressed() {
                            todownloadVideoItem(videoItem, activity, true, onDownloadStart);
                        }

                        @Override
                        public void onButton2Pressed() {
                            todownloadVideoItem(videoItem, activity, false, onDownloadStart);
                        }
                    }, CustomerDialogFragment.TAG2);
        } else {
            todownloadVideoItem(videoItem, activity, false, onDownloadStart);
        }
    }

    /**
     * Serializes the item as customer data and always tags it with resource type "mp3"; Size and
     * Duration are passed on but downloadVideoVChild does not put them on the request.
     */
    private static void todownloadVideoItem(VideosChilds videoItem, FragmentActivity activity, boolean queuedForWIfi, OnDownloadStart onDownloadStart) {
        Gson gson = new Gson();
        String customerData = gson.toJson(videoItem);
        downloadVideoVChild(activity, videoItem.Title, videoItem.Sequence, videoItem.getFileURL_http(),
                videoItem.getImageUrl_http(), "mp3", customerData,
                videoItem.Size, videoItem.Duration, videoItem.partentID, queuedForWIfi, onDownloadStart);
    }

    /**
     * Builds a request for a child item under loopeer/video/<title>.mp3 in the storage root,
     * hidden from the downloads UI and with no borrow or expiry fields, so deleteExpiredShelfs and
     * renewal data do not apply to its settings here.
     */
    private static void downloadVideoVChild(Context context, String title, String Sequence, String FileURL,
                                  String ImageUrl, String Type, String customerData, int Size, int Duration, String partentID,
                                  boolean queuedForWIfi, final OnDownloadStart onDownloadStart) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(FileURL);
            // Hidden from the downloads UI, unlike the rows created by download, which are
            // visible.
            request.setVisibleInDownloadsUi(false);
            String subPath = DownloadUtil.getDownloadSubPathForVideo(title);
            String parent = getDownloadParent(context);
            // A title containing path segments such as "../" could resolve outside the storage
            // root; such a request is silently dropped, without a toast and without calling
            // onDownloadStart.
            if (!isWithinDir(parent, subPath)) {
                return;
            }
            request.setDestinationDir(parent, subPath);
            request.setTitle(title).setDescription(Sequence).setThumbnail(ImageUrl).setResourceId(partentID)
                    .setResouceType(Type).setQueuedForWIfi(queuedForWIfi).setCustomerData(customerData);
            DownloadManager downloadManager = DownloadManager.getInstance(context);
            downloadManager.enqueue(request);
            if (onDownloadStart != null) {
                onDownloadStart.onDownloadStart();
            }
        } catch (IllegalStateException e) {
            Toast.makeText(context, R.string.unable_to_create_directory2, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Same flow as downloadMagazine: storage check, borrow dialog, then, on confirm, a mobile-data
     * dialog when needed before enqueuing.
     */
    public static void downloadBook(final FragmentActivity activity, final BookDownload bookDownload, final OnDownloadStart onDownloadStart) {

        if (!checkCreateDirectory(activity)) {
            Toast.makeText(activity, R.string.unable_to_create_directory2, Toast.LENGTH_LONG).show();
            return;
        }

        // A negative expiredDay shows nothing and downloads nothing; 0 selects the tips2 text,
        // which omits the day count.
        if (bookDownload.bookInfo.expiredDay >= 0) {
            CustomerDialogFragment.showDialog(activity,
                    bookDownload.bookInfo.expiredDay == 0 ?
                            activity.getString(R.string.borrow_book_tips2, bookDownload.bookInfo.bookName, bookDownload.unitName, bookDownload.bookInfo.residueCount) :
                            activity.getString(R.string.borrow_book_tips, bookDownload.bookInfo.bookName, bookDownload.bookInfo.expiredDay, bookDownload.unitName, bookDownload.bookInfo.residueCount),
                    new CustomerDialogFragment.OnButtonPressedListener() {

                        @Override
                        public void onButton1Pressed() {
                            // Checked when the user confirms, not when the borrow dialog opens, so
                            // the network state is current at that moment.
                            if (!NetUtils.isWifiConnected(activity) && NetUtils.isMobileConnected(activity)) {
                                CustomerDialogFragment.showDialog(activity,
                                        activity.getString(R.string.dialog_wifi_text),
                                        activity.getString(R.string.dialog_wifi_button1),
                                        activity.getString(R.string.dialog_wifi_button2),
                                        new CustomerDialogFragment.OnButtonPressedListener() {

                                            @Override
                                            public void onButton1Pressed() {
                                                downloadBookInternal(bookDownload, activity, true, onDownloadStart);
                                            }

                                            @Override
                                            public void onButton2Pressed() {
                                                downloadBookInternal(bookDownload, activity, false, onDownloadStart);
                                            }
                                        }, CustomerDialogFragment.TAG2);
                            } else {
                                downloadBookInternal(bookDownload, activity, false, onDownloadStart);
                            }
                        }

                        @Override
                        public void onButton2Pressed() {

                        }
                    });
        }
    }

    /**
     * Books are stored as loopeer/epub/<bookName>.epub with resource type "book" and no request
     * uri.
     */
    private static void downloadBookInternal(BookDownload bookDownload, FragmentActivity activity, boolean queuedForWIfi, OnDownloadStart onDownloadStart) {
        Gson gson = new Gson();
        String customerData = gson.toJson(bookDownload);
        download(activity, bookDownload.bookInfo.bookName, bookDownload.unitName, bookDownload.bookInfo.downloadUrl,
                bookDownload.bookInfo.bookCover, bookDownload.bookInfo.guid, "book", customerData
                , bookDownload.bookInfo.expiredDay, bookDownload.unitDomain, queuedForWIfi, onDownloadStart, false, null);
    }


    /**
     * Mirrors downloadBook for magazines, including the nested mobile-data dialog and the silent
     * return when expiredDay is negative.
     */
    public static void downloadMagazine(final FragmentActivity activity, final MagazineDownload magazineDownload, final OnDownloadStart onDownloadStart) {

        if (!checkCreateDirectory(activity)) {
            Toast.makeText(activity, R.string.unable_to_create_directory2, Toast.LENGTH_LONG).show();
            return;
        }

        if (magazineDownload.magazine.expiredDay >= 0) {
            CustomerDialogFragment.showDialog(activity,
                    magazineDownload.magazine.expiredDay == 0 ?
                            activity.getString(R.string.borrow_magazine_tips2, magazineDownload.magazine.magazineName, magazineDownload.unitName, magazineDownload.magazine.residueCount) :
                            activity.getString(R.string.borrow_magazine_tips, magazineDownload.magazine.magazineName, magazineDownload.magazine.expiredDay, magazineDownload.unitName, magazineDownload.magazine.residueCount),
                    new CustomerDialogFragment.OnButtonPressedListener() {

                        @Override
                        public void onButton1Pressed() {
                            if (!NetUtils.isWifiConnected(activity) && NetUtils.isMobileConnected(activity)) {
                                CustomerDialogFragment.showDialog(activity,
                                        activity.getString(R.string.dialog_wifi_text),
                                        activity.getString(R.string.dialog_wifi_button1),
                                        activity.getString(R.string.dialog_wifi_button2),
                                        new CustomerDialogFragment.OnButtonPressedListener() {

                                            @Override
                                            public void onButton1Pressed() {
                                                downloadMagazineInternal(magazineDownload, activity, true, onDownloadStart);
                                            }

                                            @Override
                                            public void onButton2Pressed() {
                                                downloadMagazineInternal(magazineDownload, activity, false, onDownloadStart);
                                            }
                                        }, CustomerDialogFragment.TAG2);
                            } else {
                                downloadMagazineInternal(magazineDownload, activity, false, onDownloadStart);
                            }
                        }

                        @Override
                        public void onButton2Pressed() {

                        }
                    });
        }
    }

    /**
     * Uses coverPicList as the thumbnail and getGuid() as resource id; resource type "magazine".
     */
    private static void downloadMagazineInternal(MagazineDownload magazineDownload, FragmentActivity activity, boolean queuedForWIfi, OnDownloadStart onDownloadStart) {
        Gson gson = new Gson();
        String customerData = gson.toJson(magazineDownload);
        download(activity, magazineDownload.magazine.magazineName, magazineDownload.unitName, magazineDownload.magazine.downloadUrl,
                magazineDownload.magazine.coverPicList, magazineDownload.magazine.getGuid(), "magazine", customerData
                , magazineDownload.magazine.expiredDay, magazineDownload.unitDomain, queuedForWIfi, onDownloadStart, false, null);
    }

    /**
     * Returns true only when the storage root ends up as an existing directory; any
     * IllegalStateException while resolving it yields false.
     */
    private static boolean checkCreateDirectory(Context context) {
        boolean success = false;
        try {
            File downloadsDir = new File(DownloadUtil.getDownloadParent(context));
            if (downloadsDir == null) {
                throw new IllegalStateException("Failed to get external storage public directory");
            }
            // An existing path that is a plain file counts as failure; otherwise mkdirs creates
            // the whole chain, e.g. .../Download/lreader.
            success = downloadsDir.exists() ? downloadsDir.isDirectory() : downloadsDir.mkdirs();
        } catch (IllegalStateException e) {
        }
        return success;
    }

    /**
     * Picks which free-space figure to use from the stored storage path, falling back to
     * getDownloadParent, which also caches that path when none is stored.
     */
    public static boolean checkStorgeSize(Context context,int fileSize) {
        String storgePath = PrefUtils.getStorage(context);
        if(storgePath == null) {
            storgePath = getDownloadParent(context);
        }
        long leftSize;
        // Only an exact string match with the external storage path selects external free space;
        // any other path, including a subfolder of it, is measured as internal memory.
        if(storgePath.equals(Utilities.getExternalStoragePath(context))) {
            leftSize = StorageUtil.getAvailableExternalMemorySize();
        } else {
            leftSize = StorageUtil.getAvailableInternalMemorySize();
        }

        // fileSize is scaled by 1024 in long arithmetic, so 2048 becomes 2,097,152 before
        // comparing; equality still counts as enough space.
        return fileSize * 1024L <= leftSize;
    }

    /**
     * Shared provider handle used by the instance methods; set once in the constructor.
     */
    private DownloadManager mDownloadManager;

    public DownloadUtil(Context context) {
        mDownloadManager = DownloadManager.getInstance(context);
    }

    /**
     * This and the three methods below swallow every exception, so a bad id or a provider failure
     * is silent and the caller gets no result.
     */
    public void restartDownload(long id) {
        try {
            mDownloadManager.restartDownload(id);
        } catch (Exception ignore) {
        }
    }

    public void pauseDownload(long id) {
        try {
            mDownloadManager.pauseDownload(id);
        } catch (Exception ignore) {
        }
    }

    public void resumeDownload(long id) {
        try {
            mDownloadManager.resumeDownload(id);
        } catch (Exception ignore) {
        }
    }

    public void markRowDeleted(long id) {
        try {
            mDownloadManager.markRowDeleted(id);
        } catch (Exception ignore) {
        }
    }

    /**
     * Called synchronously right after a request is enqueued, never when a dialog is dismissed or
     * a request is dropped.
     */
    public interface OnDownloadStart {
        void onDownloadStart();
    }

    /**
     * Common builder for book, magazine and video rows: sets the destination only for non-video
     * requests, stamps the borrow time and computes the expiry from expiredDay.
     */
    private static void download(Context context, String title, String description, String downloadUrl, String thumbnail,
                          String resourceId, String resourceType, String customerData,
                          int expiredDay, String unitDomain, boolean queuedForWIfi, final OnDownloadStart onDownloadStart,
                            boolean isvideo,String request_uri) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(isvideo?thumbnail:downloadUrl);
            request.setVisibleInDownloadsUi(true);
            // Video requests get no destination directory here, so the path check and epub sub
            // path apply only to books and magazines.
            if(!isvideo) {
                String subPath = DownloadUtil.getDownloadSubPath(title);
                String parent = getDownloadParent(context);
                if (!isWithinDir(parent, subPath)) {
                    return;
                }
                request.setDestinationDir(parent, subPath);
            }

            long borrowDate = System.currentTimeMillis();
            // Expiry is borrow time plus expiredDay whole days, e.g. 7 gives now + 7 × DAY_MILLIS;
            // with 0 the expiry equals the borrow time, and deleteExpiredShelfs skips rows whose
            // expired_day is 0.
            long expireDate = borrowDate + Utilities.DAY_MILLIS * expiredDay;
            request.setTitle(title).setDescription(description).setThumbnail(thumbnail).setResourceId(resourceId)
                    .setResouceType(resourceType).setExpiredDay(expiredDay).setQueuedForWIfi(queuedForWIfi)
                    .setExpiredDate(expireDate).setBorrowDate(borrowDate).setUnitDomain(unitDomain).setCustomerData(customerData)
                    .setRequestUri(request_uri);
            DownloadManager downloadManager = DownloadManager.getInstance(context);
            downloadManager.enqueue(request);
            if (onDownloadStart != null) {
                onDownloadStart.onDownloadStart();
            }
        } catch (IllegalStateException e) {
            Toast.makeText(context, R.string.unable_to_create_directory2, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Resolves both paths canonically, removing ".." and symlinks, and accepts the target only if
     * it lies strictly under the parent; an IOException during resolution counts as outside.
     */
    private static boolean isWithinDir(String parent, String subPath) {
        try {
            String base = new File(parent).getCanonicalPath();
            String target = new File(parent, subPath).getCanonicalPath();
            // The trailing separator keeps a sibling such as /sd/lreader2 from matching base
            // /sd/lreader by plain prefix.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The filename is used as given, so separators or ".." in it change the final path; callers
     * check the result with isWithinDir.
     */
    public static String getDownloadSubPath(String filename) {
        return DOWNLOAD_ROOT_PATH + File.separator + "epub" + File.separator + filename + ".epub";
    }

    public static String getDownloadSubPathForVideo(String filename) {
        return DOWNLOAD_ROOT_PATH + File.separator + "video" + File.separator + filename + ".mp3";
    }


    /**
     * Stores reading progress on one download row by id, with the current time as recently_date;
     * no row matching the id means nothing is updated.
     */
    public static void updateRead(long id, long current, long total) {
        ContentValues values = new ContentValues();
        values.put("recently_date", System.currentTimeMillis());
        values.put("current", current);
        values.put("total", total);

        final Uri uri = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
        LReaderApplication.getInstance().getContentResolver().update(uri, values, null, null);
    }

    /**
     * Counts rows of one resource type and unit domain whose expired_date is above 0, i.e. rows
     * that carry an expiry; the cursor is closed in finally even if counting throws.
     */
    public static int getDownloadCount(String entityType, String unitDomain) {
        Cursor cursor = null;
        try {
            cursor = LReaderApplication.getInstance().getContentResolver().query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                    new String[]{"_id"}, "resource_type =? AND expired_date >? AND unit_domain =? ",
                    new String[]{entityType, "0",unitDomain}, null);
            return cursor.getCount();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes every row whose expiry time has passed, except rows with expired_day 0; returns true
     * when at least one row was removed.
     */
    public static boolean deleteExpiredShelfs() {
        int count = LReaderApplication.getInstance().getContentResolver().delete(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                "expired_date < " + System.currentTimeMillis() + " AND expired_day !=0 ",
                null);
        return count >= 1;
    }

    /**
     * Restarts the loan from now for expiredDay days and rewrites borrow_date, expired_date and
     * expired_day on one row; it returns true whatever the update changed.
     */
    public static boolean renewal(long id, int expiredDay) {
        ContentValues values = new ContentValues();
        long borrowDate = System.currentTimeMillis();
        long expireDate = borrowDate + Utilities.DAY_MILLIS * expiredDay;
        values.put("borrow_date", borrowDate);
        values.put("expired_date", expireDate);
        values.put("expired_day", expiredDay);
        final Uri uri = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
        LReaderApplication.getInstance().getContentResolver().update(uri, values, null, null);
        return true;
    }

    /**
     * Returns the stored storage path if one is set; otherwise picks a volume, creates
     * <volume>/Download/lreader if needed, and stores that absolute path so later calls reuse it.
     */
    public static String getDownloadParent(Context context) {
        if (TextUtils.isEmpty(PrefUtils.getStorage(context))) {
            StorageManager mStorageManager = new StorageManager(context);
            File downloadDir;
            // Second volume is the external card, first one the internal storage
            if (mStorageManager.externalMemoryAvailable() && !PrefUtils.isInternalStorage(context)) {
                // The external card is used only when it is available and the user has not chosen
                // internal storage; isInternalStorage defaults to true, so by default the first
                // volume wins.
                downloadDir = new File(mStorageManager.getVolumePaths()[1], "/Download/lreader");
                if(!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                String abspath = downloadDir.getAbsolutePath();
                // Once stored, the path stays fixed until something else changes the preference,
                // even if the card is later removed.
                PrefUtils.markStorage(context, abspath);
                return abspath;
            } else {
                downloadDir = new File(mStorageManager.getVolumePaths()[0], "/Download/lreader");
                if(!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                String abspath = downloadDir.getAbsolutePath();
                PrefUtils.markStorage(context, abspath);
                return abspath;
            }
        } else {
            // A stored empty string is treated like no stored value and triggers the volume
            // selection above.
            return PrefUtils.getStorage(context);
        }

    }


}
