/*
 * Static launchers for the app's screens. Most build an explicit Intent, put extras under the Key
 * strings and start the activity, using startActivityForResult with one of the two request codes
 * when a result is expected. The book, magazine and video helpers instead replace the fragment in
 * R.id.video_info_frag_container of the host. When the host is MainActivity they also update its
 * shared videoInfoFragContainer, videoInfoFragment and videoguid fields. The book and magazine
 * helpers clear videoguid, the value the video helper compares against when deciding whether to
 * reuse its fragment.
 */
package com.loopeer.android.apps.lreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.MessageDetailActivity;
import com.loopeer.android.apps.lreader.ui.activities.MessagesActivity;
import com.loopeer.android.apps.lreader.ui.activities.MyInfoActivity;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.activities.ShelfManagerActivity;
import com.loopeer.android.apps.lreader.ui.activities.VideoActivity;
import com.loopeer.android.apps.lreader.ui.activities.VideoDownLoadActivity;
import com.loopeer.android.apps.lreader.ui.activities.WelcomeActivity;
import com.loopeer.android.apps.lreader.ui.activities.tips.QrTipsActivity;
import com.loopeer.android.apps.lreader.ui.fragments.BookInfoFragment;
import com.loopeer.android.apps.lreader.ui.fragments.MagazineInfoFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment;

import java.util.ArrayList;

public abstract class NavUtil {

    /**
     * Request codes handed to startActivityForResult. REQUEST_CODE_TODOWNLOAD comes back to the
     * fragment that called startDownloadActivity; REQUEST_CODE comes back to the activity that
     * opened the QR tips or scan screen.
     */
    public static final int REQUEST_CODE_TODOWNLOAD = 0xc0dc;
    public static final int REQUEST_CODE = 0xC0DE;

    public interface Action {
    }

    /**
     * Keys under which the helpers store intent extras and fragment arguments; the receiving
     * screens must read them with the same strings.
     */
    public interface Key {
        String API_URL = "l.apiUrl";
        String DOMAIN = "l.domain";
        String GUID = "l.guid";
        String FROM_START = "from_start";
        String TO_DOWNLOAD_LIST="download_list";//下载列表
        String TO_DOWNLOAD_COUNT="download_count";
        String QR_TEXT="qr_text";
        String DOWNLOAD_ID="download_id";
        String IS_VIDEO_DOWNLOAD="isvddl";
        String MESSAGE="message";
    }

    public static void startMessagesActivity(Context context) {
        Intent intent = new Intent(context, MessagesActivity.class);
        context.startActivity(intent);
    }

    public static void startShelfManagerActivity(Context context) {
        Intent intent = new Intent(context, ShelfManagerActivity.class);
        context.startActivity(intent);
    }


    /**
     * The host must be a FragmentActivity. Up to three keys map in order to API_URL, DOMAIN and
     * GUID; missing ones become empty strings and extra ones are ignored, so two keys give a guid
     * of "". The transaction goes on the back stack, so Back pops the book fragment.
     * commitAllowingStateLoss lets it run after the host has saved its state.
     */
    public static void startBookinfoActivity(Context context, String... key) {
        final FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment frag = new BookInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Key.API_URL, key.length >= 1 ? key[0] : "");
        bundle.putString(Key.DOMAIN, key.length >= 2 ? key[1] : "");
        bundle.putString(Key.GUID, key.length >= 3 ? key[2] : "");
        frag.setArguments(bundle);
        fm.beginTransaction()
                .replace(R.id.video_info_frag_container, frag, "book")
                .show(frag)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        // Only MainActivity exposes the container view, so other hosts never have it made visible
        // here. The container no longer shows the video fragment, so its guid is cleared and
        // startVideoActivity builds a new one.
        if (context instanceof MainActivity) {
            ((MainActivity) context).videoInfoFragContainer.setVisibility(View.VISIBLE);
            ((MainActivity) context).videoguid = "";
        }
    }

    /**
     * Uses the same argument mapping, back stack and MainActivity handling as
     * startBookinfoActivity, but tags the fragment "video", the tag the video fragment also uses.
     */
    public static void startMagazineinfoActivity(Context context, String... key) {
        final FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment frag = new MagazineInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Key.API_URL, key.length >= 1 ? key[0] : "");
        bundle.putString(Key.DOMAIN, key.length >= 2 ? key[1] : "");
        bundle.putString(Key.GUID, key.length >= 3 ? key[2] : "");
        frag.setArguments(bundle);
        fm.beginTransaction()
                .replace(R.id.video_info_frag_container, frag, "video")
                .show(frag)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        if (context instanceof MainActivity) {
            ((MainActivity) context).videoInfoFragContainer.setVisibility(View.VISIBLE);
            ((MainActivity) context).videoguid = "";
        }
    }

    /**
     * The host must be a MainActivity, because it is cast before any check. Building a new
     * fragment reads key[0] and key[1] without a length check, so at least two keys are needed. A
     * new VideoInfoFragment is built when none is held, when the stored guid differs ignoring
     * case, or when the guid is empty. Otherwise the held fragment is kept and only the container
     * is shown. Example: with videoguid "ab", a call with guid "AB" reuses the fragment.
     */
    public static void startVideoActivity(Context context, String... key) {
        String guid = key.length >= 3 ? key[2] : "";
        // Reuse the current video fragment when it already shows the same guid
        if (((MainActivity) context).videoInfoFragment == null || !((MainActivity) context).videoguid.equalsIgnoreCase(guid) || TextUtils.isEmpty(guid)) {
            final FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            VideoInfoFragment frag = new VideoInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Key.API_URL, key[0]);
            bundle.putString(Key.DOMAIN, key[1]);
            bundle.putString(Key.GUID, guid);
            frag.setArguments(bundle);
            fm.beginTransaction()
                    .replace(R.id.video_info_frag_container, frag, "video")
                    .show(frag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            // Records the new fragment and its guid so that the next call with the same guid takes
            // the reuse branch.
            if (context instanceof MainActivity) {
                ((MainActivity) context).videoInfoFragContainer.setVisibility(View.VISIBLE);
                ((MainActivity) context).videoInfoFragment = frag;
                ((MainActivity) context).videoguid = guid;
            }
        } else {
            if (((MainActivity) context).videoInfoFragment != null) {
                ((MainActivity) context).videoInfoFragContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if a VideoActivity is already in the task, the activities
     * above it are cleared instead of a second one being stacked on top. The URL travels under
     * API_URL and the download flag under IS_VIDEO_DOWNLOAD.
     */
    public static void startVideoWatchActivity(Context context, String Url,boolean isdownload) {
        Intent intent = new Intent(context, VideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NavUtil.Key.API_URL, Url);
        intent.putExtra(NavUtil.Key.IS_VIDEO_DOWNLOAD,isdownload);
        context.startActivity(intent);
    }
    public static void startWelcomeActivity(Context context, boolean fromStart) {
        Intent intent = new Intent();
        intent.setClass(context, WelcomeActivity.class);
        intent.putExtra(Key.FROM_START, fromStart);
        context.startActivity(intent);
    }

    /**
     * Opens MainActivity and then finishes the calling context, which must be an Activity, so Back
     * does not return to it.
     */
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Shares REQUEST_CODE with startScanActivity, so the caller's onActivityResult sees the same
     * code for both screens.
     */
    public static void startQrTipsActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, QrTipsActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startMyInfoActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyInfoActivity.class);
        activity.startActivity(intent);
    }

    public static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    public static void startScanActivity(Activity activity) {
        Intent intent=new Intent(activity, ScanActivity.class);
        activity.startActivityForResult(intent,REQUEST_CODE);
    }
    /**
     * The list is wrapped in a Bundle under TO_DOWNLOAD_LIST, and that Bundle is itself stored as
     * an extra under the same key. VideoDownLoadActivity therefore has to call getBundleExtra and
     * then getParcelableArrayList. Starting from the fragment sends the result to that fragment's
     * onActivityResult.
     */
    public static void startDownloadActivity(Fragment fragment, ArrayList<VideosChilds> list){
        Intent intent=new Intent(fragment.getActivity(), VideoDownLoadActivity.class);
        Bundle bundle=new Bundle();
        bundle.putParcelableArrayList(NavUtil.Key.TO_DOWNLOAD_LIST,list);
        intent.putExtra(NavUtil.Key.TO_DOWNLOAD_LIST,bundle);
        fragment.startActivityForResult(intent,REQUEST_CODE_TODOWNLOAD);
    }
    public static void startMessageDetailActivity(Activity activity, Message message){
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra(NavUtil.Key.MESSAGE,message);
        activity.startActivity(intent);
    }
}
