/*
 * Binds MyFragment's avatar, name, profile rows and Wi-Fi toggle from the inflated view by
 * resource id, and routes the toggle's check changes to the fragment; reset clears every bound
 * field. A missing id makes findRequiredView throw, naming the field from the quoted text.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFragment$$ViewInjector {
  /**
   * Fields are looked up in turn and cast to their declared types; row clicks are not wired here,
   * since the fragment registers them itself.
   */
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.fragments.MyFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_my_login, "field 'newMyLogin'");
    target.newMyLogin = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.new_my_name, "field 'newMyName'");
    target.newMyName = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_my_yue_re, "field 'newMyYueRe'");
    target.newMyYueRe = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.new_my_biji_re, "field 'newMyBijiRe'");
    target.newMyBijiRe = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.new_my_only_wifi, "field 'newMyOnlyWifi'");
    target.newMyOnlyWifi = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.new_my_fan_re, "field 'newMyFanRe'");
    target.newMyFanRe = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.new_my_cachae_re, "field 'newMyCachaeRe'");
    target.newMyCachaeRe = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.new_my_about, "field 'newMyAbout'");
    target.newMyAbout = (RelativeLayout) view;
    // This one id feeds both a field and a listener, so the same view is stored and then given the
    // check-change callback.
    view = finder.findRequiredView(source, R.id.switch_setting_wifi, "field 'mToogleButtonWiFi' and method 'onCheckedChanged'");
    target.mToogleButtonWiFi = (ToggleButton) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          android.widget.CompoundButton p0, boolean p1
        ) {
          // Passes the button and its new state straight through; the fragment checks the button
          // id itself.
          target.onCheckedChanged(p0, p1);
        }
      });
  }

  /**
   * Nulls all nine fields; the check-change listener stays on the toggle.
   */
  public static void reset(com.loopeer.android.apps.lreader.ui.fragments.MyFragment target) {
    target.newMyLogin = null;
    target.newMyName = null;
    target.newMyYueRe = null;
    target.newMyBijiRe = null;
    target.newMyOnlyWifi = null;
    target.newMyFanRe = null;
    target.newMyCachaeRe = null;
    target.newMyAbout = null;
    target.mToogleButtonWiFi = null;
  }
}
