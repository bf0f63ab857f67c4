/*
 * Binds the views of a book-info layout to the fragment's fields by resource id, and sends clicks
 * on the info button to the fragment's onBtnPressed handler. inject must run on an inflated view
 * hierarchy before any of those fields are used. reset clears the same fields again so the
 * fragment keeps no references to a discarded view tree.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.ui.views.InfoButtonView;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class BookInfoFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted field description when
   * the id is absent, so the layout must contain all nine ids; each cast that follows must match
   * the widget type declared in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final BookInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_name, "field 'mBookName'");
    target.mBookName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_note_desc, "field 'mBookNoteDesc'");
    target.mBookNoteDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_note, "field 'mBookNote'");
    target.mBookNote = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_subtitle, "field 'mBookSubtitle'");
    target.mBookSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_bookinfo_thumb, "field 'mBookCover'");
    target.mBookCover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.view_animator, "field 'mBetterViewAnimator'");
    target.mBetterViewAnimator = (BetterViewAnimator) view;
    view = finder.findRequiredView(source, R.id.btn_bookinfo, "field 'mInfoBtn' and method 'onBtnPressed'");
    target.mInfoBtn = (InfoButtonView) view;
    // The listener captures target, so clicks call onBtnPressed on the same fragment instance that
    // received the fields.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onBtnPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebar'");
    target.mTitlebar = (LTitlebarView) view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyText'");
    target.mEmptyText = (TextView) view;
  }

  /**
   * Nulls the nine fields that inject set; the click listener stays attached to its view.
   */
  public static void reset(BookInfoFragment target) {
    target.mBookName = null;
    target.mBookNoteDesc = null;
    target.mBookNote = null;
    target.mBookSubtitle = null;
    target.mBookCover = null;
    target.mBetterViewAnimator = null;
    target.mInfoBtn = null;
    target.mTitlebar = null;
    target.mEmptyText = null;
  }
}
