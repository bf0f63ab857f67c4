/*
 * Settings screen with toggles for push and Wi-Fi auto-download persisted to preferences, the
 * installed version label, an online update check, and rows that open other screens or reset guide
 * hints. Views and listeners are wired by ButterKnife.inject in onCreate, so the toggle handler is
 * live before the saved states are applied. The update check runs through a Retrofit callback that
 * dismisses the progress dialog on both success and failure.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.ui.views.LightProgressDialog;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @InjectView(R.id.titlebar) LTitlebarView mTitlebarView;
    @InjectView(R.id.switch_setting_push) ToggleButton mToogleButton;
    @InjectView(R.id.switch_setting_wifi) ToggleButton mToogleButtonWiFi;
    @InjectView(R.id.text_settings_version) TextView mVersionText;

    private AppVersion mAppVersion;
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);

        // Push defaults to on when the key has never been written.
        boolean isPushOn = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("is_push_on", true);
        // The change listener is already attached, so if this changes the button's state
        // onCheckedChanged runs and writes the same value back to preferences.
        mToogleButton.setChecked(isPushOn);
        mToogleButtonWiFi.setChecked(PrefUtils.isWifiAutoDownload(this));
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume so the label is refreshed each time the screen returns to the front; if
        // the package lookup fails only the prefix is shown.
        mVersionText.setText("当前版本：" + getVerName(this));
    }

    @OnClick(R.id.view_settings_location)
    public void onLocationClick() {
        startActivity(new Intent(this, SettingLocationActivityBak.class));
    }

    @OnClick(R.id.view_settings_skin)
    public void onSkinClick() {
        startActivity(new Intent(this, SkinManageActivity.class));
    }

    @OnClick(R.id.view_setting_about)
    public void onAboutClick() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @OnClick(R.id.view_setting_guide)
    public void onGuideClick() {
	ZLAndroidLibrary library = (ZLAndroidLibrary) ZLAndroidLibrary.Instance();
	 ZLIntegerOption stageOption = library.ScreenHintStageOption;
	 stageOption.setValue(0);
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	sp.edit().putBoolean("qrcode_learned", false).apply();
	// finish only marks the activity for closing, so the event report below still runs in this
	// call.
	finish();
	Utils.pushEvent(this, 21);
    }

    @OnClick(R.id.view_setting_check_update)
    public void onCheckUpdateClick() {
        AlertDialog alertDialog = LightProgressDialog.create(this, "正在检查更新");
        alertDialog.show();
        ServiceUtils.getAppService(this, "http://dps.periodicals.example/api").newUpdateService().getAppVersion(
                Utilities.createUpdateAppToken(), new Callback<AppVersion>() {
                    @Override
                    public void success(AppVersion appVersion, Response response) {
                        // The callback is reached only after show() ran on this dialog, so the
                        // check does not skip the dismissal.
                        if (alertDialog != null) {
                            alertDialog.dismiss();

                            // A null or unsuccessful reply only closes the dialog; the user gets
                            // no message in that case.
                            if (appVersion != null && appVersion.isSuccessed()) {
                                mAppVersion = appVersion;
                                String versionName = getVerName(SettingActivity.this);

                                // A positive result from Utilities.compareVersion for the server
                                // version against the installed name leads to the update prompt; a
                                // missing Data or any other result shows the no-update dialog
                                // instead.
                                if (appVersion.Data != null && Utilities.compareVersion(appVersion.Data.Version, versionName) > 0) {
                                    // The prompt text fills R.string.update_tips with app name,
                                    // server version and compatibility, and mAppVersion is passed
                                    // along with it.
                                    Utilities.doNewVersionUpdate(SettingActivity.this,
                                            getString(
                                                    R.string.update_tips,
                                                    Utils.getAppName(SettingActivity.this),
                                                    appVersion.Data.Version,
                                                    appVersion.Data.Compatibility),
                                            mAppVersion);

                                } else {
                                    notNewVersionUpdate();
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network or conversion errors only dismiss the dialog, with nothing shown
                        // to the user.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                });
    }

    @OnClick(R.id.view_setting_welcome)
    public void onWelcomeClick() {
        NavUtil.startWelcomeActivity(this, false);
	Utils.pushEvent(this, 20);
    }

    @OnCheckedChanged({R.id.switch_setting_push, R.id.switch_setting_wifi})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both toggles share this handler and are told apart by view id; push state goes to
        // default preferences under is_push_on, which onCreate reads, and Wi-Fi state goes through
        // PrefUtils, which isWifiAutoDownload reads back.
        switch (buttonView.getId()) {
            case R.id.switch_setting_push:
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("is_push_on", isChecked).apply();
                break;
            case R.id.switch_setting_wifi:
                PrefUtils.markWifiAutoDownload(this, isChecked);
                break;
        }
    }

    public void notNewVersionUpdate() {
        DialogUtil.notNewVersionUpdate(this);
    }

    public String getVerName(Context context) {
        // Stays empty if the package manager cannot find this package, so callers get an empty
        // name instead of an exception.
        String verName = "";
        try {
            verName = context.getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本号获取异常", e.getMessage());
        }
        return verName;
    }

    @Override
    public void OnLeftIconClick() {
        // As in onGuideClick, the event is still reported after finish.
        finish();
        Utils.pushEvent(this, 22);
    }

    @Override
    public void OnRightIconClick() {

    }

}
