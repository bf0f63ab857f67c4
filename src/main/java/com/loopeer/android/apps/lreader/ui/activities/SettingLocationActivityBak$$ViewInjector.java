/*
 * Fills the view fields of a SettingLocationActivityBak and hooks its two storage rows up to that
 * activity's onClick, with a matching reset that clears the fields. inject uses the finder to find
 * each id under source, casts the result to the field's type and assigns it to target. Each of the
 * two row listeners passes the clicked view straight to target.onClick. reset sets every field
 * back to null without removing the listeners.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class SettingLocationActivityBak$$ViewInjector {

  /**
   * Must be called once the layout with these ids exists; findRequiredView throws for an absent id
   * instead of handing back null.
   */
  public static void inject(ButterKnife.Finder finder, final SettingLocationActivityBak target, Object source) {

    View view;
    // The description string appears only in the failure message, so it names the field or method
    // that lacks its view.
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;

    view = finder.findRequiredView(source, R.id.image_internal_location_icon, "field 'mInternalIcon'");
    target.mInternalIcon = (ImageView) view;

    view = finder.findRequiredView(source, R.id.text_internal_location_remain, "field 'mInternalRemainText'");
    target.mInternalRemainText = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_internal_location_total, "field 'mInternalTotalText'");
    target.mInternalTotalText = (TextView) view;

    // This view is kept as a field and also listened to, so its description mentions both the
    // field and onClick.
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

    // The internal row is only given a listener, so it has no field and nothing to clear in reset.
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
   * Nulls the eight fields only; each row keeps the listener added by inject, which still holds
   * target.
   */
  public static void reset(SettingLocationActivityBak target) {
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
