/*
 * Binds a MyHLDetailActivity's views: inject finds the title bar, three text views, the cover
 * image and the list by id in source, casts each to its field type and stores it in the target.
 * reset sets the six fields to null. No listeners are attached here.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.ui.views.ListViewForScrollView;

public class MyHLDetailActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final MyHLDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'titlebar'");
    target.titlebar = (LTitlebarView) view;
    view = finder.findRequiredView(source, R.id.textView_auth, "field 'author'");
    target.author = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView_sub, "field 'bookType'");
    target.bookType = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView_pub, "field 'bookPress'");
    target.bookPress = (TextView) view;
    view = finder.findRequiredView(source, R.id.book_cover, "field 'imageView'");
    target.imageView = (ImageView) view;
    // The list is stored as the custom ListViewForScrollView, so the view with this id must be of
    // that type or the cast fails.
    view = finder.findRequiredView(source, R.id.jianjie_list, "field 'listView'");
    target.listView = (ListViewForScrollView) view;
  }

  public static void reset(MyHLDetailActivity target) {
    target.titlebar = null;
    target.author = null;
    target.bookType = null;
    target.bookPress = null;
    target.imageView = null;
    target.listView = null;
  }
}
