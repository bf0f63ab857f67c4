/*
 * Binds the four views MagazineInfoFragment reads (the list, the view animator, the titlebar and
 * the empty text) by id from source into its fields, using the framework ids android.R.id.list and
 * android.R.id.empty for two of them. Each lookup is required, so a missing id fails with the
 * quoted field name.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class MagazineInfoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MagazineInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebar'");
    target.mTitlebar = (LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyText'");
    target.mEmptyText = (TextView) view;
  }

  /**
   * Sets every bound field back to null so the fragment no longer refers to the views of a
   * discarded layout.
   */
  public static void reset(MagazineInfoFragment target) {
    target.mListView = null;
    target.mBetterViewAnimator = null;
    target.mTitlebar = null;
    target.mEmptyText = null;
  }
}
