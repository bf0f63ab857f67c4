/*
 * Binds the two views that SkinManageActivity marks with @InjectView. inject looks each one up by
 * id in source, using findRequiredView, which fails with the quoted field name when the view is
 * absent, and casts it into the target's field.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.GridLayout;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class SkinManageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.activities.SkinManageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.grid_publish_bar, "field 'mGridLayout'");
    target.mGridLayout = (GridLayout) view;
  }

  /**
   * Clears both bound fields so the activity no longer holds its views.
   */
  public static void reset(com.loopeer.android.apps.lreader.ui.activities.SkinManageActivity target) {
    target.mTitlebarView = null;
    target.mGridLayout = null;
  }
}
