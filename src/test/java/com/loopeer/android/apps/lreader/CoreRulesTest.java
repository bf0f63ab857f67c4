/*
 * Checks two app rules with no server behind them. The first is the loan arithmetic in
 * Utilities.expiredDay and TimeDateUtils.getExpiredDay around a 7-day boundary. The second is that
 * the update dialog from Utilities.doNewVersionUpdate queues a system DownloadManager request only
 * when its update-now button is pressed. clickDialogButton idles the main looper around each
 * click, so the dialog is shown before the click and the click's effects have run after it.
 */
package com.loopeer.android.apps.lreader;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;

import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.ui.activities.BaseActivity;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private static final long DAY = 86400000L;
    private static final long MINUTE = 60000L;

    @Test
    public void loanEndsAfterItsDaysAndZeroDaysNeverEnds() {
        long now = System.currentTimeMillis();
        // A 0-day loan does not expire even 400 days on.
        assertFalse(Utilities.expiredDay(now - 400 * DAY, 0));
        // One minute either side of the 7-day mark decides expiry.
        assertFalse(Utilities.expiredDay(now - 7 * DAY + MINUTE, 7));
        assertTrue(Utilities.expiredDay(now - 7 * DAY - MINUTE, 7));
        // a started day counts as left, so a fresh 7-day loan shows 7 and its last minutes show 1
        assertEquals(7, TimeDateUtils.getExpiredDay(now - MINUTE, 7));
        assertEquals(1, TimeDateUtils.getExpiredDay(now - 7 * DAY + MINUTE, 7));
        // Past the end, only a count of zero or below is required.
        assertTrue(TimeDateUtils.getExpiredDay(now - 7 * DAY - MINUTE, 7) <= 0);
    }

    @Test
    public void updateDialogDownloadsThePackageOnlyOnUpdateNow() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppVersion appVersion = new AppVersion();
        appVersion.Data = new AppVersion.VersionData();
        appVersion.Data.Version = "2.0";
        appVersion.Data.DownloadUrl = "http://dps.reader.example/files/lreader.apk";
        // The shadow of the system DownloadManager counts every enqueued request, so the two
        // dialog runs can be told apart.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        Utilities.doNewVersionUpdate(activity, "有新版本", appVersion);
        clickDialogButton(activity, android.R.id.button1); // 以后再说
        // Declining queues nothing.
        assertEquals(0, downloads.getRequestCount());

        Utilities.doNewVersionUpdate(activity, "有新版本", appVersion);
        clickDialogButton(activity, android.R.id.button2); // 立即更新
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0); // the shadow numbers requests from 0
        assertEquals(appVersion.Data.DownloadUrl, shadowOf(request).getUri().toString());
    }

    private static void clickDialogButton(BaseActivity activity, int buttonId) {
        // The first idle runs the fragment transaction so findFragmentByTag finds the dialog; the
        // second runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(CustomerDialogFragment.TAG);
        dialog.getDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
