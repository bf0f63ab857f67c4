/*
 * Binds the views of a SettingLocationActivity to its fields and connects its two storage rows to
 * the activity's click handler, and can clear those fields again. inject looks up each view by id
 * in source through the finder, casts it to the field's type and stores it on target. Both row
 * listeners forward the clicked view to target.onClick, which tells the rows apart by id. reset
 * nulls the eight fields but leaves the listeners on the views.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class SettingLocationActivity$$ViewInjector {

  /**
   * Has to run after the layout holding these ids is in place, because findRequiredView fails on
   * an id it cannot find rather than returning null.
   */
  public static void inject(ButterKnife.Finder finder, final SettingLocationActivity target, Object source) {

    View view;
    // The text argument only names what the view is for, so a failure message can say which field
    // or method lacked its view.
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;

    view = finder.findRequiredView(source, R.id.image_internal_location_icon, "field 'mInternalIcon'");
    target.mInternalIcon = (ImageView) view;

    view = finder.findRequiredView(source, R.id.text_internal_location_remain, "field 'mInternalRemainText'");
    target.mInternalRemainText = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_internal_location_total, "field 'mInternalTotalText'");
    target.mInternalTotalText = (TextView) view;

    // This row is both stored in a field and given a listener, which is why its description names
    // a field and a method.
    view = finder.findRequiredView(source, R.id.view_sdcard_location, "field 'mSdcardView' and method 'onClick'");
    target.mSdcardView = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });

    view = finder.findRequiredView(source, R.id.image_sdcard_location_icon, "field 'mSdcardIcon'");
    target.mSdcardIcon = (ImageView) view;

    view = finder.findRequiredView(source, R.id.text_sdcard_location_remain, "field 'mSdcardRemainText'");
    target.mSdcardRemainText = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_sdcard_location_total, "field 'mSdcardTotalText'");
    target.mSdcardTotalText = (TextView) view;

    // The internal row gets a listener but no field, so reset has nothing of its own to clear for
    // it.
    view = finder.findRequiredView(source, R.id.view_internal_location, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners set in inject stay on the views and still refer to
   * target.
   */
  public static void reset(SettingLocationActivity target) {
    target.mTitlebarView = null;
    target.mInternalIcon = null;
    target.mInternalRemainText = null;
    target.mInternalTotalText = null;
    target.mSdcardView = null;
    target.mSdcardIcon = null;
    target.mSdcardRemainText = null;
    target.mSdcardTotalText = null;
  }
}
