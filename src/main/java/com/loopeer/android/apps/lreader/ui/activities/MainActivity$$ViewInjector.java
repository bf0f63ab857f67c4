/*
 * Binds the seven view fields of MainActivity to their layout views by id, and clears them again.
 * inject looks up each required view through the given finder in the source, casts it to the
 * field's widget type and stores it on the target. reset sets the same seven fields back to null.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class MainActivity$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a layout without one of these ids fails during
   * injection instead of leaving a null field. The quoted string names the field in that failure
   * message.
   */
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.activities.MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_info_frag_container, "field 'videoInfoFragContainer'");
    target.videoInfoFragContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.player_info_frag_container, "field 'playerContainer'");
    target.playerContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.radio_button0, "field 'radioButton0'");
    target.radioButton0 = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.radio_button1, "field 'radioButton1'");
    target.radioButton1 = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.container_fr, "field 'containerFr'");
    target.containerFr = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.container_shelf, "field 'containerShelf'");
    target.containerShelf = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.main_sao, "field 'mainSao'");
    target.mainSao = (Button) view;
  }

  public static void reset(com.loopeer.android.apps.lreader.ui.activities.MainActivity target) {
    target.videoInfoFragContainer = null;
    target.playerContainer = null;
    target.radioButton0 = null;
    target.radioButton1 = null;
    target.containerFr = null;
    target.containerShelf = null;
    target.mainSao = null;
  }
}
