/*
 * Configures the shared ShelfFragment for the "book" resource type: non-video content, three grid
 * columns, and a sort position restored from default shared preferences.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class BookFragment extends ShelfFragment {

    public static BookFragment newInstance(boolean isEditing) {
        BookFragment instance = new BookFragment();
        // The editing flag is set on the new instance before the fragment is attached.
        instance.mIsEditing = isEditing;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Index 1 of PREF_SORT_ARRAY is this screen's preference key; 0 is used when nothing was
        // saved.
        mSortPosition = sp.getInt(MainFragment.PREF_SORT_ARRAY[1], 0);
    }



    @Override
    protected int getLoaderId() {
        // The loader id is a layout resource id, different from the one AllFragment returns.
        return R.layout.l_shelf_list_item_finished;
    }

    @Override
    protected String getResourceType() {
        return "book";
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    @Override
    protected int getGridColumns() {
        return 3;
    }




}
