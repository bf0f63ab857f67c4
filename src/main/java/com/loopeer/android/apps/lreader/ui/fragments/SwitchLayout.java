/*
 * Lets a host toggle a fragment between list and grid layouts.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

public interface SwitchLayout {
    public void onLayoutTogglePressed();

    boolean isGridLayout();
}
