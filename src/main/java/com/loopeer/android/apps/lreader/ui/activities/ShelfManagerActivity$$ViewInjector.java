/*
 * Assigns the title bar and the bottom checkbox of a ShelfManagerActivity, routes the checkbox's
 * state changes and two delete buttons to the activity, and clears the fields on reset. inject
 * finds each id under source with the finder, which fails if an id is absent.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class ShelfManagerActivity$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final ShelfManagerActivity target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitlebarView'");
    target.mTitlebarView = (LTitlebarView) view;

    // The checkbox is both a field and a source of state-change events, which go to
    // target.onCheckedChanged together with the new state.
    view = finder.findRequiredView(source, R.id.checkbox_bottom, "field 'mCheckBox' and method 'onCheckedChanged'");
    target.mCheckBox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(
            CompoundButton p0,
            boolean p1
          ) {
            target.onCheckedChanged(p0, p1);
          }
        });

    // The two delete buttons have no fields and only call their handlers, so the clicked view is
    // dropped.
    view = finder.findRequiredView(source, R.id.wrapper_delete, "method 'onDeletePressed'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onDeletePressed();
        }
      });

    view = finder.findRequiredView(source, R.id.old_delete, "method 'onDeletePressedOld'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onDeletePressedOld();
        }
      });
  }

  /**
   * Only the two fields are nulled; the three listeners stay on their views.
   */
  public static void reset(ShelfManagerActivity target) {
    target.mTitlebarView = null;
    target.mCheckBox = null;
  }
}
