/*
 * Binds the five view fields of VideoInfoFragment to views found by ID in the given source, and
 * sends clicks on the info button to its onBtnPressed method; reset clears the same fields.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class VideoInfoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment target, Object source) {
    View view;
    // The quoted description names the field in the error raised when the ID is not found in the
    // source.
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator) view;
    view = finder.findRequiredView(source, R.id.btn_videoinfo, "field 'mInfoBtn' and method 'onBtnPressed'");
    target.mInfoBtn = (com.loopeer.android.apps.lreader.ui.views.InfoButtonView) view;
    // The listener holds the final target, so clicks reach this fragment instance for as long as
    // the button lives.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onBtnPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebar'");
    target.mTitlebar = (com.loopeer.android.apps.lreader.ui.views.LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyText'");
    target.mEmptyText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (android.widget.ListView) view;
  }

  /**
   * Only the fields are nulled here; the click listener set by inject stays on the button.
   */
  public static void reset(com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment target) {
    target.mBetterViewAnimator = null;
    target.mInfoBtn = null;
    target.mTitlebar = null;
    target.mEmptyText = null;
    target.mListView = null;
  }
}
