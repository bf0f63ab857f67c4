/*
 * Binds the child views of a ShelfGridItemView to its fields by resource id and routes the
 * checkbox callback back to that view. inject is reached through ButterKnife.inject(this) once the
 * layout is inflated, with the view itself as the source, and reset clears the same eleven fields.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class ShelfGridItemView$$ViewInjector {
  /**
   * Each lookup is required, so a layout without one of these ids makes binding fail with an error
   * that names the quoted field.
   */
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_shelf_indicator, "field 'mStatusIcon'");
    target.mStatusIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.download_progress_wheel, "field 'mProgressWheelUnfinished'");
    target.mProgressWheelUnfinished = (ProgressWheel) view;
    view = finder.findRequiredView(source, R.id.image_shelf_action_unfinished, "field 'mActionUnfinished'");
    target.mActionUnfinished = (ImageView) view;
    view = finder.findRequiredView(source, R.id.wrapper_shelf_progress, "field 'mWrapperProgress'");
    target.mWrapperProgress = view;
    view = finder.findRequiredView(source, R.id.text_shelf_grid_progress, "field 'mReadProgress'");
    target.mReadProgress = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_shelf_thumbnail, "field 'mThubnailView'");
    target.mThubnailView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_borrow_time, "field 'mBorrowTimeTextView'");
    target.mBorrowTimeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_shelf_title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_shelf_overlay, "field 'mOverlay'");
    target.mOverlay = view;
    // The checkbox is both stored and given a listener, so every change to it, by touch or by
    // setChecked, reaches target.onCheckedChanged.
    view = finder.findRequiredView(source, R.id.checkbox_shelf, "field 'mCheckbox' and method 'onCheckedChanged'");
    target.mCheckbox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.video_start_grid, "field 'mStartVideo'");
    target.mStartVideo = (ImageView) view;
  }

  /**
   * Only the field references are dropped; the listener stays attached to the checkbox view.
   */
  public static void reset(com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView target) {
    target.mStatusIcon = null;
    target.mProgressWheelUnfinished = null;
    target.mActionUnfinished = null;
    target.mWrapperProgress = null;
    target.mReadProgress = null;
    target.mThubnailView = null;
    target.mBorrowTimeTextView = null;
    target.mTitleTextView = null;
    target.mOverlay = null;
    target.mCheckbox = null;
    target.mStartVideo = null;
  }
}
