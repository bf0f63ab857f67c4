/*
 * Shows the app's standard dialogs through CustomerDialogFragment.showDialog: update offers,
 * notices and loan renewal. The three public renewal overloads each pull a display name and a day
 * count from their download type and funnel into one private dialog.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.BookDownload;
import com.loopeer.android.apps.lreader.api.transforms.MagazineDownload;
import com.loopeer.android.apps.lreader.api.transforms.VideoDownload;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;

public class DialogUtil {

    /**
     * This is a do-nothing listener for dialogs whose button only needs to close them.
     */
    private static final CustomerDialogFragment.OnButtonPressedListener NOTHING = new CustomerDialogFragment.OnButtonPressedListener() {
        @Override
        public void onButton1Pressed() {
        }

        @Override
        public void onButton2Pressed() {
        }
    };

    /**
     * button1 is 以后再说, button2 立即更新.
     */
    public static void doNewVersionUpdate(Activity activity, String message, CustomerDialogFragment.OnButtonPressedListener l) {
        CustomerDialogFragment.showDialog(activity, message, "以后再说", "立即更新", l);
    }

    public static void notNewVersionUpdate(Activity activity) {
        // One-button notice that no newer version exists.
        CustomerDialogFragment.showDialog(activity, "当前已是最新版本", "确定", NOTHING);
    }

    public static void showExpiredMessage(Activity activity, String message) {
        CustomerDialogFragment.showDialog(activity, message, "确定", NOTHING);
    }

    public static void renewalDialog(FragmentActivity activity, long downloadId, BookDownload bookDownload) {
        // The book loan's length comes from its bookInfo.expiredDay.
        renewalDialog(activity, downloadId, bookDownload.bookInfo.bookName, bookDownload.bookInfo.expiredDay);
    }

    public static void renewalDialog(FragmentActivity activity, long downloadId, MagazineDownload magazineDownload) {
        // Magazines use magazine.expiredDay.
        renewalDialog(activity, downloadId, magazineDownload.magazine.magazineName, magazineDownload.magazine.expiredDay);
    }

    public static void renewalDialog(FragmentActivity activity, long downloadId, VideoDownload videoDownload) {
        // Videos take their length from videoInfo.Config.LimitDays instead of an expiredDay field.
        renewalDialog(activity, downloadId, videoDownload.videoInfo.videoName, videoDownload.videoInfo.Config.LimitDays);
    }

    /**
     * Asks to renew the expired loan; on 确定 the loan restarts from now for the item's current days.
     */
    private static void renewalDialog(final FragmentActivity activity, final long downloadId, String name, final int days) {
        // The message is the renewal_tips string filled with the item name and the day count.
        CustomerDialogFragment.showDialog(activity, activity.getString(R.string.renewal_tips, name, days),
                new CustomerDialogFragment.OnButtonPressedListener() {
                    @Override
                    public void onButton1Pressed() {
                        // Only button1 renews, passing the captured downloadId and days to
                        // DownloadUtil.renewal, and then a toast confirms it. Button2 does nothing
                        // here.
                        DownloadUtil.renewal(downloadId, days);
                        Toast.makeText(activity, "续借成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onButton2Pressed() {
                    }
                });
    }
}
