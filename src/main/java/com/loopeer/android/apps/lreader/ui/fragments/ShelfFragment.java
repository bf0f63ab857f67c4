/*
 * Base fragment for a shelf of downloaded resources that shows one loader's cursor as either a
 * list or a grid. It also lets the user select, delete, pause, resume and open entries. Subclasses
 * supply the loader id, resource type and column count. onCreate builds both adapters and sizes
 * the grid cells, and onViewCreated starts the loader. onLoadFinished then feeds the cursor to the
 * current layout's adapter and chooses between the content and the add prompt. Sort and search
 * changes restart the loader, and the chosen layout is read on create and saved on every pause.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.BaseActivity;
import com.loopeer.android.apps.lreader.ui.adapter.DownloadItem;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfGridAdapter;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.views.BetterViewAnimator;
import com.loopeer.android.apps.lreader.utilities.DeviceScreenUtils;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.root.StatisticalBean;
import com.root.StatisticalUtil;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

public abstract class ShelfFragment extends BaseFragment implements SwitchLayout {

    /**
     * Values of mCurrentLayout and of the stored preference; a value other than these two matches
     * neither branch of the layout checks.
     */
    protected static int STYLE_LIST = 1;
    protected static int STYLE_GRID = 2;
    /**
     * Preference key under which the current layout is kept between sessions.
     */
    static protected String PREF_SHELF_STYLE = "style_shelf";

    public ShelfFragment() {
    }

    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(R.id.gridview)
    GridView mGridView;
    @InjectView(R.id.view_shelf_add)
    LinearLayout linearLayout;
    @InjectView(R.id.view_animator)
    BetterViewAnimator mBetterViewAnimator;

    /**
     * Passed to both adapters when they are built, so it must be set before onCreate. While true,
     * an empty cursor still shows the content view instead of the add prompt.
     */
    protected boolean mIsEditing = false;
    private ShelfListAdapter mListAdapter;
    private ShelfGridAdapter mGridAdapter;
    protected int mCurrentLayout;
    private DownloadUtil mDownloadUtil;
    private int mGridThumbnailWidth;
    private int mGridThumnnailHeight;
    private String mSearchText;
    /**
     * True until the first cursor arrives, and set again by startLoading when the current adapter
     * is empty; it makes onLoadFinished attach the adapter to its view.
     */
    private boolean mIsFirstLoad;
    /**
     * Sort criterion handed to the loader; subclasses may set it in onCreate, before loading
     * starts.
     */
    protected int mSortPosition;

    /**
     * Selected entries keyed by download id, each with the file name and MIME type given when it
     * was first selected.
     */
    private final Map<Long, SelectionObjAttrs> mSelectedIds = new HashMap<Long, SelectionObjAttrs>();

    public int getGridThumbnailWidth() {
        return mGridThumbnailWidth;
    }

    public int getGridThumnnailHeight() {
        return mGridThumnnailHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListAdapter = new ShelfListAdapter(this, null, mIsEditing);
        mGridAdapter = new ShelfGridAdapter(this, null, mIsEditing);
        mIsFirstLoad = true;
        mDownloadUtil = new DownloadUtil(getActivity());

        // Each grid cell gets the screen width minus two margins and two spacings, split over the
        // columns, and its height follows at a 240:304 ratio. For example, width 1080, margin 16,
        // spacing 8 and 3 columns give (1080-32-16)/3 = 344 wide and 344*304/240 = 435 high after
        // integer division. Multiplying before dividing keeps the fraction until the last step.
        int width = DeviceScreenUtils.getScreenWidth(getActivity());
        int horizontalMargin = LReaderApplication.getInstance().getResources().
                getDimensionPixelOffset(R.dimen.list_horizontal_margin);
        int horizontalSpacing = LReaderApplication.getInstance().getResources().
                getDimensionPixelOffset(R.dimen.grid_horizontal_spacing);
        int gridColumnwidth = (width - horizontalMargin * 2 -
                horizontalSpacing * 2) / getGridColumns();
        int gridThumbnailHeight = gridColumnwidth * 304 / 240;
        mGridThumbnailWidth = gridColumnwidth;
        mGridThumnnailHeight = gridThumbnailHeight;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to the grid when no layout has been stored yet.
        mCurrentLayout = sp.getInt(PREF_SHELF_STYLE, STYLE_GRID);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the layout so the next onCreate restores it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit()
                .putInt(PREF_SHELF_STYLE, mCurrentLayout)
                .apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.l_fragment_shelf, container, false);
        // Fills the injected view fields before onViewCreated uses them.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the cell width computed in onCreate before any adapter is attached.
        mGridView.setColumnWidth(mGridThumbnailWidth);
        startLoading();
    }

    private void startLoading() {
        // Loading needs the activity's LoaderManager, so nothing happens while the fragment is
        // detached.
        if (getActivity() == null) {
            return;
        }
        // An empty adapter for the current layout means its view has no data yet, so the next
        // result is treated as a first load and attaches the adapter.
        if (mCurrentLayout == STYLE_GRID) {
            if (getGridAdapter().getCount() == 0) {
                mIsFirstLoad = true;
            }
        } else if (mCurrentLayout == STYLE_LIST) {
            if (getListAdapter().getCount() == 0) {
                mIsFirstLoad = true;
            }
        }

        LoaderManager lm = getActivity().getLoaderManager();
        // initLoader reuses an existing loader with this id and redelivers its last cursor.
        // Calling it again after a layout switch therefore fills the other adapter without a new
        // query.
        lm.initLoader(getLoaderId(), null, LOADER_CALLBACKS);
    }

    private void restartLoading() {
        // restartLoader discards the old loader and builds a new one from the current sort and
        // search fields; mIsFirstLoad is left as it is.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LoaderManager lm = getActivity().getLoaderManager();
        lm.restartLoader(getLoaderId(), null, LOADER_CALLBACKS);
    }

    @Override
    public boolean isGridLayout() {
        return mCurrentLayout == STYLE_GRID;
    }

    @Override
    public void onLayoutTogglePressed() {
        // Only the current layout's adapter receives cursors, so the adapter being switched to may
        // still be empty and needs a delivery.
        if (mCurrentLayout == STYLE_GRID) {
            mCurrentLayout = STYLE_LIST;
            if (getListAdapter().getCount() == 0) {
                startLoading();
            }
            showListView();
        } else {
            mCurrentLayout = STYLE_GRID;
            if (getGridAdapter().getCount() == 0) {
                startLoading();
            }
            showGridView();
        }
    }

    /**
     * Builds an adapter with no cursor if none exists yet.
     */
    private ShelfGridAdapter getGridAdapter() {
        if (mGridAdapter == null) {
            mGridAdapter = new ShelfGridAdapter(this, null, mIsEditing);
        }
        return mGridAdapter;
    }

    private ShelfListAdapter getListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new ShelfListAdapter(this, null, mIsEditing);
        }
        return mListAdapter;
    }

    /**
     * Id under the activity's LoaderManager; subclasses in one activity need distinct ids or they
     * share a loader.
     */
    protected abstract int getLoaderId();

    /**
     * Passed to the loader query together with the sort position and search text.
     */
    protected abstract String getResourceType();

    protected abstract boolean isVideo();

    /**
     * Number of grid columns, used in onCreate to size the cells.
     */
    protected abstract int getGridColumns();

    @Override
    public Context getContext() {
        return getActivity();
    }

    private void showListView() {
        // The other view becomes INVISIBLE rather than GONE, so it keeps its layout space.
        if (mListView.getVisibility() != View.VISIBLE) {
            UiUtilities.setVisibilitySafe(mListView, View.VISIBLE);
        }
        UiUtilities.setVisibilitySafe(mGridView, View.INVISIBLE);
    }

    private void showGridView() {
        if (mGridView.getVisibility() != View.VISIBLE) {
            UiUtilities.setVisibilitySafe(mGridView, View.VISIBLE);
        }
        UiUtilities.setVisibilitySafe(mListView, View.INVISIBLE);
    }

    /**
     * Shared by initLoader and restartLoader. onCreateLoader reads mSortPosition and mSearchText
     * when the loader is built, so those fields must be updated before a restart.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return ShelfListAdapter.createLoader(getContext(), getResourceType(),
                    mSortPosition, mSearchText);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Only the visible layout's adapter takes the new cursor; the other keeps its old one
            // until the user switches to it.
            if (mCurrentLayout == STYLE_LIST) {
                mListAdapter.swapCursor(data);
            } else if (mCurrentLayout == STYLE_GRID) {
                mGridAdapter.swapCursor(data);
            }

            // On a first load the adapter is attached to its view. An empty result outside edit
            // mode shows the add prompt instead and leaves the view without an adapter.
            if (mIsFirstLoad) {
                if (mCurrentLayout == STYLE_LIST) {
                    if (isEmpty(data) && !mIsEditing) {
                        mBetterViewAnimator.setDisplayedChildId(R.id.view_shelf_add);
                    } else {
                        showListView();
                        mListView.setAdapter(mListAdapter);
                        mBetterViewAnimator.setDisplayedChildId(android.R.id.content);
                    }
                }else if (mCurrentLayout == STYLE_GRID){
                    if (isEmpty(data) && !mIsEditing) {
                        mBetterViewAnimator.setDisplayedChildId(R.id.view_shelf_add);
                    } else {
                        showGridView();
                        mGridView.setAdapter(mGridAdapter);
                        mBetterViewAnimator.setDisplayedChildId(android.R.id.content);
                    }
                }
            } else {
                // Later loads attach an adapter only if the current view still has none, as
                // happens after a first load that showed the add prompt.
                if (isEmpty(data) && !mIsEditing) {
                    mBetterViewAnimator.setDisplayedChildId(R.id.view_shelf_add);
                } else {
                    if (mCurrentLayout == STYLE_LIST && mListView.getAdapter() == null) {
                        showListView();
                        mListView.setAdapter(mListAdapter);
                    } else if (mCurrentLayout == STYLE_GRID && mGridView.getAdapter() == null) {
                        showGridView();
                        mGridView.setAdapter(mGridAdapter);
                    }

                    mBetterViewAnimator.setDisplayedChildId(android.R.id.content);
                }
            }
            // Cleared after every delivery, so later results take the branch above until
            // startLoading sets it again.
            mIsFirstLoad = false;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Both adapters drop the cursor the loader is about to close.
            mListAdapter.swapCursor(null);
            mGridAdapter.swapCursor(null);
        }

        private boolean isEmpty(Cursor cursor) {
            return cursor.getCount() == 0;
        }
    };

    /**
     * Opens the scan screen from the add prompt; the view injector wires this click.
     */
    @OnClick(R.id.view_shelf_add)
    public void onAddClick(View view) {
        NavUtil.startScanActivity(getActivity());
    }

    public boolean isDownloadSelected(long downloadId) {
        return mSelectedIds.containsKey(downloadId);
    }

    public Map<Long, SelectionObjAttrs> getSelectedIds() {
        return mSelectedIds;
    }

    /**
     * Selecting an id that is already selected keeps its first attributes, and deselecting an
     * unselected id does nothing.
     */
    public void onDownloadSelectionChanged(long downloadId, boolean isSelected, String fileName,
                                           String mimeType) {
        if (isSelected) {
            if (!isDownloadSelected(downloadId)) {
                mSelectedIds.put(downloadId, new SelectionObjAttrs(fileName, mimeType));
            }
        } else {
            mSelectedIds.remove(downloadId);
        }
    }

    /**
     * Unchecking clears the whole selection, while checking only sets the adapter's flag and
     * leaves the map as it is. The current layout's adapter is refreshed so its rows redraw. When
     * that adapter is null nothing changes, not even the map.
     */
    public void toggleCheckAll(boolean isChecked) {
        if (mCurrentLayout == STYLE_GRID && mGridAdapter != null) {
            if (!isChecked) {
                mSelectedIds.clear();
            }
            mGridAdapter.setIsCheckedAll(isChecked);
            mGridAdapter.notifyDataSetChanged();
        } else if (mCurrentLayout == STYLE_LIST && mListAdapter != null) {
            if (!isChecked) {
                mSelectedIds.clear();
            }
            mListAdapter.setIsCheckedAll(isChecked);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the current adapter's check-all flag without touching mSelectedIds.
     */
    public void setIsCheckedAll() {
        if (mCurrentLayout == STYLE_GRID && mGridAdapter != null) {
            mGridAdapter.setIsCheckedAll(false);
            mGridAdapter.notifyDataSetChanged();
        } else if (mCurrentLayout == STYLE_LIST && mListAdapter != null) {
            mListAdapter.setIsCheckedAll(false);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks each selected download deleted, then empties the selection; if a deletion throws, the
     * selection is kept.
     */
    public void deleteShelf() {
        for (Long downloadId : mSelectedIds.keySet()) {
            deleteDownload(downloadId);
        }
        mSelectedIds.clear();
    }

    public void deleteDownload(long downloadId) {
        mDownloadUtil.markRowDeleted(downloadId);
    }

    /**
     * Failures here and in pauseDownload are printed and swallowed, whereas exceptions from
     * restartDownload reach the caller.
     */
    public void resumeDownload(long downloadId, int reason) {
        try {
            mDownloadUtil.resumeDownload(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseDownload(long downloadId) {
        try {
            mDownloadUtil.pauseDownload(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartDownload(long downloadId) {
        mDownloadUtil.restartDownload(downloadId);
    }

    /**
     * Fills the activity's statistics bean with the resource and with an event chosen by res, 1
     * for a book and 2 for a magazine, then opens the reader. Any other res leaves the bean's
     * event unchanged. The host activity must be a BaseActivity for the cast to succeed.
     */
    public void openBook(DownloadItem downloadItem, String dest, final int res, boolean isBookDetail, String guid) {
        StatisticalBean bean = ((BaseActivity) getActivity()).getBean();
        bean.resourceGuid = guid;
        bean.resourceName = downloadItem.fileName;
        bean.expired = 0;
        if (res == 1) {
            bean.event = StatisticalUtil.DS_ReadOfflineBook;
        } else if (res == 2) {
            bean.event = StatisticalUtil.DS_ReadOfflineMagazine;
        }
        FBReaderUtil.startReader(getActivity(), downloadItem.downloadId, dest, res, isBookDetail, bean);
    }

    public void openVideo(long downloadId, String dest, final int res, boolean isBookDetail) {

    }

    /**
     * Restarts only when the position changes, so picking the current sort again does not reload.
     */
    public void onSort(int sortPosition) {
        if (mSortPosition != sortPosition) {
            mSortPosition = sortPosition;
            restartLoading();
        }
    }

    /**
     * Always restarts, even for unchanged text; the text is stored first because onCreateLoader
     * reads it.
     */
    public void onSearch(String searchText) {
        mSearchText = searchText;
        restartLoading();
    }

    /**
     * Attributes kept for each selected id in mSelectedIds.
     */
    private static class SelectionObjAttrs {
        private String mFileName;
        private String mMimeType;

        SelectionObjAttrs(String fileName, String mimeType) {
            mFileName = fileName;
            mMimeType = mimeType;
        }

        String getFileName() {
            return mFileName;
        }

        String getMimeType() {
            return mMimeType;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private WebSettings wb;
}
