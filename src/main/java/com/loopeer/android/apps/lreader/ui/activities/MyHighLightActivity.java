/*
 * Shows a grid of downloaded items that have highlights and opens MyHLDetailActivity for the
 * tapped one. Each onStart empties hllist and restarts a loader over all shelf items.
 * onLoadFinished turns the cursor into DownloadItems in alllist, and checkHighLight copies those
 * with highlights into hllist, which the adapter shares. InitViewState then shows either the grid
 * or the empty-state frame.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.adapter.DownloadItem;
import com.loopeer.android.apps.lreader.ui.adapter.MyHighLightAdapter;
import com.loopeer.android.apps.lreader.ui.adapter.ShelfListAdapter;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.util.FBReaderUtil;

public class MyHighLightActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {
    private MyHighLightAdapter adapter;
    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;
    @InjectView(R.id.new_mags_old_list)
    GridView list;
    @InjectView(R.id.no_notice_fr)
    FrameLayout noNoticeFr;
    /**
     * Every item from the last load, rebuilt each time a load finishes.
     */
    private List<Object> alllist = new ArrayList<>();
    /**
     * Items with highlights; the adapter was built on this same list, so changes show after
     * notifyDataSetChanged.
     */
    private List<Object> hllist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_mags_old);
        ButterKnife.inject(this);
        initview();
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {
    }

    protected void initview() {
        mTitlebarView.setOnTitlebarIconClickListener(this);
        adapter = new MyHighLightAdapter(this, hllist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyHighLightActivity.this, MyHLDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen reads this item back from "DATABEAN" inside the "BUNDLE"
                // extra, and the cast needs each hllist element to be Serializable.
                bundle.putSerializable("DATABEAN", (Serializable) hllist.get(position));
                intent.putExtra("BUNDLE", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing before the reload stops checkHighLight, which only appends, from adding items
        // twice.
        if (!hllist.isEmpty()) {
            hllist.clear();
        }
        getJieList();
    }

    void getJieList() {
        LoaderManager lm = getLoaderManager();
        // restartLoader discards any earlier loader with this id, here the layout resource id, so
        // each start runs a fresh query through onCreateLoader.
        lm.restartLoader(R.layout.new_mags_old, null, LOADER_CALLBACKS);
    }

    private  android.app.LoaderManager.LoaderCallbacks<Cursor> LOADER_CALLBACKS =
            new  android.app.LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public  Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Loads every shelf item; the arguments go as they stand to
                    // ShelfListAdapter.createLoader.
                    return ShelfListAdapter.createLoader(MyHighLightActivity.this, "all", 0, null);
                }

                @Override
                public void onLoadFinished( Loader<Cursor> loader, Cursor data) {
                    if (!alllist.isEmpty()) {
                        alllist.clear();
                    }
                    // Each cursor row is turned into a DownloadItem at its position.
                    for (int i = 0; i < data.getCount(); i++) {
                        data.moveToPosition(i);
                        alllist.add(DownloadItem.toDownloadItem(data));
                    }
                    adapter.notifyDataSetChanged();
                    checkHighLight();
                }

                @Override
                public void onLoaderReset( Loader<Cursor> loader) {

                }
            };

    private void checkHighLight() {
        for (Object object : alllist) {
            String path = null;
            if (object instanceof DownloadItem) {
                DownloadItem item = ((DownloadItem) object);
                path = item.fileName;
                // keep the part after "epub/" and drop the five-character ".epub" suffix
                path = path.substring(path.indexOf("epub/") + 5, path.length() - 5);
            }
            // Only items for which FBReaderUtil reports a highlight for the derived path are kept.
            if (FBReaderUtil.isBookHasHighlight(this, path)) {
                hllist.add(object);
            }
        }
        InitViewState();
    }

    /**
     * An empty hllist shows the empty-state frame and hides the grid; otherwise the frame is
     * hidden, the grid shown and redrawn.
     */
    private void InitViewState() {
        if (hllist.isEmpty()) {
            noNoticeFr.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            noNoticeFr.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }
}
