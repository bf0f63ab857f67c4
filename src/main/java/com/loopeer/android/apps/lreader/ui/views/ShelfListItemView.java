/*
 * Draws one shelf entry for a book, magazine or video, and wires its taps and long presses to the
 * shelf fragment. A caller sets the fragment with setShelfFragment and the item with setData, then
 * calls updateViews, which shows or hides the checkbox for edit mode and runs the per-type
 * helpers: video layout, thumbnail, title and size, borrow info, then status. updateStatusView
 * picks between a finished layout, whose clicks open or play the item, and an unfinished one,
 * whose clicks pause, resume or restart the download. Listeners capture the status and expiry seen
 * at bind time but read mIsEditing, mDownloadItem and guid when tapped, so updateViews must run
 * again after the item changes.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.loopeer.android.apps.lreader.utilities.NetUtils;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.loopeer.android.providers.downloads.DownloadManager;

public class ShelfListItemView extends FrameLayout {

    @InjectView(R.id.wrapper_image_shelf_thumbnail)
    View mThumbnialWrapper;

    @InjectView(R.id.image_shelf_thumbnail)
    ImageView mThubnailView;

    @InjectView(R.id.text_shelf_title)
    TextView mTitleTextView;

    @InjectView(R.id.text_shelf_download_size)
    TextView mFileSizeTextView;

    @InjectView(R.id.text_shelf_borrow_time)
    TextView mBorrowTimeTextView;

    @InjectView(R.id.text_shelf_source)
    TextView mSourceTextView;

    @InjectView(R.id.wrapper_shelf_progress)
    RelativeLayout mReadProgressWrapper;

    @InjectView(R.id.progress_shelf)
    ProgressBar mReadProgress;

    @InjectView(R.id.text_shelf_download_progress)
    TextView mReadProgressText;

    @InjectView(R.id.text_shelf_other)
    TextView mOtherTextView;

    @InjectView(R.id.text_shelf_download_progress_unfinished)
    TextView mProgressTextViewUnfinished;

    @InjectView(R.id.download_progress_wheel)
    ProgressWheel mProgressWheelUnfinished;

    @InjectView(R.id.image_shelf_action_unfinished)
    ImageView mActionUnfinished;

    @InjectView(R.id.view_shelf_overlay)
    View mOverlay;

    @InjectView(R.id.image_shelf_status)
    ImageView mStatusIcon;

    @InjectView(R.id.checkbox_shelf)
    CheckBox mCheckbox;

    @InjectView(R.id.text_shelf_down)
    TextView mVideoDown;

    @InjectView(R.id.text_shelf_borrow_time_video)
    TextView mtimeVideo;

    @InjectView(R.id.text_videoinfo_time)
    TextView mAllTime;

    @InjectView(R.id.video_start)
    ImageView mStartVideo;

    /**
     * Receives the pause, resume, restart, delete, open and selection calls made by the listeners.
     * The click handlers call it without a null check, so it must be set before the item can be
     * tapped.
     */
    private ShelfFragment mShelfFragment;

    /**
     * The item being shown. While it is null, updateViews stores the flags and then returns
     * without touching any view.
     */
    private DownloadItem mDownloadItem;

    /**
     * Read at tap time by both listener classes and by the anonymous ones through their callers,
     * so taps on the row open nothing while the list is in edit mode.
     */
    private boolean mIsEditing = false;

    /**
     * When true, every checkbox is shown checked regardless of the fragment's own selection.
     */
    private boolean mIsCheckedAll = false;

    public ShelfListItemView(Context context) {
        this(context, null);
    }

    public ShelfListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Field binding needs the children to be inflated already, which is why it happens here
        // and not in a constructor.
        ButterKnife.inject(this);
    }

    public void setShelfFragment(ShelfFragment shelfFragment) {
        this.mShelfFragment = shelfFragment;
    }

    public void setData(DownloadItem downloadItem) {
        mDownloadItem = downloadItem;
    }

    /**
     * The flags are stored before the null check, so later taps see the current edit mode even on
     * a view that has no item yet.
     */
    public void updateViews(boolean isEditing, boolean isCheckedAll) {
        mIsEditing = isEditing;
        mIsCheckedAll = isCheckedAll;
        if (mDownloadItem == null) return;
        if (mIsEditing) {
            UiUtilities.setVisibilitySafe(mCheckbox, View.VISIBLE);
            // setChecked fires onCheckedChanged when the state flips. Restoring the selection here
            // therefore also reports it back to the fragment through onDownloadSelectionChanged.
            if (mShelfFragment != null)
                mCheckbox.setChecked(isCheckedAll || mShelfFragment.isDownloadSelected(mDownloadItem.downloadId));
        } else {
            UiUtilities.setVisibilitySafe(mCheckbox, View.GONE);
        }
        // updateViewIfVideo sets the layout defaults first, and updateStatusView runs last so that
        // it has the final say on mStatusIcon and mReadProgressWrapper.
        final String type = mDownloadItem.type;
        updateViewIfVideo(type);
        updateThubnails(type);
        updateTitleAndFileSize();
        updateOthers(type);
        updateStatusView(type);
        // The cast requires the view's context to be an Activity. Theming is applied last so that
        // it covers every view state set above.
        SkinUtils.updateThemes((Activity) getContext(), this);
    }

    /**
     * Switches video-specific views on for a video and back to the layout defaults for other
     * types; updateStatusView then sets the progress wrapper for books and magazines.
     */
    private void updateViewIfVideo(String type) {
        if ("video".equals(type)) {
            mVideoDown.setVisibility(View.VISIBLE);
            mtimeVideo.setVisibility(View.VISIBLE);
            mAllTime.setVisibility(View.VISIBLE);
            mStartVideo.setVisibility(View.VISIBLE);
            mOtherTextView.setVisibility(View.INVISIBLE);
            mSourceTextView.setVisibility(View.INVISIBLE);
            mReadProgressWrapper.setVisibility(View.INVISIBLE);
            mBorrowTimeTextView.setVisibility(View.INVISIBLE);
        } else {
            mVideoDown.setVisibility(View.GONE);
            mtimeVideo.setVisibility(View.GONE);
            mAllTime.setVisibility(View.GONE);
            mStartVideo.setVisibility(View.GONE);
            mOtherTextView.setVisibility(View.VISIBLE);
            mSourceTextView.setVisibility(View.VISIBLE);
            mBorrowTimeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A finished download and any video, whatever its status, take the first branch. Every other
     * item takes the unfinished branch, which shows the download wheel and the overlay.
     */
    private void updateStatusView(final String type) {
        final int status = mDownloadItem.status;
        // status 8: download finished
        if (status == DownloadManager.STATUS_SUCCESSFUL || "video".equals(type)) {
            // The ic_l_shelf_new_white badge is shown only while mCurrent is zero or less.
            // Otherwise the icon is hidden.
            if (mDownloadItem.mCurrent <= 0) {
                UiUtilities.setVisibilitySafe(mStatusIcon, View.VISIBLE);
                mStatusIcon.setImageResource(R.drawable.ic_l_shelf_new_white);
            } else {
                UiUtilities.setVisibilitySafe(mStatusIcon, View.GONE);
            }
            if (!"video".equals(type)) {
                UiUtilities.setVisibilitySafe(mReadProgressWrapper, View.VISIBLE);
                int progressValue = 0;
                // A zero total would divide by zero, so progress stays at 0. Otherwise integer
                // division truncates; for example, mCurrent 30 of mTotal 120 gives 3000 / 120 =
                // 25, shown as 25%.
                if (mDownloadItem.mTotal == 0) {
                    progressValue = 0;
                } else {
                    progressValue = mDownloadItem.mCurrent * 100 / mDownloadItem.mTotal;
                }
                mReadProgress.setProgress(progressValue);
                mReadProgressText.setText(progressValue + "%");
            }
            UiUtilities.setVisibilitySafe(mProgressTextViewUnfinished, View.GONE);
            UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, View.GONE);
            UiUtilities.setVisibilitySafe(mOverlay, View.GONE);
            UiUtilities.setVisibilitySafe(mActionUnfinished, View.GONE);

            // customerData is JSON whose shape depends on type. A limit of zero or less counts as
            // not time-limited, which leaves isExpired false and expiredString null.
            String customerData = mDownloadItem.customerData;
            Gson gson = new Gson();
            boolean isTimeLimited = false;
            boolean isExpired = false;
            String expiredString = null;
            if ("book".equals(type)) {
                BookDownload bookDownload = gson.fromJson(customerData, BookDownload.class);
                isTimeLimited = bookDownload.bookInfo.expiredDay > 0;
                if (isTimeLimited) {
                    // Utilities.expiredDay checks the borrow date held on the item against the
                    // limit taken from the JSON. The fixed text below is used only when the JSON
                    // carries no message.
                    isExpired = Utilities.expiredDay(mDownloadItem.mBorrowDate, bookDownload.bookInfo.expiredDay);
                    expiredString = bookDownload.bookInfo.expiredMessage;
                    if (TextUtils.isEmpty(expiredString)) {
                        expiredString = "该图书已过期，请重新扫描续借";
                    }
                }
            } else if ("magazine".equals(type)) {
                MagazineDownload magazineDownload = gson.fromJson(customerData, MagazineDownload.class);
                isTimeLimited = magazineDownload.magazine.expiredDay > 0;
                if (isTimeLimited) {
                    isExpired = Utilities.expiredDay(mDownloadItem.mBorrowDate, magazineDownload.magazine.expiredDay);
                    expiredString = magazineDownload.magazine.expiredMessage;
                    if (TextUtils.isEmpty(expiredString)) {
                        expiredString = "该杂志已过期，请重新扫描续借";
                    }
                }
            } else if ("video".equals(type)) {
                // Videos keep their limit under videoInfo.Config.LimitDays rather than an
                // expiredDay field.
                VideoDownload videoDownload = gson.fromJson(customerData, VideoDownload.class);
                isTimeLimited = videoDownload.videoInfo.Config.LimitDays > 0;
                if (isTimeLimited) {
                    isExpired = Utilities.expiredDay(mDownloadItem.mBorrowDate, videoDownload.videoInfo.Config.LimitDays);
                    expiredString = videoDownload.videoInfo.expiredMessage;
                    if (TextUtils.isEmpty(expiredString)) {
                        expiredString = "该视频已过期，请重新扫描续借";
                    }
                }
            }
            // The values are copied into finals so the listeners built below can capture them.
            final String expiredMessage = expiredString;
            final boolean isExpiredFinal = isExpired;
            // A finished download opens its local file. A video that is not finished is addressed
            // by its mVideourl instead.
            final String path = status == DownloadManager.STATUS_SUCCESSFUL ? mDownloadItem.fileName : mDownloadItem.mVideourl;
            final long id = mDownloadItem.downloadId;
            // bookType is 1 for a book and 2 for any other type, and is passed to openBook. Videos
            // are changed to 0 further down, which sends the tap to the video player instead.
            int bookType = 1;
            if ("book".equals(mDownloadItem.type)) {
                bookType = 1;
            } else {
                bookType = 2;
            }
            // For a video, mVideoDown shows the state: one fixed label when finished, another when
            // paused, and otherwise the download percent from getProgressValue.
            if ("video".equals(mDownloadItem.type)) {
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    mVideoDown.setText("观看");
                } else {
                    // 判断状态
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            mVideoDown.setText("离线");
                            break;
                        default:
                            // These byte counts are the download's own, not the read progress used
                            // for books and magazines above.
                            long currentBytes = mDownloadItem.currentBytes;
                            long totalBytes = mDownloadItem.totalBytes;
                            int percent = getProgressValue(100, totalBytes, currentBytes);
                            mVideoDown.setText(getResources().getString(R.string.download_progress,
                                    percent) + "%");
                            break;
                    }
                    // Only unfinished videos get a download listener on mVideoDown. It restarts
                    // the download by id once the expiry and network checks pass.
                    mVideoDown.setOnClickListener(new MyDownLoadListener(isExpiredFinal, expiredMessage, id));
                }
                bookType = 0;
            }
            // The whole row and the thumbnail get equal listeners. Each captures the expiry, path
            // and type computed above, so a later change to the item needs another updateViews
            // call to take effect.
            setOnClickListener(new MyOnClickListener(isExpiredFinal, expiredMessage, path, bookType, status == DownloadManager.STATUS_SUCCESSFUL));
            mThubnailView.setOnClickListener(new MyOnClickListener(isExpiredFinal, expiredMessage, path, bookType, status == DownloadManager.STATUS_SUCCESSFUL));
            mThubnailView.setOnLongClickListener(onLongClickListener);
        } else {
            // Clears listeners that an earlier finished-state binding of this view may have set,
            // so an unfinished item does not open.
            setOnClickListener(null);
            mThubnailView.setOnClickListener(null);
            mThubnailView.setOnClickListener(null);

            UiUtilities.setVisibilitySafe(mProgressTextViewUnfinished, View.VISIBLE);
            UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, View.VISIBLE);
            UiUtilities.setVisibilitySafe(mOverlay, View.VISIBLE);
            UiUtilities.setVisibilitySafe(mActionUnfinished, View.VISIBLE);

            long currentBytes = mDownloadItem.currentBytes;
            long totalBytes = mDownloadItem.totalBytes;
            // The wheel is fed a value scaled to 360 and the text a value scaled to 100. For
            // example, 50 of 200 bytes gives 90 on the wheel and 25%.
            int percent = getProgressValue(360, totalBytes, currentBytes);
            mProgressWheelUnfinished.setProgress(percent);
            // With no progress yet, the unfinished status icon replaces the percent label.
            if (percent <= 0) {
                UiUtilities.setVisibilitySafe(mProgressTextViewUnfinished, View.GONE);
                UiUtilities.setVisibilitySafe(mStatusIcon, View.VISIBLE);
                mStatusIcon.setImageResource(R.drawable.ic_l_shelf_unfinished_white);
            } else {
                UiUtilities.setVisibilitySafe(mStatusIcon, View.GONE);
                percent = getProgressValue(100, totalBytes, currentBytes);
                mProgressTextViewUnfinished.setText(getResources().getString(R.string.download_progress,
                        percent) + "%");
                UiUtilities.setVisibilitySafe(mProgressTextViewUnfinished, View.VISIBLE);
            }
            // The read-progress wrapper stays hidden until the download finishes.
            UiUtilities.setVisibilitySafe(mReadProgressWrapper, View.GONE);

            // 判断状态
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_pause_white);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_start_white);
                    break;
                case DownloadManager.STATUS_FAILED:
                    mActionUnfinished.setImageResource(R.drawable.ic_l_shelf_start_white);
                    break;
                case 32:
                    UiUtilities.setVisibilitySafe(mProgressWheelUnfinished, View.GONE);
                    UiUtilities.setVisibilitySafe(mActionUnfinished, View.GONE);
                    break;
                default:
                    break;
            }

            // status is the value captured at bind time, so a tap acts on the state shown, not on
            // the download's live state. Any status other than these three makes the tap do
            // nothing.
            mThubnailView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断状态
                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            mShelfFragment.pauseDownload(mDownloadItem.downloadId);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            mShelfFragment.resumeDownload(mDownloadItem.downloadId,
                                    mDownloadItem.mReason);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            mShelfFragment.restartDownload(mDownloadItem.downloadId);
                            break;
                        default:
                            break;
                    }
                }
            });

            // The wrapper repeats the thumbnail's handling, so a tap on either view acts the same.
            mThumbnialWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断状态
                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            mShelfFragment.pauseDownload(mDownloadItem.downloadId);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            mShelfFragment.resumeDownload(mDownloadItem.downloadId,
                                    mDownloadItem.mReason);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            mShelfFragment.restartDownload(mDownloadItem.downloadId);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Unfinished items take the delete long press on the wrapper instead of on the
            // thumbnail.
            mThumbnialWrapper.setOnLongClickListener(onLongClickListener);

            // For status 32, a tap anywhere on the row restarts the download. For every other
            // unfinished status, the row listener stays cleared.
            if (status == 32) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShelfFragment.restartDownload(mDownloadItem.downloadId);
                    }
                });
            }
        }
    }

    /**
     * Scales currentBytes against totalBytes to the range 0..multiple, using long arithmetic
     * before the int cast; for example, multiple 100 with 50 of 200 bytes gives 25. When
     * totalBytes is zero or less, the result is 0 if currentBytes is also zero or less, but
     * multiple itself if currentBytes is positive; for example, 500 bytes with a total of 0 gives
     * 100.
     */
    private int getProgressValue(int multiple, long totalBytes, long currentBytes) {
        int percent = multiple;
        if (totalBytes <= 0) {
            if (currentBytes <= 0 || currentBytes <= totalBytes) {
                percent = 0;
            }
        } else {
            percent = (int) (multiple * currentBytes / totalBytes);
        }
        return percent;
    }

    /**
     * Shared by both status layouts, and needs the context to be a FragmentActivity. Returning
     * true consumes the long press so no click follows it. Only the second dialog button acts: it
     * logs an event chosen by type and deletes the download through the fragment, while the first
     * button does nothing here.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CustomerDialogFragment.showDialog((FragmentActivity) getContext(), "删除后不能恢复", "取消", "确认",
                    new CustomerDialogFragment.OnButtonPressedListener() {
                        @Override
                        public void onButton1Pressed() {

                        }

                        @Override
                        public void onButton2Pressed() {
                            if ("book".equals(mDownloadItem.type)) {
                                Utils.pushEvent(getContext(), 16);
                            } else if ("magazine".equals(mDownloadItem.type)) {
                                Utils.pushEvent(getContext(), 17);
                            } else if ("video".equals(mDownloadItem.type)) {
                                Utils.pushEvent(getContext(), 18);
                            }
                            mShelfFragment.deleteDownload(mDownloadItem.downloadId);
                        }
                    });
            return true;
        }
    };

    /**
     * Set by updateOthers from the parsed JSON and read by MyOnClickListener at tap time. It keeps
     * the value from the last bound item of a known type.
     */
    private String guid;

    /**
     * Parses customerData again by type to fill the borrow-time text, the source line and
     * mOtherTextView. A limit of exactly 0 in the JSON means an endless loan, while the days left
     * come from the item's own mBorrowDate and mExpiredDay.
     */
    private void updateOthers(String type) {
        String customerData = mDownloadItem.customerData;
        Gson gson = new Gson();
        boolean infinite = false;
        int days = 0;
        String libName = "";
        String otherData = "";
        if ("book".equals(type)) {
            BookDownload bookDownload = gson.fromJson(customerData, BookDownload.class);
            infinite = bookDownload.bookInfo.expiredDay == 0;
            days = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
            libName = bookDownload.unitName;
            otherData = "作者：" + bookDownload.bookInfo.author;
            guid = bookDownload.bookInfo.guid;
        } else if ("magazine".equals(type)) {
            MagazineDownload magazineDownload = gson.fromJson(customerData, MagazineDownload.class);
            infinite = magazineDownload.magazine.expiredDay == 0;
            days = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
            libName = magazineDownload.unitName;
            guid = magazineDownload.magazine.guid;
            otherData = magazineDownload.magazine.year + "年 第" + magazineDownload.magazine.issue + "期";
        } else if ("video".equals(type)) {
            VideoDownload videoDownload = gson.fromJson(customerData, VideoDownload.class);
            infinite = videoDownload.videoInfo.Config.LimitDays == 0;
            days = TimeDateUtils.getExpiredDay(mDownloadItem.mBorrowDate, mDownloadItem.mExpiredDay);
            libName = videoDownload.unitName;
            guid = videoDownload.videoInfo.guid;
            // Videos show their length in mAllTime and leave otherData empty, so mOtherTextView is
            // blanked for them.
            mAllTime.setText(String.valueOf(videoDownload.videoInfo.videoTime));
        }
        // Videos put the remaining time in their own view, because updateViewIfVideo hides
        // mBorrowTimeTextView for them.
        initTimeView("video".equals(type) ? mtimeVideo : mBorrowTimeTextView, infinite, days);

        // An unknown type leaves libName empty, so the source line is formatted with an empty
        // name.
        mSourceTextView.setText(getContext().getString(R.string.self_source, libName));

        if (!TextUtils.isEmpty(otherData)) {
            mOtherTextView.setText(otherData);
        } else {
            mOtherTextView.setText("");
        }
    }

    /**
     * timeView is whichever view the caller passes. A
     * never-ending loan and one with days left share the first colour, and a loan with 0 or fewer
     * days shows the time-out text in red.
     */
    private void initTimeView(TextView timeView, boolean infinite, int days) {
        if (infinite) {
            timeView.setTextColor(getResources().getColor(R.color.color_5fb7e7));
            timeView.setText(getContext().getString(R.string.borrow_time_remaining2));
        } else {
            if (days > 0) {
                timeView.setTextColor(getResources().getColor(R.color.color_5fb7e7));
                timeView.setText(getContext().getString(R.string.borrow_time_remaining, days));
            } else {
                timeView.setTextColor(getResources().getColor(R.color.color_f44336));
                timeView.setText(getContext().getString(R.string.borrow_time_out));
            }
        }
    }

    private void updateTitleAndFileSize() {
        String title = mDownloadItem.title;
        mTitleTextView.setText(title);

        long totalBytes = mDownloadItem.totalBytes;
        // Formats totalBytes whatever the download state, so an unfinished item shows its full
        // expected size.
        String fileSize = Utilities.formatFileSize(getContext(), totalBytes);
        mFileSizeTextView.setText(fileSize);
    }

    private void updateThubnails(String type) {
        String thubnail = mDownloadItem.thumbnail;
        // A magazine thumbnail is a comma-separated list. The first entry containing "-m" is used,
        // and if none does, the whole string is passed on; for example, "a.jpg,b-m.jpg" loads
        // "b-m.jpg".
        if ("magazine".equals(type)) {
            for (String item : thubnail.split(",")) {
                if (item.contains("-m")) {
                    thubnail = item;
                    break;
                }
            }
        }
        // Picasso shows the placeholder in the thumbnail until the image has loaded.
        ServiceUtils.getPicasso(getContext()).load(thubnail)
                .placeholder(R.drawable.placeholder)
                .into(mThubnailView);
    }

    /**
     * Reports every change to the fragment, along with the file name and MIME type, including
     * changes made by setChecked in updateViews. If all boxes were checked and this one is
     * unticked, ShelfManagerActivity is told to drop its check-all state.
     */
    @OnCheckedChanged(R.id.checkbox_shelf)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mShelfFragment != null) {
            long downloadId = mDownloadItem.downloadId;
            String fileName = mDownloadItem.fileName;
            String mimeType = mDownloadItem.mimeType;
            mShelfFragment.onDownloadSelectionChanged(downloadId, isChecked, fileName, mimeType);
            if (mIsCheckedAll && !isChecked && getContext() instanceof ShelfManagerActivity) {
                ((ShelfManagerActivity) getContext()).cancelAllStatus();
            }
        }
    }

    /**
     * Handles taps on mVideoDown for an unfinished video, outside edit mode. An expired item only
     * shows its message. Otherwise the download restarts at once, or only after the user confirms
     * in a dialog when mobile data is connected but Wi-Fi is not.
     */
    private class MyDownLoadListener implements OnClickListener {

        private boolean expired;
        private String expiredMessage;
        private long id;

        private MyDownLoadListener(boolean expired, String expiredMessage, long id) {
            this.expired = expired;
            this.expiredMessage = expiredMessage;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            if (!mIsEditing) {
                if (expired) {
                    DialogUtil.showExpiredMessage(mShelfFragment.getActivity(), expiredMessage);
                } else {
                    // When neither network is connected, this test is false, so the restart runs
                    // directly without a dialog.
                    if (!NetUtils.isWifiConnected(mShelfFragment.getActivity()) && NetUtils.isMobileConnected(mShelfFragment.getActivity())) {
                        CustomerDialogFragment.showDialog(mShelfFragment.getActivity(),
                                mShelfFragment.getActivity().getString(R.string.dialog_wifi_text),
                                mShelfFragment.getActivity().getString(R.string.dialog_wifi_button1),
                                mShelfFragment.getActivity().getString(R.string.dialog_wifi_button2),
                                new CustomerDialogFragment.OnButtonPressedListener() {
                                    @Override
                                    public void onButton1Pressed() {
                                    }

                                    @Override
                                    public void onButton2Pressed() {
                                        mShelfFragment.restartDownload(id);
                                        Utils.pushEvent(getContext(), 35);
                                    }
                                }, CustomerDialogFragment.TAG2);
                    } else {
                        mShelfFragment.restartDownload(id);
                        Utils.pushEvent(getContext(), 35);
                    }
                }
            }
        }
    }

    /**
     * Opens a finished item or a video when tapped outside edit mode, and an expired item only
     * shows its message. Type 0 starts the video player; types 1 and 2 go through
     * ShelfFragment.openBook with the captured path and the current guid, and each type logs its
     * own event.
     */
    private class MyOnClickListener implements OnClickListener {

        private boolean expired;
        private String expiredMessage;
        private String path;
        private int type;
        private boolean isDownloaded;

        private MyOnClickListener(boolean expired,
                                  String expiredMessage,
                                  String path,
                                  int type,
                                  boolean isDownloaded) {
            this.expired = expired;
            this.expiredMessage = expiredMessage;
            this.path = path;
            this.type = type;
            this.isDownloaded = isDownloaded;
        }

        @Override
        public void onClick(View v) {
            if (!mIsEditing) {
                if (expired) {
                    DialogUtil.showExpiredMessage(mShelfFragment.getActivity(), expiredMessage);
                } else {
                    if (type == 0) {
                        // Video playback reads mRequestUri, mDoMain and mVideoResourceId from the
                        // current item. The captured path is not used here.
                        NavUtil.startVideoActivity(mShelfFragment.getActivity(),
                                mDownloadItem.mRequestUri, mDownloadItem.mDoMain,mDownloadItem.mVideoResourceId);
                        Utils.pushEvent(mShelfFragment.getActivity(), 9);
                    } else {
                        mShelfFragment.openBook(mDownloadItem, path, type, mDownloadItem.mIsDecryption, guid);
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
}
