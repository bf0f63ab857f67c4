/*
 * Shelf screen for magazines: it gives ShelfFragment the resource type "magazine", a three-column
 * grid, a non-video flag and its own loader id, and restores the saved sort choice.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.R;

public class MagazineFragment extends ShelfFragment {
    public static MagazineFragment newInstance(boolean isEditing) {
        MagazineFragment f = new MagazineFragment();
        // The editing flag is set on the field directly, not through fragment arguments.
        f.mIsEditing = isEditing;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The sort position is read from the first key of MainFragment.PREF_SORT_ARRAY and
        // defaults to 0 when nothing is saved.
        mSortPosition = sp.getInt(MainFragment.PREF_SORT_ARRAY[0], 0);
    }

    @Override
    protected String getResourceType() {
        return "magazine";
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
        // A layout resource id serves as the loader id.
        return R.layout.l_shelf_grid_item;
    }
}
