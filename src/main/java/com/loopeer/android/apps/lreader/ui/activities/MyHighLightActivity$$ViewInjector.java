/*
 * Binds a MyHighLightActivity's views: inject finds the title bar, the grid of items and the
 * empty-state frame by id in source, casts them and stores them in the target; reset sets the
 * three fields back to null.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class MyHighLightActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final MyHighLightActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    // The field is a GridView, so the view with this id must be one.
    view = finder.findRequiredView(source, R.id.new_mags_old_list, "field 'list'");
    target.list = (GridView) view;
    view = finder.findRequiredView(source, R.id.no_notice_fr, "field 'noNoticeFr'");
    target.noNoticeFr = (FrameLayout) view;
  }

  public static void reset(MyHighLightActivity target) {
    target.mTitlebarView = null;
    target.list = null;
    target.noNoticeFr = null;
  }
}
