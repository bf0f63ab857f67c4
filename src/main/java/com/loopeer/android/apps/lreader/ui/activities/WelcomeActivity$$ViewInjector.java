/*
 * Binds the viewpager view to WelcomeActivity.mPager through findRequiredView, which fails when
 * the id is absent from source. reset sets that field back to null.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class WelcomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    target.mPager = (ViewPager) view;
  }

  public static void reset(com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity target) {
    target.mPager = null;
  }
}
