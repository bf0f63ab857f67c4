/*
 * Renders one downloaded book, magazine or video as a shelf grid cell. A non-video item that is
 * still downloading shows a progress wheel with pause, resume and restart controls; otherwise the
 * cell shows reading progress and borrow time, and opens the item on click. The owner calls
 * setData and setShelfFragment, then updateViews, which sets the selection checkbox and runs the
 * per-type update steps in a fixed order. Each step parses the item's customerData JSON with Gson
 * into that type's download class to read the title, guid and time limit. Clicks, long clicks and
 * checkbox changes are forwarded to the ShelfFragment, which does the pausing, opening, selecting
 * and deleting.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;

import com.google.gson.Gson;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.activities.ShelfManagerActivity;
import com.loopeer.android.apps.lreader.ui.adapter.DownloadItem;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.loopeer.android.providers.downloads.DownloadManager;

public class ShelfGridItemView extends LinearLayout {

    @InjectView(R.id.image_shelf_indicator)
    ImageView mStatusIcon;

    @InjectView(R.id.download_progress_wheel)
    ProgressWheel mProgressWheelUnfinished;

    @InjectView(R.id.image_shelf_action_unfinished)
    ImageView mActionUnfinished;

    @InjectView(R.id.wrapper_shelf_progress)
    View mWrapperProgress;

    @InjectView(R.id.text_shelf_grid_progress)
    TextView mReadProgress;

    @InjectView(R.id.image_shelf_thumbnail)
    ImageView mThubnailView;

    @InjectView(R.id.text_shelf_borrow_time)
    TextView mBorrowTimeTextView;

    @InjectView(R.id.text_shelf_title)
    TextView mTitleTextView;

    @InjectView(R.id.view_shelf_overlay)
    View mOverlay;

    @InjectView(R.id.checkbox_shelf)
    CheckBox mCheckbox;

    @InjectView(R.id.video_start_grid)
    ImageView mStartVideo;

    /**
     * The bound item; listeners read its ids and fields when they fire, so they act on whatever
     * item was set last.
     */
    private DownloadItem mDownloadItem;

    /**
     * Receives every user action; the thumbnail and status steps do nothing while it is null.
     */
    private ShelfFragment mShelfFragment;

    /**
     * Read by MyOnClickListener at click time, so opening is suppressed as soon as editing starts,
     * without rebinding.
     */
    private boolean mIsEditing;
    /**
     * When true, every visible checkbox is forced checked; unchecking one of them then cancels
     * select-all in ShelfManagerActivity.
     */
    private boolean mIsCheckedAll = false;

    /**
     * Filled by updateOthers from the parsed item and passed to openBook on click, so it always
     * holds the value of the last bound item.
     */
    private String guid;

    public ShelfGridItemView(Context context) {
        this(context, null);
    }

    public ShelfGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to wait until inflation has created the child views; it also attaches the
        // checkbox listener.
        ButterKnife.inject(this);
    }

    public void setData(DownloadItem downloadItem) {
        mDownloadItem = downloadItem;
    }

    public void setShelfFragment(ShelfFragment shelfFragment) {
        mShelfFragment = shelfFragment;
    }

    /**
     * With no item set, only the two flags change. In editing mode the checkbox is checked if
     * select-all is on or the fragment already has this download selected; setChecked can fire
     * onCheckedChanged, which reports the same selection back to the fragment.
     */
    public void updateViews(boolean isEditing, boolean isCheckedAll) {
        mIsEditing = isEditing;
        mIsCheckedAll = isCheckedAll;
        if (mDownloadItem != null) {
            if (mIsEditing) {
                UiUtilities.setVisibilitySafe(mCheckbox, VISIBLE);
                if (mShelfFragment != null) {
                    mCheckbox.setChecked(isCheckedAll || mShelfFragment.isDownloadSelected(mDownloadItem.downloadId));
                }
            } else {
                UiUtilities.setVisibilitySafe(mCheckbox, GONE);
            }
            // updateOthers fills guid, which later clicks need. Themes are applied last so they
            // cover the views configured above, and the context must be an Activity for that cast.
            String type = mDownloadItem.type;
            updateViewIfVideo(type);
            updateThubnails(type);
            updateOthers(type);
            updateStatusView(type);
            SkinUtils.updateThemes((Activity)getContext(), this);
        }
    }

    private void updateViewIfVideo(String type){
        // Only the video type shows the play icon; the constant-first equals also hides it for a
        // null type.
        if("video".equals(type)) {
            mStartVideo.setVisibility(View.VISIBLE);
        } else {
            mStartVideo.setVisibility(View.GONE);
        }
    }

    private void updateStatusView(String type) {
        // Without a fragment, the cell keeps the status views and listeners it already had.
        if (mShelfFragment != null) {
            int status = mDownloadItem.status;
            // status 8 means the download has finished
            if (status != DownloadManager.STATUS_SUCCESSFUL && !"video".equals(type)) {
                // The status is captured at bind time, so a tap acts on the status seen by the
                // last updateViews, not the current one.
                mWrapperProgress.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (status) {
                            case DownloadManager.STATUS_RUNNING:
                                mShelfFragment.pauseDownload(mDownloadItem.downloadId);
                                break;

                            case DownloadManager.STATUS_PAUSED:
                                mShelfFragment.resumeDownload(mDownloadItem.downloadId, mDownloadItem.mReason);
                                break;

                            case DownloadManager.STATUS_FAILED:
                                mShelfFragment.restartDownload(mDownloadItem.downloadId);
                                break;
                        }
                    }
                });
                // A long press on the progress area offers deletion, as a long press on the
                // thumbnail does for finished items.
                mWrapperProgress.setOnLongClickListener(onLongClickListener);
                UiUtilities.setVisibilitySafe(mReadProgress, GONE);
                UiUtilities.setVisibilitySafe(mWrapperProgress, VISIBLE);
                UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, VISIBLE);
                UiUtilities.setVisibilitySafe(mOverlay, VISIBLE);
                UiUtilities.setVisibilitySafe(mActionUnfinished, VISIBLE);
                long currentBytes = mDownloadItem.currentBytes;
                long totalBytes = mDownloadItem.totalBytes;
                // 360 is the full angle of the wheel, so 250 of 1000 bytes gives 360 * 250 / 1000
                // = 90.
                int progress = getProgressValue(360, totalBytes, currentBytes);
                mProgressWheelUnfinished.setProgress(progress);
                // Until any progress is counted the wheel is empty, so the unfinished icon marks
                // the cell instead.
                if (progress <= 0) {
                    UiUtilities.setVisibilitySafe(mStatusIcon, VISIBLE);
                    mStatusIcon.setImageResource(R.drawable.ic_l_shelf_grid_unfinished_white);
                } else {
                    UiUtilities.setVisibilitySafe(mStatusIcon, GONE);
                }
                switch (status) {
                    case DownloadManager.STATUS_RUNNING:
                        mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_pause_white);
                        break;

                    case DownloadManager.STATUS_PAUSED:
                        mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_start_white);
                        break;

                    // Paused and failed items share the start icon; a tap resumes a paused
                    // download and restarts a failed one.
                    case DownloadManager.STATUS_FAILED:
                        mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_start_white);
                        break;
                    // Status 32 hides both the wheel and the action icon, and the restart below is
                    // bound to the whole cell rather than to the progress area.
                    case 32:
                        UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, GONE);
                        UiUtilities.setVisibilitySafe(mActionUnfinished, GONE);
                        break;
                }
                if (status == 32) {
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mShelfFragment.restartDownload(mDownloadItem.downloadId);
                        }
                    });
                }
            } else {
                // An item whose mCurrent is zero or less gets the new icon.
                if (mDownloadItem.mCurrent <= 0) {
                    UiUtilities.setVisibilitySafe(mStatusIcon, VISIBLE);
                    mStatusIcon.setImageResource(R.drawable.ic_l_shelf_grid_new_white);
                } else {
                    UiUtilities.setVisibilitySafe(mStatusIcon, GONE);
                }
                if(!"video".equals(type)){
                    // A truncated integer percentage: mCurrent 3 of mTotal 8 gives 300 / 8 = 37,
                    // shown as "37%". A zero total gives 0, which avoids dividing by zero, and 0
                    // hides the label.
                    int progress = mDownloadItem.mTotal == 0 ? 0 : (mDownloadItem.mCurrent * 100 / mDownloadItem.mTotal);
                    if (progress > 0) {
                        UiUtilities.setVisibilitySafe(mReadProgress, VISIBLE);
                        mReadProgress.setText(progress + "%");
                    } else {
                        UiUtilities.setVisibilitySafe(mReadProgress, GONE);
                    }
                }else {
                    UiUtilities.setVisibilitySafe(mReadProgress, GONE);
                }
                UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, GONE);
                UiUtilities.setVisibilitySafe(mOverlay, GONE);
                UiUtilities.setVisibilitySafe(mActionUnfinished, GONE);
                UiUtilities.setVisibilitySafe(mWrapperProgress, GONE);

                // expired starts true only when the item has a time limit, since a limit of zero
                // means no expiry, matching the forever flag in updateOthers. Utilities.expiredDay
                // then decides from the borrow date and the item's own expiry days. Each type
                // falls back to a built-in message when the parsed message is empty.
                boolean expired = false;
                String message = null;
                String customerData = mDownloadItem.customerData;
                Gson gson = new Gson();
                if ("book".equals(type)) {
                    BookDownload downloadBook = gson.fromJson(customerData, BookDownload.class);
                    expired = downloadBook.bookInfo.expiredDay > 0;
                    if (expired) {
                        expired = Utilities.expiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
                        message = downloadBook.bookInfo.expiredMessage;
                        if (TextUtils.isEmpty(message)) {
                            message = "该图书已过期，请重新扫描续借";
                        }
                    }
                } else if ("magazine".equals(type)) {
                    MagazineDownload downloadMagazine = gson.fromJson(customerData, MagazineDownload.class);
                    expired = downloadMagazine.magazine.expiredDay > 0;
                    if (expired) {
                        expired = Utilities.expiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
                        message = downloadMagazine.magazine.expiredMessage;
                        if (TextUtils.isEmpty(message)) {
                            message = "该杂志已过期，请重新扫描续借";
                        }
                    }
                }else if("video".equals(type)){
                    VideoDownload downloadVideo = gson.fromJson(customerData, VideoDownload.class);
                    expired = downloadVideo.videoInfo.Config.LimitDays > 0;
                    if (expired) {
                        expired = Utilities.expiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
                        message = downloadVideo.videoInfo.expiredMessage;
                        if (TextUtils.isEmpty(message)) {
                            message = "该音频已过期，请重新扫描续借";
                        }
                    }
                }
                // A finished item opens its local file; a video that is not finished gets its
                // mVideourl instead.
                String path = status == DownloadManager.STATUS_SUCCESSFUL ? mDownloadItem.fileName : mDownloadItem.mVideourl;
                // 1 for books, 0 for videos and 2 for anything else; MyOnClickListener picks both
                // the open path and the event number from this value.
                int openType = "book".equals(mDownloadItem.type) ? 1 : 2;
                if("video".equals(type)){
                    openType =  0;
                }
                // Both the cell and the thumbnail open the item, each with its own listener built
                // from the same bind-time values.
                setOnClickListener(new MyOnClickListener(expired, message, path,
                        openType, status == DownloadManager.STATUS_SUCCESSFUL));
                mThubnailView.setOnClickListener(new MyOnClickListener(expired, message, path,
                        openType, status == DownloadManager.STATUS_SUCCESSFUL));
                mThubnailView.setOnLongClickListener(onLongClickListener);
            }
        }
    }

    // Scales the downloaded share of the file to the given full angle of the progress wheel.
    private int getProgressValue(int progress, long totalBytes, long currentBytes) {
        // When the total is zero or less, the result is 0 unless positive current bytes exceed the
        // total; in that case the full angle passes through unchanged, so a total of -1 with 500
        // current bytes returns 360.
        if (totalBytes <= 0) {
            if (currentBytes <= 0 || currentBytes <= totalBytes) {
                progress = 0;
            }
        } else {
            // The product is computed in long before dividing, so large files cannot overflow int.
            // For example, 360 * 3,000,000,000 fits in long, and the result stays at or below the
            // full angle while current does not exceed total.
            progress = (int) (progress * currentBytes / totalBytes);
        }
        return progress;
    }

    /**
     * Sets the title, guid and borrow-time label. An unknown type leaves the title empty and
     * expiredDay at 0, which shows the time-out text.
     */
    private void updateOthers(String type) {
        String customerData = mDownloadItem.customerData;
        Gson gson = new Gson();
        String title = "";
        int expiredDay = 0;
        boolean forever = false;
        if ("book".equals(type)) {
            BookDownload downloadBook = gson.fromJson(customerData, BookDownload.class);
            // A limit of zero means the item never expires; getExpiredDay turns the borrow date
            // and the limit into the number of remaining days.
            forever = downloadBook.bookInfo.expiredDay == 0;
            expiredDay = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, downloadBook.bookInfo.expiredDay);
            title = downloadBook.bookInfo.bookName;
            guid = downloadBook.bookInfo.guid;
        } else if ("magazine".equals(type)) {
            MagazineDownload downloadMagazine = gson.fromJson(customerData, MagazineDownload.class);
            forever = downloadMagazine.magazine.expiredDay == 0;
            expiredDay = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, downloadMagazine.magazine.expiredDay);
            title = downloadMagazine.magazine.magazineName;
            guid = downloadMagazine.magazine.guid;
        }else if("video".equals(type)){
            VideoDownload downloadVideo = gson.fromJson(customerData, VideoDownload.class);
            forever = downloadVideo.videoInfo.Config.LimitDays == 0;
            expiredDay = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, downloadVideo.videoInfo.Config.LimitDays);
            title = downloadVideo.videoInfo.videoName;
            guid = downloadVideo.videoInfo.guid;
        }
        // There are three cases. No limit uses the second remaining-time string. More than zero
        // days left uses the first string with the day count. Zero or fewer days shows the
        // time-out text in the other colour.
        if (forever) {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_5fb7e7));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_remaining2, expiredDay));
        } else if (expiredDay > 0) {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_5fb7e7));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_remaining, expiredDay));
        } else {
            mBorrowTimeTextView.setTextColor(getResources().getColor(R.color.color_f44336));
            mBorrowTimeTextView.setText(getContext().getString(R.string.borrow_time_out));
        }
        mTitleTextView.setText(title);
    }

    /**
     * Magazine thumbnails arrive as a comma-separated list; the first entry containing "-m" is
     * used, and if none matches, the whole string is loaded as it is.
     */
    private void updateThubnails(String type) {
        if (mShelfFragment != null) {
            String thumbnail = mDownloadItem.thumbnail;
            if ("magazine".equals(type)) {
                String[] thumbnails = thumbnail.split(",");
                for (String t : thumbnails) {
                    if (t.contains("-m")) {
                        thumbnail = t;
                        break;
                    }
                }
            }
            // Picasso loads the image into the thumbnail at the grid size the fragment reports and
            // shows the placeholder while loading.
            ServiceUtils.getPicasso(getContext())
                    .load(thumbnail)
                    .placeholder(R.drawable.placeholder)
                    .resize(mShelfFragment.getGridThumbnailWidth(), mShelfFragment.getGridThumnnailHeight())
                    .into(mThubnailView);
        }
    }

    @OnCheckedChanged(R.id.checkbox_shelf)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mShelfFragment != null) {
            long downloadId = mDownloadItem.downloadId;
            String fileName = mDownloadItem.fileName;
            String mimeType = mDownloadItem.mimeType;
            mShelfFragment.onDownloadSelectionChanged(downloadId, isChecked, fileName, mimeType);
            // Unchecking a cell while select-all is active tells ShelfManagerActivity to drop its
            // select-all state.
            if (mIsCheckedAll && !isChecked && getContext() instanceof ShelfManagerActivity) {
                ((ShelfManagerActivity) getContext()).cancelAllStatus();
            }
        }
    }

    /**
     * Holds the values computed at bind time; mIsEditing, the bound item and guid are read only
     * when the click happens.
     */
    private class MyOnClickListener implements OnClickListener {
        private boolean expired;
        private String expiredMessage;
        private String path;
        private int type;
        private boolean isDownloaded;

        private MyOnClickListener(boolean expired, String expiredMessage, String path, int type, boolean isDownloaded) {
            this.expired = expired;
            this.expiredMessage = expiredMessage;
            this.path = path;
            this.type = type;
            this.isDownloaded = isDownloaded;
        }

        @Override
        public void onClick(View v) {
            // In editing mode a tap does nothing here, because selection goes through the
            // checkbox.
            if (!mIsEditing) {
                if (expired) {
                    DialogUtil.showExpiredMessage(mShelfFragment.getActivity(), expiredMessage);
                } else {
                    // Type 0 starts the video player from the request uri, domain and resource id
                    // rather than from path. Books and magazines go through openBook, and each
                    // branch then records its own event number.
                    if(type == 0){
                        NavUtil.startVideoActivity(mShelfFragment.getActivity(),mDownloadItem.mRequestUri,
                                mDownloadItem.mDoMain,mDownloadItem.mVideoResourceId);
                        Utils.pushEvent(mShelfFragment.getActivity(), 9);
                    }else {
                        mShelfFragment.openBook(mDownloadItem,path,
                                type, mDownloadItem.mIsDecryption, guid);

                        if (type == 1) {
                            Utils.pushEvent(mShelfFragment.getActivity(), 7);
                        } else {
                            Utils.pushEvent(mShelfFragment.getActivity(), 8);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the progress area and the thumbnail; it asks for confirmation before deleting, and
     * the context must be a FragmentActivity for the dialog.
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CustomerDialogFragment.showDialog((FragmentActivity) getContext(),
                    "删除后不能恢复", "取消", "确认",
                    new CustomerDialogFragment.OnButtonPressedListener() {
                        // The first button only dismisses the dialog.
                        @Override
                        public void onButton1Pressed() {

                        }

                        @Override
                        public void onButton2Pressed() {
                            // Records an event for the item's type, then has the fragment delete
                            // the download.
                            if ("book".equals(mDownloadItem.type)) {
                                Utils.pushEvent(getContext(), 16);
                            } else if ("magazine".equals(mDownloadItem.type)) {
                                Utils.pushEvent(getContext(), 17);
                            }else if("video".equals(mDownloadItem.type)){
                                Utils.pushEvent(getContext(), 18);
                            }
                            mShelfFragment.deleteDownload(mDownloadItem.downloadId);
                        }
                    });
            // Returning true consumes the long press, so it does not also count as a click.
            return true;
        }
    };
}
