/*
 * Binds the dialog layout's text, two buttons and divider to the dialog fragment's fields. Clicks
 * on the first button go to onButtonNegative and clicks on the second to onButtonPositive, and
 * reset clears the four fields again.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class CustomerDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CustomerDialogFragment target, Object source) {
    View view;
    // Every id is required, so a layout lacking any of them makes findRequiredView fail with the
    // quoted description; the text and button ids must name TextViews for the casts to succeed.
    view = finder.findRequiredView(source, android.R.id.text1, "field 'mText'");
    target.mText = (TextView) view;
    view = finder.findRequiredView(source, android.R.id.button1, "field 'mButton1' and method 'onButtonNegative'");
    target.mButton1 = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onButtonNegative();
        }
      });
    view = finder.findRequiredView(source, android.R.id.button2, "field 'mButton2' and method 'onButtonPositive'");
    target.mButton2 = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onButtonPositive();
        }
      });
    view = finder.findRequiredView(source, R.id.view_dialog_divider, "field 'mDividerView'");
    target.mDividerView = view;
  }

  public static void reset(CustomerDialogFragment target) {
    target.mText = null;
    target.mButton1 = null;
    target.mButton2 = null;
    target.mDividerView = null;
  }
}
