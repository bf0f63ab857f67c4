/*
 * Binds a MessagesActivity's views. inject looks up each view by id in source through the finder,
 * casts it into the matching target field, and hooks two listeners: check changes on the bottom
 * checkbox go to the activity's onCheckedChanged, and clicks on the delete wrapper go to
 * onDeletePressed. reset nulls the five fields so the activity no longer holds the views, and it
 * leaves the listeners set in inject on the views.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class MessagesActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final MessagesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
    // The description string names both the field and the handler, and the finder reports it if
    // this view cannot be found.
    view = finder.findRequiredView(source, R.id.checkbox_bottom, "field 'mBottomCheckbox' and method 'onCheckedChanged'");
    target.mBottomCheckbox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.mBottomBar = (RelativeLayout) view;
    // The delete wrapper is looked up only for its click handler and no field keeps it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.wrapper_delete, "method 'onDeletePressed'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onDeletePressed();
        }
      });
  }

  public static void reset(MessagesActivity target) {
    target.mTitlebarView = null;
    target.mListView = null;
    target.mBetterViewAnimator = null;
    target.mBottomCheckbox = null;
    target.mBottomBar = null;
  }
}
