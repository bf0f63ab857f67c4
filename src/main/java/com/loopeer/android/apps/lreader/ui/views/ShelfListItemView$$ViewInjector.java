/*
 * Binds the view fields of a ShelfListItemView to the child views that carry the matching ids, and
 * clears them again. inject looks up each id through the ButterKnife Finder, casts the result to
 * the field's declared type and stores it, and also sends checkbox changes to the target's
 * onCheckedChanged. reset sets the same fields back to null. ShelfListItemView reaches inject by
 * calling ButterKnife.inject(this) in onFinishInflate, so the layout is already inflated when the
 * lookups run.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class ShelfListItemView$$ViewInjector {
    /**
     * source is what the finder searches, here the item view itself. findRequiredView fails with
     * an error that quotes the description string when an id is absent, so every id below must
     * exist in the inflated layout or binding stops at the first one missing.
     */
    public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.views.ShelfListItemView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.wrapper_image_shelf_thumbnail, "field 'mThumbnialWrapper'");
        target.mThumbnialWrapper = view;
        view = finder.findRequiredView(source, R.id.image_shelf_thumbnail, "field 'mThubnailView'");
        target.mThubnailView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.text_shelf_title, "field 'mTitleTextView'");
        target.mTitleTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_shelf_download_size, "field 'mFileSizeTextView'");
        target.mFileSizeTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_shelf_borrow_time, "field 'mBorrowTimeTextView'");
        target.mBorrowTimeTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_shelf_source, "field 'mSourceTextView'");
        target.mSourceTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.wrapper_shelf_progress, "field 'mReadProgressWrapper'");
        target.mReadProgressWrapper = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.progress_shelf, "field 'mReadProgress'");
        target.mReadProgress = (ProgressBar) view;
        view = finder.findRequiredView(source, R.id.text_shelf_download_progress, "field 'mReadProgressText'");
        target.mReadProgressText = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_shelf_other, "field 'mOtherTextView'");
        target.mOtherTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_shelf_download_progress_unfinished, "field 'mProgressTextViewUnfinished'");
        target.mProgressTextViewUnfinished = (TextView) view;
        view = finder.findRequiredView(source, R.id.download_progress_wheel, "field 'mProgressWheelUnfinished'");
        // This cast, like every other cast in this method, fails at run time if the layout holds a
        // different widget type under this id.
        target.mProgressWheelUnfinished = (ProgressWheel) view;
        view = finder.findRequiredView(source, R.id.image_shelf_action_unfinished, "field 'mActionUnfinished'");
        target.mActionUnfinished = (ImageView) view;
        view = finder.findRequiredView(source, R.id.view_shelf_overlay, "field 'mOverlay'");
        target.mOverlay = view;
        view = finder.findRequiredView(source, R.id.image_shelf_status, "field 'mStatusIcon'");
        target.mStatusIcon = (ImageView) view;
        // The description names both the field and the method because this one view feeds two
        // bindings: the field assignment and the change listener set just below.
        view = finder.findRequiredView(source, R.id.checkbox_shelf, "field 'mCheckbox' and method 'onCheckedChanged'");
        target.mCheckbox = (CheckBox) view;
        ((CompoundButton) view).setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                // Forwards every change to the target's handler. Changes made in code through
                // setChecked are forwarded too, not only taps by the user.
                @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
                    target.onCheckedChanged(p0, p1);
                }
            });
        view = finder.findRequiredView(source, R.id.text_shelf_down, "field 'mVideoDown'");
        target.mVideoDown = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_shelf_borrow_time_video, "field 'mtimeVideo'");
        target.mtimeVideo = (TextView) view;
        view = finder.findRequiredView(source, R.id.text_videoinfo_time, "field 'mAllTime'");
        target.mAllTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.video_start, "field 'mStartVideo'");
        target.mStartVideo = (ImageView) view;
    }

    /**
     * Drops the references stored by inject so that the view objects can be released. The change
     * listener put on the checkbox stays in place, and the views themselves are left untouched.
     */
    public static void reset(com.loopeer.android.apps.lreader.ui.views.ShelfListItemView target) {
        target.mThumbnialWrapper = null;
        target.mThubnailView = null;
        target.mTitleTextView = null;
        target.mFileSizeTextView = null;
        target.mBorrowTimeTextView = null;
        target.mSourceTextView = null;
        target.mReadProgressWrapper = null;
        target.mReadProgress = null;
        target.mReadProgressText = null;
        target.mOtherTextView = null;
        target.mProgressTextViewUnfinished = null;
        target.mProgressWheelUnfinished = null;
        target.mActionUnfinished = null;
        target.mOverlay = null;
        target.mStatusIcon = null;
        target.mCheckbox = null;
        target.mVideoDown = null;
        target.mtimeVideo = null;
        target.mAllTime = null;
        target.mStartVideo = null;
    }
}
