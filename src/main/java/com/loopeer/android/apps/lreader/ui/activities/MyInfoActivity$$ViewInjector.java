/*
 * Looks up each view of a MyInfoActivity layout by id in source, casts it and stores it in the
 * matching field of target, and routes clicks on the exit label to ExitClick; reset nulls those
 * same fields. inject has to run after the layout exists, since every lookup is required and fails
 * on an absent id.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class MyInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyInfoActivity target, Object source) {
    View view;
    // Each lookup passes a description naming the field, and ButterKnife puts it in the error it
    // raises when the id is missing from source.
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.new_my_login, "field 'newMyLogin'");
    target.newMyLogin = (de.hdodenhof.circleimageview.CircleImageView) view;
    view = finder.findRequiredView(source, R.id.new_my_name, "field 'newMyName'");
    target.newMyName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.today_read, "field 'todayRead'");
    target.todayRead = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.all_read, "field 'allRead'");
    target.allRead = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.book_been_readed, "field 'bookBeenReaded'");
    target.bookBeenReaded = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.book_readed, "field 'bookReaded'");
    target.bookReaded = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.exit_text, "field 'exitText' and method 'ExitClick'");
    target.exitText = (android.widget.TextView) view;
    // target is final so the anonymous listener can call back into the activity on each click.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.ExitClick();
        }
      });
    view = finder.findRequiredView(source, R.id.recently_fr, "field 'recentlyFr'");
    target.recentlyFr = (android.widget.FrameLayout) view;
  }

  /**
   * Clears only the view fields; the click listener set on the exit view is not removed here.
   */
  public static void reset(MyInfoActivity target) {
    target.mTitlebarView = null;
    target.newMyLogin = null;
    target.newMyName = null;
    target.todayRead = null;
    target.allRead = null;
    target.bookBeenReaded = null;
    target.bookReaded = null;
    target.exitText = null;
    target.recentlyFr = null;
  }
}
