/*
 * Binds the fields of an LMagazineInfoHeaderView to the views with matching ids in a source,
 * casting each view to its field type. It routes clicks on the info button to onBtnPressed, and
 * reset nulls the fields again.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class LMagazineInfoHeaderView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.views.LMagazineInfoHeaderView target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, naming the quoted field in the message.
    view = finder.findRequiredView(source, R.id.text_bookinfo_name, "field 'mBookName'");
    target.mBookName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_bookinfo_subtitle, "field 'mBookSubtitle'");
    target.mBookSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_bookinfo_thumb, "field 'mBookCover'");
    target.mBookCover = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_bookinfo, "field 'mInfoBtn' and method 'onBtnPressed'");
    target.mInfoBtn = (InfoButtonView) view;
    // The listener ignores the clicked view and always calls onBtnPressed on the captured target.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onBtnPressed();
        }
      });
  }

  /**
   * Clears the references so the target no longer holds the views.
   */
  public static void reset(com.loopeer.android.apps.lreader.ui.views.LMagazineInfoHeaderView target) {
    target.mBookName = null;
    target.mBookSubtitle = null;
    target.mBookCover = null;
    target.mInfoBtn = null;
  }
}
