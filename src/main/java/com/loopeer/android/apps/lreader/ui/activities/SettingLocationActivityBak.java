/*
 * Storage location settings screen that does the same job as SettingLocationActivity but goes
 * through its own StorageManager instance and builds the paths itself. onCreate inflates and binds
 * the views and creates the manager, then onPostCreate shows the sizes and the current choice. A
 * row click stores the flag and a path in PrefUtils and redraws the marks. Paths are the first or
 * second volume path from the manager with "/Download/lreader" added, and any missing directories
 * are created first.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.utilities.StorageManager;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import java.io.File;

public class SettingLocationActivityBak extends BaseActivity implements
        LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;

    @InjectView(R.id.image_internal_location_icon)
    ImageView mInternalIcon;

    @InjectView(R.id.text_internal_location_remain)
    TextView mInternalRemainText;

    @InjectView(R.id.text_internal_location_total)
    TextView mInternalTotalText;

    @InjectView(R.id.view_sdcard_location)
    RelativeLayout mSdcardView;

    @InjectView(R.id.image_sdcard_location_icon)
    ImageView mSdcardIcon;

    @InjectView(R.id.text_sdcard_location_remain)
    TextView mSdcardRemainText;

    @InjectView(R.id.text_sdcard_location_total)
    TextView mSdcardTotalText;

    /**
     * Created in onCreate and read by every later method, so it is null until onCreate has run.
     */
    private StorageManager mStorageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_location);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        // Has to exist before onPostCreate calls setupViews and updateViews, which both query it.
        mStorageManager = new StorageManager(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupViews();
        updateViews();
    }

    private void setupViews() {
        // With no external storage the SD card row is GONE and its size texts are left unset; the
        // internal sizes are always shown.
        if (mStorageManager.externalMemoryAvailable()) {
            mSdcardView.setVisibility(View.VISIBLE);
            mSdcardTotalText.setText(Utilities.formatFileSize(this,
                    mStorageManager.getTotalExternalMemorySize()));
            mSdcardRemainText.setText(Utilities.formatFileSize(this,
                    mStorageManager.getAvailableExternalMemorySize()));
        } else {
            mSdcardView.setVisibility(View.GONE);
        }
        mInternalTotalText.setText(Utilities.formatFileSize(this,
                mStorageManager.getTotalInternalMemorySize()));
        mInternalRemainText.setText(Utilities.formatFileSize(this,
                mStorageManager.getAvailableInternalMemorySize()));
    }

    private void updateViews() {
        // One icon is always shown and the other hidden. The SD card counts as chosen only if it
        // is present and the flag is not internal, so a card that has disappeared falls back to
        // internal.
        if (mStorageManager.externalMemoryAvailable()
                && !PrefUtils.isInternalStorage(SettingLocationActivityBak.this)) {
            mSdcardIcon.setVisibility(View.VISIBLE);
            mInternalIcon.setVisibility(View.INVISIBLE);
        } else {
            mSdcardIcon.setVisibility(View.INVISIBLE);
            mInternalIcon.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({
            R.id.view_internal_location,
            R.id.view_sdcard_location
    })
    public void onClick(View v) {
        // A click writes preferences only when the choice changes; clicking the selected row
        // leaves everything as is.
        switch (v.getId()) {
        case R.id.view_internal_location:
            if (!PrefUtils.isInternalStorage(this)) {
                PrefUtils.markInternalStorage(SettingLocationActivityBak.this, true);
                PrefUtils.markStorage(SettingLocationActivityBak.this,
                        getInternalStoragePath());
                updateViews();
            }
            break;
        case R.id.view_sdcard_location:
            // Reachable only while the SD card row is visible, that is when external storage was
            // present at setup.
            if (PrefUtils.isInternalStorage(this)) {
                PrefUtils.markInternalStorage(SettingLocationActivityBak.this, false);
                PrefUtils.markStorage(SettingLocationActivityBak.this, getExternalStoragePath());
                updateViews();
            }
            break;
        }
    }

    /**
     * Returns null when external storage is absent. Otherwise it uses the second volume path, so
     * for a volume path such as "/storage/sdcard1" the result is
     * "/storage/sdcard1/Download/lreader", after creating any directories on that path that do not
     * yet exist.
     */
    public String getExternalStoragePath() {
        String path = null;
        if (mStorageManager.externalMemoryAvailable()) {
            File file = new File(mStorageManager.getVolumePaths()[1], "/Download/lreader");
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * Takes the first volume path as internal storage, so the volume path array must have at least
     * one entry; directories are created as in getExternalStoragePath.
     */
    public String getInternalStoragePath() {
        File file = new File(mStorageManager.getVolumePaths()[0], "/Download/lreader");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    @Override
    public void OnLeftIconClick() {
        // The left title bar icon closes the screen; the right icon does nothing.
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
