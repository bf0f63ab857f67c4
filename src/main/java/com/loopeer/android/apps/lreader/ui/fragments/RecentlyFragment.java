/*
 * Shelf page of resource type "recently_data", shown as non-video in four grid columns, with its
 * own saved sort choice.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class RecentlyFragment extends ShelfFragment {

    public static RecentlyFragment newInstance(boolean isEditing){
        RecentlyFragment fragment = new RecentlyFragment();
        fragment.mIsEditing = isEditing;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Slot 4 lies outside the 0 to 3 range that MainFragment's (position + 3) % 4 mapping
        // reaches, so this page's choice is kept apart; it is 0 (download date) if unset.
        mSortPosition = preferences.getInt(MainFragment.PREF_SORT_ARRAY[4],0);
    }

    @Override
    protected String getResourceType() {
        return "recently_data";
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    @Override
    protected int getGridColumns() {
        return 4;
    }

    @Override
    protected int getLoaderId() {
        return R.layout.activity_myinfo;
    }
}
