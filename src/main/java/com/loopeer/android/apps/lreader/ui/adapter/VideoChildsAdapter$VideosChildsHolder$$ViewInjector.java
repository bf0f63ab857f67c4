/*
 * Binds the five views of one video list row into the public fields of
 * VideoChildsAdapter.VideosChildsHolder, and clears them again. inject looks up each id in source,
 * casts the view to the field's type and stores it. reset nulls the same five fields so the holder
 * stops referencing them.
 */
package com.loopeer.android.apps.lreader.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoChildsAdapter$VideosChildsHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter.VideosChildsHolder target, Object source) {
    View view;
    // findRequiredView fails when source has no view with this id, and the quoted string names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.video_item_title, "field 'text_title'");
    target.text_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.video_item_im, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.item_fr, "field 'item_fr'");
    target.item_fr = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.item_circle_im, "field 'item_circle_im'");
    target.item_circle_im = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.item_im, "field 'item_im'");
    target.item_im = (ImageView) view;
  }

  /**
   * Sets the fields back to null without touching the views themselves; after this the holder
   * needs inject again before use.
   */
  public static void reset(com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter.VideosChildsHolder target) {
    target.text_title = null;
    target.imageView = null;
    target.item_fr = null;
    target.item_circle_im = null;
    target.item_im = null;
  }
}
