/*
 * Shelf of video downloads shown in three grid columns, with a sort position restored from
 * preferences.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class VideoFragment extends ShelfFragment {

    /**
     * Sets edit mode on the new fragment before onCreate, which builds the adapters with it.
     */
    public static VideoFragment newInstance(boolean isEditing) {
        VideoFragment fragment = new VideoFragment();
        fragment.mIsEditing = isEditing;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Runs after the base onCreate but before onViewCreated starts loading, so the first query
        // already uses the stored sort.
        mSortPosition = sp.getInt(MainFragment.PREF_SORT_ARRAY[2], 0);
    }

    @Override
    protected int getGridColumns() {
        return 3;
    }

    @Override
    protected int getLoaderId() {
        // a layout id serves as a unique loader id
        return R.layout.l_skin_add;
    }

    @Override
    protected String getResourceType() {
        return "video";
    }

    @Override
    protected boolean isVideo() {
        return true;
    }
}
