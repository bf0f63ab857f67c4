/*
 * Binds the settings screen to a SettingActivity: four views go into fields, both toggles report
 * changes to the single onCheckedChanged method, and six rows forward clicks to their own handler
 * methods without being stored. Each lookup is required, so inject fails on a layout missing any
 * of these ids.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class SettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;
    // The description names both the field and the method, so the error for a missing id says
    // which binding needed it.
    view = finder.findRequiredView(source, R.id.switch_setting_push, "field 'mToogleButton' and method 'onCheckedChanged'");
    target.mToogleButton = (android.widget.ToggleButton) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedChanged(p0, p1);
        }
      });
    // Wired to the same target method as the push toggle, so changes from either switch arrive at
    // onCheckedChanged with their own view.
    view = finder.findRequiredView(source, R.id.switch_setting_wifi, "field 'mToogleButtonWiFi' and method 'onCheckedChanged'");
    target.mToogleButtonWiFi = (android.widget.ToggleButton) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.text_settings_version, "field 'mVersionText'");
    target.mVersionText = (android.widget.TextView) view;
    // Rows bound only by method get a listener but no field, so reset has nothing of theirs to
    // clear.
    view = finder.findRequiredView(source, R.id.view_settings_location, "method 'onLocationClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onLocationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_settings_skin, "method 'onSkinClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onSkinClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_setting_about, "method 'onAboutClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onAboutClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_setting_guide, "method 'onGuideClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onGuideClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_setting_check_update, "method 'onCheckUpdateClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onCheckUpdateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view_setting_welcome, "method 'onWelcomeClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onWelcomeClick();
        }
      });
  }

  /**
   * Listeners stay attached to their views after reset; only the activity's references are
   * dropped.
   */
  public static void reset(SettingActivity target) {
    target.mTitlebarView = null;
    target.mToogleButton = null;
    target.mToogleButtonWiFi = null;
    target.mVersionText = null;
  }
}
