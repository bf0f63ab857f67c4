/*
 * Binds rows of a downloads cursor to grid cells inflated from l_shelf_grid_item. Each cell that
 * is a ShelfGridItemView receives a DownloadItem built from the current row, the owning fragment,
 * and the adapter's editing and check-all flags. Editing mode is fixed when the adapter is built,
 * and setIsCheckedAll changes only the flag used at the next bind.
 */
package com.loopeer.android.apps.lreader.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.ui.views.ShelfGridItemView;

public class ShelfGridAdapter extends CursorAdapter {
    private boolean mIsEditing = false;
    private boolean mIsCheckedAll = false;
    private Context mContext;
    private ShelfFragment mShelfFragment;

    public ShelfGridAdapter(ShelfFragment fragment, Cursor cursor, boolean isEditing) {
        super(fragment.getActivity(), cursor, true);
        mIsEditing = isEditing;
        mContext = fragment.getActivity();
        mShelfFragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.l_shelf_grid_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindInternalView(view, cursor);
    }

    /**
     * Does not refresh the grid, so the caller must trigger a rebind for the change to show.
     */
    public void setIsCheckedAll(boolean isCheckedAll) {
        mIsCheckedAll = isCheckedAll;
    }

    private void bindInternalView(View convertView, Cursor cursor) {
        // Cells that are not ShelfGridItemView are left unbound.
        if (convertView instanceof ShelfGridItemView) {
            ShelfGridItemView shelfGridItemView = (ShelfGridItemView) convertView;
            shelfGridItemView.setData(DownloadItem.toDownloadItem(cursor));

            shelfGridItemView.setShelfFragment(mShelfFragment);
            shelfGridItemView.updateViews(mIsEditing, mIsCheckedAll);

        }
    }
}
