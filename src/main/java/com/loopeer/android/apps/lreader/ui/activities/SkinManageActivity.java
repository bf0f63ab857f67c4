/*
 * Shows the available skins as tiles in a two-column GridLayout, lets the user pick one, and can
 * download an external skin. onCreate fills mData with the default skin infos, and init measures
 * one tile to work out the gaps between tiles. onPostCreate then builds the grid, and
 * notifyDataChanged rebuilds it from mData after every change. The last tile either applies the
 * stored external skin or starts a DownloadManager download. A receiver registered for that
 * download id records the file, registers the skin with SkinService and reloads the list. The
 * receiver is unregistered in onDestroy.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.ui.views.LightProgressDialog;
import com.loopeer.android.apps.lreader.utilities.DeviceScreenUtils;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.utilities.SkinUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.simon.catkins.skin.SkinService;
import com.simon.catkins.skin.external.ExternalSkin;

import java.util.ArrayList;

public class SkinManageActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;
    @InjectView(R.id.grid_publish_bar)
    GridLayout mGridLayout;

    /**
     * The list that notifyDataChanged draws. Each entry's checked flag shows or hides its border
     * and check mark. After the external skin is applied, the list is cleared and refilled from
     * getDefaultSkinInfos.
     */
    private ArrayList<SkinUtils.SkinInfo> mData = new ArrayList<>(2);
    /**
     * Tiles per row, as assumed by the gap and padding rules below.
     */
    private static final int COLUMN = 2;

    private LayoutInflater mInflater;
    /**
     * Horizontal gap between the two columns, worked out in init. Tile rows after the first also
     * use it as top padding.
     */
    private int mSpace;
    private int mMarginTop;

    DownloadManager downloadManager;
    AlertDialog mAlertDialog;
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_manage);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        // The defaults are loaded before init, and the grid is only built later in onPostCreate.
        mData.addAll(SkinUtils.getDefaultSkinInfos(this));
        init();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The grid is built here, after onCreate has run init, so mInflater and mSpace are already
        // set when notifyDataChanged reads them.
        notifyDataChanged();
    }

    private void init(){
        mInflater = LayoutInflater.from(this);
        // One tile is inflated without a parent only so its width can be measured.
        View view = mInflater.inflate(R.layout.l_skin_item, null);
        UiUtilities.measureView(view);
        int width = view.getMeasuredWidth();
        int screenWidth = DeviceScreenUtils.getScreenWidth(null);
        Resources resources = LReaderApplication.getInstance().getResources();
        int horizontalMargin = resources.getDimensionPixelOffset(R.dimen.skin_horizontal_margin);
        // Example: with screenWidth 1080, tile width 480 and a margin of 30, the gap is (1080 -
        // 960 - 30 - 30) / 1 = 60.
        mSpace = (screenWidth - width * 2 - horizontalMargin - horizontalMargin) / (COLUMN - 1);
        mMarginTop = resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin);
    }

    private void notifyDataChanged() {
        // Every tile is removed first, so each call redraws the grid from mData alone instead of
        // adding to the old tiles.
        mGridLayout.removeAllViews();
        int size = mData.size();
        // index is declared outside the loop so that afterwards it equals size, which is the add
        // tile's position.
        int index = 0;
        for (index = 0; index < size; index++) {
            final SkinUtils.SkinInfo skinInfo = mData.get(index);
            View thumbWrapper = mInflater.inflate(R.layout.l_skin_item, null);
            ImageView thumb = (ImageView) UiUtilities.getView(thumbWrapper, R.id.image_skin);
            TextView title = (TextView) UiUtilities.getView(thumbWrapper, R.id.text_skin);
            thumb.setImageResource(skinInfo.iconRes);
            title.setText(skinInfo.titleRes);
            final View border = UiUtilities.getView(thumbWrapper, R.id.view_skin_border);
            final ImageView checked = (ImageView) UiUtilities.getView(thumbWrapper, R.id.image_skin_checked);
            // INVISIBLE rather than GONE keeps the border and check mark's space in the layout.
            if(skinInfo.checked){
                UiUtilities.setVisibilitySafe(border, View.VISIBLE);
                UiUtilities.setVisibilitySafe(checked, View.VISIBLE);
            }else {
                UiUtilities.setVisibilitySafe(border, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(checked, View.INVISIBLE);
            }
            thumbWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tile that is already checked does nothing. Otherwise only the
                    // tapped entry ends up checked, its theme is applied, and the grid is rebuilt
                    // with new listeners.
                    if(!skinInfo.checked){
                        for(SkinUtils.SkinInfo s : mData){
                            if(s == skinInfo){
                                s.checked = true;
                            }else {
                                s.checked = false;
                            }
                        }
                        onSkinChanged(skinInfo);
                        notifyDataChanged();
                    }
                }
            });
            int left = 0;
            int top = 0;
            // Every tile except the first in its row gets mSpace on the left, and every row after
            // the first gets mSpace on top. Example: index 1 gets left 60 and top 0, index 2 gets
            // left 0 and top 60, and index 3 gets both.
            if(index > 0 && index % COLUMN != 0) {
                left = mSpace;
            }
            if(index > 0 && index / COLUMN > 0) {
                top = mSpace;
            }
            thumbWrapper.setPadding(left, top, 0, 0);
            mGridLayout.addView(thumbWrapper);
        }

        // The add tile always goes after the skins, at position index, which equals mData.size().
        View thumbWrapper = mInflater.inflate(R.layout.l_skin_add, null);
        thumbWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a skin path is stored and it does not end with "ExternalSkin.zip", the
                // external theme is applied and the list reloaded without downloading. If no path
                // is stored, or it ends with that name, a new download starts.
                if(!TextUtils.isEmpty(PrefUtils.getSkinPath(SkinManageActivity.this)) && !PrefUtils.getSkinPath(SkinManageActivity.this).endsWith("ExternalSkin.zip")){
                    SkinUtils.updateThemes(SkinManageActivity.this,"external");
                    mData.clear();
                    mData.addAll(SkinUtils.getDefaultSkinInfos(SkinManageActivity.this));
                    notifyDataChanged();
                }else{
                    download();
                }
            }
        });
        int left = 0;
        int top = 0;
        if(index > 0 && index % COLUMN != 0) {
            left = mSpace;
        }
        if(index > 0 && index / COLUMN > 0) {
            // Unlike the skin tiles, the add tile takes mMarginTop as its top gap. Example: with
            // two skins it sits at index 2, with left 0 and top mMarginTop.
            top = mMarginTop;
        }
        thumbWrapper.setPadding(left, top, 0, 0);
        mGridLayout.addView(thumbWrapper);

        // Runs after every tile is added, so SkinUtils gets the fully rebuilt grid.
        SkinUtils.updateThemes(this,mGridLayout);
    }

    private void onSkinChanged(SkinUtils.SkinInfo skinInfo) {
        SkinUtils.updateThemes(this,skinInfo.skinName);
    }


    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }

    /**
     * The dialog cannot be cancelled by the user and stays up until the receiver cancels it.
     * enqueue returns the id that the receiver matches against.
     */
    private void download(){
        mAlertDialog = LightProgressDialog.create(this, "正在下载皮肤...");
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri resource = Uri.parse("https://skins.example/ExternalSkin.zip");
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setVisibleInDownloadsUi(true);
        long donwloadId = downloadManager.enqueue(request);
        registerReceiver(donwloadId);
    }

    private void registerReceiver(final long donwloadId){
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The progress dialog cannot be cancelled, so the earlier download is done by now.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        // The receiver captures donwloadId, so completion broadcasts for other downloads are
        // ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (donwloadId == reference) {
                    DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                    //set the query filter to our previously Enqueued download
                    myDownloadQuery.setFilterById(reference);
                    //Query the download manager about downloads that have been requested.
                    Cursor myDownload = downloadManager.query(myDownloadQuery);
                    // If no row is found or the download failed, the skin is left unchanged, but
                    // the dialog is still cancelled and the cursor is closed.
                    if (myDownload.moveToFirst() && myDownload.getInt(myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        // The local file path is saved so that later taps on the add tile apply
                        // the skin without downloading again. The file is then handed to
                        // SkinService before the theme is switched to "external" and the list is
                        // rebuilt.
                        int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        String fileName = myDownload.getString(fileNameIdx);
                        PrefUtils.markSkinPath(SkinManageActivity.this,fileName);
                        ExternalSkin externalSkin = new ExternalSkin(fileName, getResources().getDisplayMetrics(), getResources().getConfiguration());
                        SkinService.addSkin(externalSkin);
                        SkinUtils.updateThemes(SkinManageActivity.this,"external");
                        mData.clear();
                        mData.addAll(SkinUtils.getDefaultSkinInfos(SkinManageActivity.this));
                        notifyDataChanged();
                    }
                    if(mAlertDialog != null){
                        mAlertDialog.cancel();
                    }
                    myDownload.close();
                }

            }
        };
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A receiver registered by this activity has to be unregistered before the activity goes
        // away, or Android reports it as leaked.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }
}
