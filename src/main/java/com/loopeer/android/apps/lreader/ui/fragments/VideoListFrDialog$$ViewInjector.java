/*
 * Binds the video dialog's list and two text views into a VideoListFrDialog by their platform ids,
 * and reset nulls those fields again.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class VideoListFrDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.fragments.VideoListFrDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    // text2 is the close control, and text1 is the view the dialog hides outside type 1; the
    // dialog wires the close click itself.
    view = finder.findRequiredView(source, android.R.id.text2, "field 'dialogVideoTextClose'");
    target.dialogVideoTextClose = (TextView) view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'dialogVideoText'");
    target.dialogVideoText = (TextView) view;
  }

  public static void reset(com.loopeer.android.apps.lreader.ui.fragments.VideoListFrDialog target) {
    target.mListView = null;
    target.dialogVideoTextClose = null;
    target.dialogVideoText = null;
  }
}
