/*
 * Finds the title bar by id in source and stores it in target.mTitlebarView, which reset sets back
 * to null; the lookup fails if the id is absent.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class ScanActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ScanActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
  }

  public static void reset(ScanActivity target) {
    target.mTitlebarView = null;
  }
}
