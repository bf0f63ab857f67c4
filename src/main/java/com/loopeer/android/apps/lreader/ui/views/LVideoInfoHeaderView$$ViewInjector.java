/*
 * Binds the four child views of an LVideoInfoHeaderView to its fields by id, and clears them
 * again. inject asks the finder for each view in source and stores it in the matching field of
 * target; reset sets those fields back to null so the views are no longer held.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class LVideoInfoHeaderView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.views.LVideoInfoHeaderView target, Object source) {
    View view;
    // The quoted field name only describes a missing view in the error that findRequiredView
    // raises.
    view = finder.findRequiredView(source, R.id.text_videoinfo_kind, "field 'textVideoinfoKind'");
    target.textVideoinfoKind = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_videoinfo_note, "field 'textVideoinfoNote'");
    target.textVideoinfoNote = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_videoinfo_name, "field 'mBookName'");
    target.mBookName = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_videoinfo_thumb, "field 'mBookCover'");
    target.mBookCover = (ImageView) view;
  }

  public static void reset(com.loopeer.android.apps.lreader.ui.views.LVideoInfoHeaderView target) {
    target.textVideoinfoKind = null;
    target.textVideoinfoNote = null;
    target.mBookName = null;
    target.mBookCover = null;
  }
}
