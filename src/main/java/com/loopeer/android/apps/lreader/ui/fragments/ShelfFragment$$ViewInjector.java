/*
 * Binds the shelf layout's views into a ShelfFragment and clears them again. inject looks up each
 * required view by id, casts it to the field's type and stores it on the target. reset nulls the
 * same four fields, so the fragment holds no views once its view is gone.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;

public class ShelfFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the text names the field
    // in that failure.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'mGridView'");
    target.mGridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.view_shelf_add, "field 'linearLayout' and method 'onAddClick'");
    target.linearLayout = (LinearLayout) view;
    // Clicks on the add view are forwarded to the fragment's onAddClick with the clicked view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onAddClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
  }

  public static void reset(com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment target) {
    target.mListView = null;
    target.mGridView = null;
    target.linearLayout = null;
    target.mBetterViewAnimator = null;
  }
}
