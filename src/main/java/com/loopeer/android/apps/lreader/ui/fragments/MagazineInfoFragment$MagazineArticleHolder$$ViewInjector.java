/*
 * Binds a row's R.id.text_magazine TextView into MagazineArticleHolder.mTextView as a required
 * view, and reset clears that field again; the holder's constructor triggers the binding.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class MagazineInfoFragment$MagazineArticleHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MagazineInfoFragment.MagazineArticleHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_magazine, "field 'mTextView'");
    target.mTextView = (TextView) view;
  }

  public static void reset(MagazineInfoFragment.MagazineArticleHolder target) {
    target.mTextView = null;
  }
}
