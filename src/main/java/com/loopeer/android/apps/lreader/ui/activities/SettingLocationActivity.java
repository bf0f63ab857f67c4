/*
 * Settings screen where the user picks internal storage or the SD card as the storage location.
 * onCreate inflates the layout and binds the views, then onPostCreate fills in total and free
 * space for each storage and marks the current choice. A row click writes the choice to PrefUtils
 * as a flag plus a path, then refreshes the marks. The marks depend on both the stored flag and
 * whether external storage is present right now.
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
import com.loopeer.android.apps.lreader.utilities.StorageUtil;
import com.loopeer.android.apps.lreader.utilities.Utilities;

public class SettingLocationActivity extends BaseActivity implements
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_location);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; until this line every injected field is null.
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sizes are read once here, so they are not refreshed while the screen stays open.
        setupViews();
        updateViews();
    }

    private void setupViews() {
        // Without external storage the SD card row is set to GONE, so it takes no space and cannot
        // receive clicks; the internal sizes are filled in either way.
        if (StorageUtil.externalMemoryAvailable()) {
            mSdcardView.setVisibility(View.VISIBLE);
            mSdcardTotalText.setText(Utilities.formatFileSize(this,
                    StorageUtil.getTotalExternalMemorySize()));
            mSdcardRemainText.setText(Utilities.formatFileSize(this,
                    StorageUtil.getAvailableExternalMemorySize()));
        } else {
            mSdcardView.setVisibility(View.GONE);
        }
        mInternalTotalText.setText(Utilities.formatFileSize(this,
                StorageUtil.getTotalInternalMemorySize()));
        mInternalRemainText.setText(Utilities.formatFileSize(this,
                StorageUtil.getAvailableInternalMemorySize()));
    }

    private void updateViews() {
        // Exactly one icon is visible in each branch. The SD card is marked only when it is
        // present and the flag is not internal, so a stored external choice with no card present
        // shows internal as marked.
        if (StorageUtil.externalMemoryAvailable()
                && !PrefUtils.isInternalStorage(SettingLocationActivity.this)) {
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
        // Each branch writes only when the choice actually changes, so clicking the row that is
        // already selected does nothing.
        switch (v.getId()) {
        case R.id.view_internal_location:
            if (!PrefUtils.isInternalStorage(this)) {
                PrefUtils.markInternalStorage(SettingLocationActivity.this, true);
                // The path comes from Utilities and is written after the flag, so both preferences
                // describe the same choice before the marks are redrawn.
                PrefUtils.markStorage(SettingLocationActivity.this,
                        Utilities.getInternalStoragePath(SettingLocationActivity.this));
                updateViews();
            }
            break;
        case R.id.view_sdcard_location:
            // This row can only be clicked while it is visible, which setupViews allows only when
            // external storage was present.
            if (PrefUtils.isInternalStorage(this)) {
                PrefUtils.markInternalStorage(SettingLocationActivity.this, false);
                PrefUtils.markStorage(SettingLocationActivity.this,
                        Utilities.getExternalStoragePath(SettingLocationActivity.this));
                updateViews();
            }
            break;
        }
    }

    @Override
    public void OnLeftIconClick() {
        // The title bar's left icon closes the screen; the right icon has no action here.
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
