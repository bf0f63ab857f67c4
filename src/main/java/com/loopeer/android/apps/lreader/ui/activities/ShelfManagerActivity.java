/*
 * Shelf management screen that shows one ShelfFragment in edit mode, picked by the position
 * MainFragment saved in the default preferences. The bottom checkbox selects or clears all items,
 * one button deletes the selected items after a dialog, and another clears expired files through
 * DownloadUtil. Selection state lives in the fragment. The checkbox calls toggleCheckAll on every
 * change unless cancelAllStatus cleared it, which the mFromCancel flag marks.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.AllFragment;
import com.loopeer.android.apps.lreader.ui.fragments.BookFragment;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.fragments.MagazineFragment;
import com.loopeer.android.apps.lreader.ui.fragments.MainFragment;
import com.loopeer.android.apps.lreader.ui.fragments.ShelfFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoFragment;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.DownloadUtil;

/**
 * The Class ShelfManagerActivity.
 */
public class ShelfManagerActivity extends BaseActivity implements
        LTitlebarView.OnTitlebarIconClickListener{

    /** The m titlebar view. */
    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;

    /**
     * Bottom select-all checkbox whose changes go to onCheckedChanged.
     */
    @InjectView(R.id.checkbox_bottom)
    CheckBox mCheckBox; 

    /**
     * Set once in onCreate and used by the delete and checkbox handlers; it stays null if the
     * stored position is not 0 to 3.
     */
    private ShelfFragment mShelfFragment;
    // Set while the checkbox is cleared from code so the change doesn't toggle the fragment.
    public boolean mFromCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored position this is 0, so the first branch adds an AllFragment.
        int currentPosition = sp.getInt(MainFragment.PREF_POSITION, 0);
        if (currentPosition == 0) {
            // Each branch adds its fragment to root_container under the same "shelf_fragment" tag
            // and keeps it in mShelfFragment.
            mShelfFragment = AllFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, mShelfFragment, "shelf_fragment").commit();
        } else if (currentPosition == 1) {
            mShelfFragment = MagazineFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, mShelfFragment, "shelf_fragment").commit();
        } else if (currentPosition == 2) {
            mShelfFragment = BookFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, mShelfFragment, "shelf_fragment").commit();
        } else if (currentPosition == 3) {
            mShelfFragment = VideoFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, mShelfFragment, "shelf_fragment").commit();
        }
    }

    /**
     * On delete pressed.
     */
    @OnClick(R.id.wrapper_delete)
    public void onDeletePressed() {
        // The dialog appears only when the fragment reports a non-null, non-empty selection;
        // otherwise a short toast is shown and nothing is deleted.
        if (mShelfFragment.getSelectedIds() != null && mShelfFragment.getSelectedIds().size() > 0) {
            CustomerDialogFragment.showDialog(ShelfManagerActivity.this, "删除后不能恢复",
                    "取消", "确认", new CustomerDialogFragment.OnButtonPressedListener() {

                        @Override
                        public void onButton1Pressed() {

                        }

                        @Override
                        public void onButton2Pressed() {
                            // Deletion runs only from the second button's callback; the first
                            // button closes the dialog with no action.
                            mShelfFragment.deleteShelf();
                        }
                    });
        } else {
            Toast.makeText(ShelfManagerActivity.this, "请选择要删除的期刊、图书或音频",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.old_delete)
    public void onDeletePressedOld() {
        // Unlike onDeletePressed, here the first button's callback does the work and the second
        // does nothing.
        CustomerDialogFragment.showDialog(ShelfManagerActivity.this, "你确定要清理过期文件吗？",
                "确定", "取消", new CustomerDialogFragment.OnButtonPressedListener() {

                    @Override
                    public void onButton1Pressed() {
                        // deleteExpiredShelfs returns whether anything was deleted, and the result
                        // picks which of the two toasts appears.
                        if (DownloadUtil.deleteExpiredShelfs()) {
                            Toast.makeText(ShelfManagerActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ShelfManagerActivity.this, "没有过期文件", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onButton2Pressed() {

                    }
                });
    }

    @OnCheckedChanged(R.id.checkbox_bottom)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A user change passes the new state on to the fragment. A change caused by
        // cancelAllStatus is skipped once, and the flag is cleared so the next change is handled
        // normally.
        if (!mFromCancel) {
            mShelfFragment.toggleCheckAll(isChecked);
        } else {
            mFromCancel = false;
        }
    }

    public void cancelAllStatus() {
        // The flag must be set before setChecked, because a state change makes setChecked call
        // onCheckedChanged straight away; an unchecked checkbox fires nothing, so it stays clear.
        mFromCancel = mCheckBox.isChecked();
        mCheckBox.setChecked(false);
        // Runs after the checkbox is cleared, so the fragment is told about the reset once the
        // checkbox already shows unchecked.
        mShelfFragment.setIsCheckedAll();
    }

    @Override
    public void OnLeftIconClick() {
        // The left title bar icon leaves the screen; the right icon has no action.
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
