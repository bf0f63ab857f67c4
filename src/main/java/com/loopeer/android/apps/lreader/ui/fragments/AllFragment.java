/*
 * Configures the shared ShelfFragment for the "all" resource type: non-video content, three grid
 * columns, and a sort position restored from default shared preferences.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class AllFragment extends ShelfFragment {

    public static AllFragment newInstance(boolean isEditing) {
        AllFragment instance = new AllFragment();
        // The editing flag is set on the new instance before the fragment is attached.
        instance.mIsEditing = isEditing;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Index 3 of PREF_SORT_ARRAY is this screen's preference key; 0 is used when nothing was
        // saved.
        mSortPosition = sp.getInt(MainFragment.PREF_SORT_ARRAY[3], 0);

    }

    @Override
    protected String getResourceType() {
        return "all";
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    @Override
    protected int getGridColumns() {
        return 3;
    }

    @Override
    protected int getLoaderId() {
        // The loader id is a layout resource id, different from the one BookFragment returns.
        return R.layout.l_skin_item;
    }


}
