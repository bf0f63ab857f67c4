/*
 * Binds one message row for a MessagesActivity.MessageeHolder: inject finds the two text views,
 * the read-status icon and the checkbox by id in source, stores them in the holder, and forwards
 * checkbox changes to the holder's onCheckedChanged. The holder calls inject from its constructor
 * with the row view as source, and reset nulls the four fields.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class MessagesActivity$MessageeHolder$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final MessagesActivity.MessageeHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_message_content, "field 'mMessageTextView'");
    target.mMessageTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_message_created_at, "field 'mCreateAtTextView'");
    target.mCreateAtTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_read_status, "field 'mReadIcon'");
    target.mReadIcon = (ImageView) view;
    // Because the listener is attached here, any later setChecked on this box, whether from code
    // or by touch, reaches the holder.
    view = finder.findRequiredView(source, R.id.checkbox, "field 'mCheckBox' and method 'onCheckedChanged'");
    target.mCheckBox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
  }

  public static void reset(MessagesActivity.MessageeHolder target) {
    target.mMessageTextView = null;
    target.mCreateAtTextView = null;
    target.mReadIcon = null;
    target.mCheckBox = null;
  }
}
