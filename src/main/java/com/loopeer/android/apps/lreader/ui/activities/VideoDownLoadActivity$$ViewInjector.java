/*
 * Binds five views of VideoDownLoadActivity with findRequiredView, which fails with the quoted
 * description when an id is missing, and casts each into its field. The download_now view is also
 * given a click listener that calls the target's Download method. reset clears the five fields.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class VideoDownLoadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.activities.VideoDownLoadActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'titlebar'");
    target.titlebar = (LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.download_now, "field 'downloadNow' and method 'Download'");
    target.downloadNow = (TextView) view;
    // The listener goes on the same view that is stored in downloadNow, so tapping it runs the
    // @OnClick method. target is final so that the anonymous listener can capture it.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.Download();
        }
      });
    view = finder.findRequiredView(source, R.id.download_check, "field 'downloadCheck'");
    target.downloadCheck = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.text_li, "field 'textLi'");
    target.textLi = (LinearLayout) view;
  }

  /**
   * Only the fields are cleared. The click listener set in inject stays on the download_now view.
   */
  public static void reset(com.loopeer.android.apps.lreader.ui.activities.VideoDownLoadActivity target) {
    target.titlebar = null;
    target.mListView = null;
    target.downloadNow = null;
    target.downloadCheck = null;
    target.textLi = null;
  }
}
