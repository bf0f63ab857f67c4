/*
 * Hosts the main screen. On creation it either redirects to the welcome screen or sets up the
 * shelf and fragment tabs, push registration, an update check, screen scale ratios, a phone-call
 * listener and a binding to the media player service. toPlayerFrament and onLocalTrackSelected
 * create or refresh a PlayerFragment, and the activity slides that fragment's container between
 * full height (showPlayer) and a 50dp strip above the scan button (hidePlayer). Much of the player
 * state sits in static fields shared with PlayerFragment and VisualizerView. Visualizer bytes pass
 * from updateVisualizer through a serial AsyncTask that draws dots onto the shared cacheCanvas.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.android.pushservice.PushManager;
import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.MediaPlayerService;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.adapter.VideoChildsAdapter;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;
import com.loopeer.android.apps.lreader.ui.fragments.PlayerFragment;
import com.loopeer.android.apps.lreader.ui.fragments.VideoInfoFragment;
import com.loopeer.android.apps.lreader.ui.views.VisualizerView;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.loopeer.android.apps.lreader.utilities.DeviceScreenUtils;
import com.loopeer.android.apps.lreader.utilities.DialogUtil;
import com.loopeer.android.apps.lreader.utilities.IdDevice;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;
import com.loopeer.android.apps.lreader.utilities.Utilities;
import com.loopeer.android.apps.lreader.video.ServiceCallbacks;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, PlayerFragment.PlayerFragmentCallbackListener, ServiceCallbacks, PlayerFragment.onPlayPauseListener {

    /**
     * Default-preferences key. While it is false, onCreate opens the QR tips screen instead of
     * running the update check.
     */
    public static final String PREF_USER_LEARNED_QRCODE = "qrcode_learned";

    @InjectView(R.id.video_info_frag_container)
    public FrameLayout videoInfoFragContainer;

    @InjectView(R.id.player_info_frag_container)
    public FrameLayout playerContainer;

    @InjectView(R.id.radio_button0)
    RadioButton radioButton0;
    @InjectView(R.id.radio_button1)
    RadioButton radioButton1;

    @InjectView(R.id.container_fr)
    FrameLayout containerFr;
    @InjectView(R.id.container_shelf)
    LinearLayout containerShelf;
    @InjectView(R.id.main_sao)
    Button mainSao;

    /**
     * Holds the last successful update response. download reads updateurl and summary from it, so
     * the field is null until a check has succeeded.
     */
    private AppVersion mAppVersion;
    /**
     * Latest visualizer data, written by updateVisualizer. It is read by updatePoints on the
     * background thread and again by onPostExecute on the UI thread.
     */
    public byte[] mBytes;
    /**
     * Measured height of the scan button, filled in after the first layout by getSaoBtnHeight and
     * 0 before that. hidePlayer subtracts it so the collapsed player sits above the button.
     */
    private int saobtnheight;
    /**
     * Set by the first back press in exit and cleared 2000 ms later by message 0, so a second
     * press inside that window finishes the activity.
     */
    boolean isExit;
    public static MediaPlayer mMediaPlayer;


    /**
     * Message 0 closes the double-back exit window. Message 1 is the delayed stop scheduled by
     * TimingClose, which pauses playback and hides the player.
     */
    private Handler mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            isExit = false;
                            break;
                        case 1:
                            clearVideo();
                            break;
                    }
                }
            };

    /**
     * Registered in onResume and unregistered in onPause, so push indicator broadcasts are handled
     * only while the activity is in the foreground.
     */
    private BroadcastReceiver mIndicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.loopeer.android.apps.lreader.push.indicator")) {
                showIndicator();
            }
        }
    };
    /**
     * Created in initListener and detached in releaseVideo. It pauses playback on ringing or
     * off-hook and resumes it when the line goes idle.
     */
    public PhoneStateListener phoneStateListener;
    /**
     * Records across call-state callbacks whether a call paused playback, so the idle state
     * resumes only playback that the listener itself stopped.
     */
    boolean wasMediaPlayerPlaying = false;


    public boolean isToNewVideoInfoFr = true;
    ServiceConnection serviceConnection;
    public PlayerFragment playerFragment;
    public VideoInfoFragment videoInfoFragment;
    /**
     * True while the slide-up animation in showPlayer runs. tohidePlayer ignores hide requests
     * until the animation's end action clears it.
     */
    public boolean isPlayerTransitioning = false;
    /**
     * Compared case-insensitively with the guid passed to toPlayerFrament to decide whether the
     * existing player fragment can be reused.
     */
    public String videoguid;
    /**
     * Once set, showNotification no longer starts the service again for this activity instance.
     */
    boolean isNotificationVisible = false;
    private MediaPlayerService myService;
    /**
     * True from onServiceConnected until onServiceDisconnected or releaseVideo. releaseVideo
     * unbinds only while it is true.
     */
    private boolean bound = false;
    /**
     * ratio is the smaller of the height and width scale factors against a 1920x1080 reference; it
     * is set in onCreate and scales the visualizer dot sizes. seekBarColor holds a hue in degrees
     * computed in updatePoints.
     */
    public static float ratio, widthRatio, seekBarColor;
    /**
     * Canvas over VisualizerView.bmp that updatePoints draws dots onto. onComplete replaces it
     * with a fresh full-screen bitmap when a track repeats once.
     */
    public static Canvas cacheCanvas;
    /**
     * onComplete reads both flags to choose between replaying, advancing or wrapping to the first
     * track. Every branch except the repeat-once replay resets nextControllerClicked.
     */
    public static boolean repeatOnceEnabled = false, nextControllerClicked = false;
    /**
     * Track list kept from the last new player built in toPlayerFrament, so onLocalTrackSelected
     * can hand it to a freshly created fragment.
     */
    private List<VideosChilds> mVideoChildsDownload;
    public static int screen_width, screen_height;
    /**
     * Static view-state flags shared beyond this class. Within this activity, showPlayer,
     * hidePlayer and the player callbacks read or change isPlayerVisible, isQueueVisible and
     * isEqualizerVisible.
     */
    public static boolean isPlayerVisible = false, isLocalVisible = false,
            isStreamVisible = false, isQueueVisible = false, isPlaylistVisible = false,
            isEqualizerVisible = false, isFavouriteVisible = false, isAllPlaylistVisible = false,
            isAllFolderVisible = false, isFolderContentVisible = false, isAllSavedDnaVisisble = false,
            isSavedDNAVisible = false, isAlbumVisible = false, isArtistVisible = false,
            isRecentVisible = false, isFullScreenEnabled = false, isSettingsVisible = false,
            isNewPlaylistVisible = false, isAboutVisible = false, isEditVisible = false, shuffleEnabled = false;
    public static boolean repeatEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the stored first-enter version differs from the running version, the welcome screen
        // opens and this activity finishes. The return keeps the rest of onCreate, which needs the
        // injected views, from running.
        if (!LReaderApplication.getInstance().getVersion().equals(CommonPreferences.getInstance(this).getFirstEnterAPP())) {
            NavUtil.startWelcomeActivity(this, true);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Views must be injected before the listeners below and getSaoBtnHeight use them.
        ButterKnife.inject(this);
        radioButton0.setOnCheckedChangeListener(this);
        radioButton1.setOnCheckedChangeListener(this);
        // Starts push registration only when the app is not already bound, using the api_key value
        // from the app's metadata.
        if (!Utils.hasBind(getApplicationContext())) {
            PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
        }
        boolean userLearnedQrcode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PREF_USER_LEARNED_QRCODE, false);
        // The update check runs only after the QR tips have been learned; until then the tips
        // screen opens instead.
        if (!userLearnedQrcode) {
            NavUtil.startQrTipsActivity(this);
        } else {
            checkUpdate();
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screen_width = display.getWidth();
        screen_height = display.getHeight();
        // Scales against a 1080x1920 reference and keeps the smaller factor so drawings fit both
        // axes. For example, 720x1280 gives 0.667 for both factors, while 1080x2340 gives 1.219
        // and 1.0, so ratio becomes 1.0.
        ratio = screen_height / 1920.0f;
        widthRatio = screen_width / 1080.0f;
        ratio = Math.min(ratio, widthRatio);
        // initListener must run before bindService, because it creates the serviceConnection
        // passed below.
        initListener();
        bindService(new Intent(this, MediaPlayerService.class), serviceConnection, BIND_AUTO_CREATE);
        getSaoBtnHeight();
    }

    public void SaoClick(View v) {
        NavUtil.startScanActivity(this);
    }

    /**
     * Older check. It compares the server's integer ver with this app's versionName parsed as a
     * number and truncated, then offers the download dialog. For example, versionName "2.3"
     * becomes 2, so a server ver of 3 triggers the dialog.
     */
    private void checkUpdateOld() {
        ServiceUtils.getAppService().updateService().getAppVersion("QR_Android", IdDevice.getDeviceID(), "LReader", new retrofit.Callback<AppVersion>() {
            @Override
            public void success(AppVersion appVersion, Response response) {
                if (appVersion == null || !appVersion.isSuccessed()) {
                    return;
                }
                mAppVersion = appVersion;
                int versionCode = (int) getVerCode(MainActivity.this);
                if (appVersion.ver > versionCode) {
                    doNewVersionUpdate(appVersion.summary);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Asks the update service for the latest version using a generated token. The update dialog
     * appears only when the response succeeds and its Data.Version compares greater than the
     * running version name. Failures are ignored, so a failed request shows no prompt.
     */
    public void checkUpdate() {
        ServiceUtils.getAppService(this, "http://dps.reader.example/api").newUpdateService().getAppVersion(Utilities.createUpdateAppToken(), new retrofit.Callback<AppVersion>() {
            @Override
            public void success(AppVersion appVersion, Response response) {
                if (appVersion == null || !appVersion.isSuccessed()) {
                    return;
                }
                mAppVersion = appVersion;
                String versionName = LReaderApplication.getInstance().getVersion();
                if (appVersion.Data != null && Utilities.compareVersion(appVersion.Data.Version, versionName) > 0) {
                    Utilities.doNewVersionUpdate(MainActivity.this, getString(R.string.update_tips, Utils.getAppName(MainActivity.this), appVersion.Data.Version, appVersion.Data.Compatibility), mAppVersion);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The second button starts the APK download; the first button does nothing here.
     */
    public void doNewVersionUpdate(String message) {
        DialogUtil.doNewVersionUpdate(this, message, new CustomerDialogFragment.OnButtonPressedListener() {
            @Override
            public void onButton1Pressed() {

            }

            @Override
            public void onButton2Pressed() {
                download();
            }
        });
    }

    /**
     * Queues the APK at mAppVersion.updateurl with the system DownloadManager over Wi-Fi or mobile
     * data but not while roaming. The file is saved as the app name plus ".apk" in the public
     * Downloads folder, and its MIME type is looked up from the URL's file extension.
     */
    private void download() {
        Uri resource = Uri.parse(mAppVersion.updateurl);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mAppVersion.updateurl));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getResources().getString(R.string.app_name) + ".apk");
        request.setVisibleInDownloadsUi(true);
        request.setTitle(mAppVersion.summary);
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    /**
     * Returns the installed versionName parsed as a float, for example "2.3" gives 2.3, or -1 when
     * the package lookup fails.
     */
    public float getVerCode(Context context) {
        float verCode = -1;
        try {
            verCode = Float.valueOf(context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本号获取异常", e.getMessage());
        }
        return verCode;
    }

    /**
     * The height is 0 before layout, so it is read in the first global layout callback. That
     * callback removes itself, so the height is taken only once.
     */
    public void getSaoBtnHeight() {
        ViewTreeObserver vto = mainSao.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainSao.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                saobtnheight = mainSao.getMeasuredHeight();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mIndicatorReceiver);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.loopeer.android.apps.lreader.push.indicator");
        registerReceiver(mIndicatorReceiver, intentFilter);
    }

    private void showIndicator() {
    }

    private void hideIndicator() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, the service binding and the notification when the activity is
        // destroyed.
        releaseVideo();
    }

    /**
     * Tears down playback in this order: stops the call listener; stops, releases and nulls the
     * fragment's MediaPlayer so later checks see it as gone; releases the visualizer; removes the
     * service notification and callbacks before unbinding; cancels notification id 1; hides the
     * player container. Any exception is printed and swallowed, so a partial teardown does not
     * crash onDestroy.
     */
    public void releaseVideo() {
        try {
            TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            if (playerFragment != null) {
                if (playerFragment.mMediaPlayer != null) {
                    if (playerFragment.mMediaPlayer.isPlaying()) {
                        playerFragment.mMediaPlayer.stop();
                    }
                    playerFragment.mMediaPlayer.release();
                    playerFragment.mMediaPlayer = null;
                }
                if (playerFragment.mVisualizer != null) {
                    playerFragment.mVisualizer.release();
                }
            }
            if (bound && myService != null) {
                myService.removeNotification();
                myService.setCallbacks(null);
                unbindService(serviceConnection);
                bound = false;
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            if (playerContainer.getVisibility() == View.VISIBLE) {
                playerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the delayed message 1 set by TimingClose. It pauses through togglePlayPause
     * instead of releasing the player, so playback can resume, then hides the container.
     */
    public void clearVideo() {
        try {
            if (playerFragment != null) {
                if (playerFragment.mMediaPlayer != null) {
                    if (playerFragment.mMediaPlayer.isPlaying()) {
                        playerFragment.togglePlayPause();
                    }
                }
            }
            if (playerContainer.getVisibility() == View.VISIBLE) {
                playerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the scan result. The text is parsed as a URI and the first label of its host
        // becomes domain, for example host "shop.example.com" gives "shop". Text containing
        // "duoting" opens the video screen. Otherwise, b=2 or a book download path opens book
        // info, b=1 or a magazine path opens magazine info, and anything else is ignored. Errors
        // are caught and printed.
        if (resultCode == RESULT_OK && requestCode == 49374) {
            try {
                String text = data.getStringExtra("qr_text");
                if (!TextUtils.isEmpty(text)) {
                    Uri uri = Uri.parse(text);
                    String host = uri.getHost();
                    String domain = host.substring(0, host.indexOf("."));
                    if (text.contains("duoting")) {
                        NavUtil.startVideoActivity(this, text, domain);
                    } else {
                        String scheme = uri.getScheme();
                        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(scheme)) {
                            String b = uri.getQueryParameter("b");
                            if ("2".equals(b) || text.contains("GetBookDownload") || text.contains("surl/b.ashx")) {
                                NavUtil.startBookinfoActivity(this, text, domain);
                            } else if ("1".equals(b) || text.contains("GetMagazineDownload") || text.contains("surl/m.ashx")) {
                                NavUtil.startMagazineinfoActivity(this, text, domain);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (videoInfoFragment != null && isPlayerVisible) {
                tohidePlayer();
            } else if (videoInfoFragContainer.getVisibility() == View.VISIBLE) {
                videoInfoFragContainer.setVisibility(View.GONE);
            } else {
                exit();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The first press shows a toast and schedules message 0 after 2000 ms to reset isExit. A
     * second press before then finishes the activity.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) return;
        switch (buttonView.getId()) {
            case R.id.radio_button0:
                containerShelf.setVisibility(View.VISIBLE);
                containerFr.setVisibility(View.GONE);
                break;
            case R.id.radio_button1:
                containerFr.setVisibility(View.VISIBLE);
                containerShelf.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Opens the player only when the adapter's shared state equals
     * DownloadManager.STATUS_SUCCESSFUL; otherwise it shows a toast. If a player exists for the
     * same guid, it is refreshed at the new position unless that position is already playing.
     * Otherwise a new PlayerFragment gets the track list and a POSITION argument, replaces the
     * container content and is added to the back stack. commitAllowingStateLoss lets the commit
     * run even after state has been saved.
     */
    public void toPlayerFrament(int position, List<VideosChilds> mVideoChildsDownload, String guid, boolean isFrshow) {
        if (VideoChildsAdapter.partentstate != DownloadManager.STATUS_SUCCESSFUL) {
            Toast.makeText(this, "请先借阅", Toast.LENGTH_SHORT).show();
        } else {
            playerContainer.setVisibility(isFrshow ? View.VISIBLE : View.GONE);
            PlayerFragment frag = playerFragment;
            FragmentManager fm = getSupportFragmentManager();
            PlayerFragment newFragment = new PlayerFragment();
            if (frag != null && guid.equalsIgnoreCase(videoguid)) {
                if (playerFragment.playposition == position && PlayerFragment.localIsPlaying) {
                    // the same track is already playing
                } else {
                    PlayerFragment.localIsPlaying = false;
                    playerFragment.playposition = position;
                    frag.refresh();
                }
            } else {
                this.mVideoChildsDownload = mVideoChildsDownload;
                playerFragment = newFragment;
                PlayerFragment.localIsPlaying = false;
                playerFragment.videosChilds = mVideoChildsDownload;
                Bundle bundle = new Bundle();
                bundle.putInt("POSITION", position);
                playerFragment.setArguments(bundle);
                fm.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down).replace(R.id.player_info_frag_container, newFragment, "player").show(newFragment).addToBackStack(null).commitAllowingStateLoss();
            }
            showPlayer();
        }
    }

    /**
     * Schedules the sleep-timer stop. Any pending stop is removed first, so only the latest delay
     * counts: calling with 60000 and then 30000 stops after 30 s.
     */
    public void TimingClose(long delayMillis) {
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, delayMillis);
    }

    @Override
    public void onComplete() {
        PlayerFragment plFrag = playerFragment;
        if (repeatOnceEnabled && !nextControllerClicked) {
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            plFrag.mVisualizer.setEnabled(true);
            // A fresh full-screen ARGB bitmap and canvas discard the dots drawn during the
            // previous play.
            VisualizerView.w = screen_width;
            VisualizerView.h = screen_height;
            VisualizerView.conf = Bitmap.Config.ARGB_8888;
            VisualizerView.bmp = Bitmap.createBitmap(VisualizerView.w, VisualizerView.h, VisualizerView.conf);
            cacheCanvas = new Canvas(VisualizerView.bmp);
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            PlayerFragment.isReplayIconVisible = false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            PlayerFragment.isPrepared = true;
            plFrag.mMediaPlayer.start();
        } else if (plFrag.playposition < plFrag.videosChilds.size() - 1) {

            // For example, with 3 tracks at position 1 this moves to position 2. At position 2 the
            // branch is skipped and the repeat checks decide.
            plFrag.playposition = plFrag.playposition + 1;
            nextControllerClicked = false;
            onLocalTrackSelected();

        } else if ((repeatEnabled || repeatOnceEnabled) && plFrag.videosChilds.size() > 1) {

            nextControllerClicked = false;
            plFrag.playposition = 0;
            onLocalTrackSelected();

        } else if ((repeatEnabled || repeatOnceEnabled) && plFrag.videosChilds.size() == 1) {

            nextControllerClicked = false;
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            plFrag.mVisualizer.setEnabled(true);
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            PlayerFragment.isReplayIconVisible = false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            PlayerFragment.isPrepared = true;
            plFrag.mMediaPlayer.start();

        } else if (nextControllerClicked && plFrag.videosChilds.size() > 1) {

            nextControllerClicked = false;
            plFrag.playposition = 0;
            onLocalTrackSelected();

        } else if (nextControllerClicked && plFrag.videosChilds.size() == 1) {

            nextControllerClicked = false;
            plFrag.progressBar.setProgress(0);
            plFrag.progressBar.setSecondaryProgress(0);
            if (plFrag.mVisualizer != null) {
                plFrag.mVisualizer.setEnabled(true);
            }
            plFrag.mMediaPlayer.seekTo(0);
            plFrag.mainTrackController.setImageResource(R.drawable.ic_pause_white_48dp);
            PlayerFragment.isReplayIconVisible = false;
            plFrag.player_controller.setImageResource(R.drawable.ic_pause_white_48dp);
            PlayerFragment.isPrepared = true;
            plFrag.mMediaPlayer.start();

        }

    }

    public void onLocalTrackSelected() {
        // Plays the track at playerFragment.playposition and marks playback as local. With no
        // fragment it creates one from the saved track list without adding it to the back stack;
        // otherwise it refreshes the existing fragment. The player expands unless the queue is
        // flagged visible.
        isPlayerVisible = true;
        PlayerFragment frag = playerFragment;
        FragmentManager fm = getSupportFragmentManager();
        PlayerFragment newFragment = new PlayerFragment();
        if (frag == null) {
            playerFragment = newFragment;
            PlayerFragment.localIsPlaying = true;
            playerFragment.videosChilds = mVideoChildsDownload;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
                    .replace(R.id.player_info_frag_container, newFragment, "player")
                    .show(newFragment).commitAllowingStateLoss();
        } else {
            PlayerFragment.localIsPlaying = true;
            frag.refresh();
        }
        if (!isQueueVisible) {
            showPlayer();
        }
    }

    @Override
    public void onPreviousTrack() {
        if (playerFragment != null) {
            if (playerFragment.playposition > 0) {
                playerFragment.playposition = playerFragment.playposition - 1;
                onLocalTrackSelected();
            }
        }
    }

    @Override
    public void onEqualizerClicked() {
    }

    @Override
    public void onQueueClicked() {
    }

    @Override
    public void onPrepared() {
        showNotification();
    }

    @Override
    public void onFullScreen() {
    }

    @Override
    public void onSettingsClicked() {
    }

    @Override
    public void onAddedtoFavfromPlayer() {
    }

    @Override
    public void onShuffleEnabled() {
    }

    @Override
    public void onShuffleDisabled() {
    }

    @Override
    public void onSmallPlayerTouched() {
        if (!isPlayerVisible) {
            isPlayerVisible = true;
            showPlayer();
        } else {
            isPlayerVisible = false;
            hidePlayer();
        }
    }

    @Override
    public void addCurrentSongtoPlaylist() {
    }

    @Override
    public void onPlayPause() {
        showNotification();
    }

    @Override
    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    /**
     * Collapses the player to a 50dp strip. It fades from the big view to the small player, copies
     * the main play/pause icon onto the small controller, and slides the container down by its
     * height minus 50dp and the scan button height. The layout height is set to 50dp last, after
     * the offset has been taken from the full height.
     */
    public void hidePlayer() {
        if (playerFragment != null) {
            if (playerFragment.video_info_im != null) {
                playerFragment.video_info_im.setVisibility(View.GONE);
            }
        }
        isPlayerVisible = false;
        if (playerFragment != null) {
            if (playerFragment.smallPlayer != null) {
                playerFragment.smallPlayer.setAlpha(0f);
                playerFragment.smallPlayer.setVisibility(View.VISIBLE);
                playerFragment.smallPlayer.animate().alpha(1f);
            }
        }
        if (playerFragment != null) {
            if (playerFragment.spToolbar != null) {
                playerFragment.spToolbar.animate().alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        playerFragment.spToolbar.setVisibility(View.GONE);
                    }
                });
            }
        }
        if (playerFragment != null) {
            // For example, an 1800 px container with 50dp = 150 px and a 200 px button slides down
            // 1450 px. With no fragment, the same slide waits 500 ms before starting.
            playerContainer.animate().translationY(playerContainer.getHeight() - DeviceScreenUtils.dp2px(50, this) - saobtnheight).setDuration(300);
        } else {
            playerContainer.animate().translationY(playerContainer.getHeight() - DeviceScreenUtils.dp2px(50, this) - saobtnheight).setDuration(300).setStartDelay(500);
        }
        if (playerFragment != null) {
            playerFragment.player_controller.setAlpha(0f);
            playerFragment.player_controller.setImageDrawable(playerFragment.mainTrackController.getDrawable());
            playerFragment.player_controller.animate().alpha(1f);
        }
        if (playerFragment != null) {
            if (playerFragment.playre != null) {
                playerFragment.playre.setVisibility(View.GONE);
            }
        }
        playerContainer.getLayoutParams().height = DeviceScreenUtils.dp2px(50, this);
    }

    /**
     * Expands the player to full height and clears the queue and equalizer flags. It slides the
     * container back to translationY 0 over 300 ms, keeping isPlayerTransitioning set until the
     * slide ends. The info image stays INVISIBLE during the slide; after 400 ms it is shown or
     * hidden depending on whether lyrics are visible.
     */
    public void showPlayer() {
        isPlayerVisible = true;
        isEqualizerVisible = false;
        isQueueVisible = false;
        playerContainer.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        if (playerFragment != null) {
            if (playerFragment.playre != null) {
                playerFragment.playre.setVisibility(View.VISIBLE);
            }
        }

        if (playerFragment != null) {
            if (playerFragment.video_info_im != null) {
                playerFragment.video_info_im.setVisibility(View.INVISIBLE);
            }
        }
        if (playerFragment != null) {
            if (playerFragment.player_controller != null) {
                playerFragment.player_controller.setAlpha(1f);
                playerFragment.player_controller.animate().setDuration(300).alpha(0f);
            }
        }
        if (playerFragment != null) {
            if (playerFragment.smallPlayer != null) {
                playerFragment.smallPlayer.setVisibility(View.GONE);
            }
        }
        if (playerFragment != null) {
            if (playerFragment.spToolbar != null) {
                playerFragment.spToolbar.setVisibility(View.VISIBLE);
                playerFragment.spToolbar.animate().alpha(1f);
            }
        }
        isPlayerTransitioning = true;
        playerContainer.animate().setDuration(300).translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                isPlayerTransitioning = false;
            }
        });
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerFragment != null) {
                    if (playerFragment.video_info_im != null) {
                        if (playerFragment.isLyricsVisisble) {
                            playerFragment.video_info_im.setVisibility(View.GONE);
                        } else {
                            playerFragment.video_info_im.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, 400);

    }

    public void showNotification() {
        // On Lollipop and newer, sends action_play to MediaPlayerService once; on older versions
        // nothing is started here.
        if (!isNotificationVisible && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // only for Lollipop or newer versions
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.setAction("action_play");
            startService(intent);
            isNotificationVisible = true;
        }
    }

    public void updateVisualizer(byte[] bytes) {
        // Stores the bytes and queues a task on the serial executor, so draw passes run one at a
        // time.
        mBytes = bytes;
        try {
            new MyAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one frame of dots. The radius is 42% of the smaller view side, and the angle comes
     * from playback progress; the method returns early if the data or the player is missing.
     * Consecutive byte pairs from index 16 give squared magnitudes, normalized to 0..1 between the
     * frame's minimum and maximum. Each pair becomes a dot along that angle at a log-scaled
     * distance, with a hue near the progress and a size scaled by ratio.
     */
    public void updatePoints() {
        try {
            // For example, a 1000x800 view gives an outer radius of 336.
            playerFragment.mVisualizerView.outerRadius = (float) (Math.min(playerFragment.mVisualizerView.width, playerFragment.mVisualizerView.height) * 0.42);
            playerFragment.mVisualizerView.normalizedPosition = (float) playerFragment.mMediaPlayer.getCurrentPosition() / PlayerFragment.durationInMilliSec;
            if (mBytes == null) {
                return;
            } else {
                playerFragment.mVisualizerView.angle =
                        (float) (Math.PI - playerFragment.mVisualizerView.normalizedPosition * VisualizerView.TAU);
            }
            playerFragment.mVisualizerView.color = 0;
            playerFragment.mVisualizerView.lnDataDistance = 0;
            playerFragment.mVisualizerView.distance = 0;
            playerFragment.mVisualizerView.size = 0;
            playerFragment.mVisualizerView.volume = 0;
            playerFragment.mVisualizerView.power = 0;
        } catch (Exception e) {
            return;
        }


        int midx = (int) (playerFragment.mVisualizerView.width / 2.0f);
        int midy = (int) (playerFragment.mVisualizerView.height / 2.0f);

        // Minimum and maximum start at the int extremes so the first pair sets both. Starting at
        // pair 16 skips the first 32 bytes.
        float maxAmp = Integer.MIN_VALUE;
        float minAmp = Integer.MAX_VALUE;
        float currAmp;
        int i;
        for (i = 16; i < mBytes.length / 2; i++) {
            // For example, bytes 3 and -4 give 9 + 16 = 25.
            currAmp = (mBytes[i * 2 + 0] * mBytes[i * 2 + 0] + mBytes[i * 2 + 1] * mBytes[i * 2 + 1]);
            if (currAmp > maxAmp) {
                maxAmp = currAmp;
            }
            if (currAmp < minAmp) {
                minAmp = currAmp;
            }
        }
        for (i = 16; i < mBytes.length / 2; i++) {
            // This depends only on maxAmp, so a quiet frame whose maximum is 10 or less draws
            // nothing.
            if (maxAmp <= 10) return;
            currAmp = (mBytes[i * 2 + 0] * mBytes[i * 2 + 0] + mBytes[i * 2 + 1] * mBytes[i * 2 + 1]);
            if (maxAmp != minAmp) {
                // For example, min 5, max 105 and current 55 give 0.5. Equal min and max would
                // divide by zero, so every dot gets 0 instead.
                currAmp = (currAmp - minAmp) / (maxAmp - minAmp);
            } else {
                currAmp = 0;
            }
            playerFragment.mVisualizerView.volume = currAmp;
            float x = (float) Math.sin(playerFragment.mVisualizerView.angle);
            float y = (float) Math.cos(playerFragment.mVisualizerView.angle);
            // Hue is the progress with a jitter of ±0.12, turned into degrees; progress 0.5 gives
            // roughly 137 to 223.
            playerFragment.mVisualizerView.color = (float) (playerFragment.mVisualizerView.normalizedPosition - 0.12 + Math.random() * 0.24);
            playerFragment.mVisualizerView.color = Math.round(playerFragment.mVisualizerView.color * 360.0f);
            seekBarColor = playerFragment.mVisualizerView.normalizedPosition;
            seekBarColor = Math.round(seekBarColor * 360.0f);
            // Distance grows with the log of the pair index, shifted by constants and scaled by
            // the outer radius, so later pairs sit further out.
            playerFragment.mVisualizerView.lnDataDistance = (float) ((Math.log(i - 4) / VisualizerView.LOG_MAX) - VisualizerView.BASE);
            playerFragment.mVisualizerView.distance = playerFragment.mVisualizerView.lnDataDistance * playerFragment.mVisualizerView.outerRadius;
            playerFragment.mVisualizerView.size = ratio * (float) (4.5 * VisualizerView.volume * VisualizerView.MAX_DOT_SIZE + Math.random() * 2.0);
            playerFragment.mVisualizerView.alpha = (float) (VisualizerView.volume * 0.09);
            x *= playerFragment.mVisualizerView.distance;
            y *= playerFragment.mVisualizerView.distance;
            float[] hsv = {playerFragment.mVisualizerView.color, 0.9f, 0.9f};

            VisualizerView.mForePaint.setColor(Color.HSVToColor(hsv));
            // Larger dots get lower fixed alpha values (17, 9 or 3 of 255); dots smaller than 8
            // use alpha times 1000.
            if (playerFragment.mVisualizerView.size >= 8 && playerFragment.mVisualizerView.size < 29) {
                VisualizerView.mForePaint.setAlpha(17);
            } else if (playerFragment.mVisualizerView.size >= 29 && playerFragment.mVisualizerView.size <= 60) {
                VisualizerView.mForePaint.setAlpha(9);
            } else if (playerFragment.mVisualizerView.size > 60) {
                VisualizerView.mForePaint.setAlpha(3);
            } else {
                VisualizerView.mForePaint.setAlpha((int) (playerFragment.mVisualizerView.alpha * 1000));
            }
            // Dots build up on the shared cacheCanvas; nothing in this method clears it.
            MainActivity.cacheCanvas.drawCircle(midx + x, midy + y, playerFragment.mVisualizerView.size, VisualizerView.mForePaint);
        }
    }


    /**
     * Runs updatePoints off the UI thread, then passes the same bytes to the view on the UI thread
     * so it redraws.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            updatePoints();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (playerFragment != null)
                playerFragment.mVisualizerView.updateVisualizer(mBytes);
        }
    }

    /**
     * Back-key path. It collapses only when the player is expanded, not mid-slide, and the small
     * player view exists.
     */
    public void tohidePlayer() {
        if (isPlayerVisible && !isPlayerTransitioning) {
            if (playerFragment != null) {
                if (playerFragment.smallPlayer != null) {
                    hidePlayer();
                }
            }
        }
    }


    /**
     * Builds the service connection and the call listener; it must run before bindService in
     * onCreate. On connect, the activity registers itself as the service's callbacks.
     */
    private void initListener() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
                myService = binder.getService();
                bound = true;
                myService.setCallbacks(MainActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                bound = false;
            }
        };

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                PlayerFragment pFrag = playerFragment;
                if (playerFragment != null) {
                    // Ringing and off-hook both pause playback and record it; idle resumes only if
                    // a pause was recorded, then clears the record. Answering a call keeps the
                    // earlier record, so playback resumes when the call ends.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (pFrag.mMediaPlayer != null && pFrag.mMediaPlayer.isPlaying()) {
                            wasMediaPlayerPlaying = true;
                            pFrag.togglePlayPause();
                        } else {
                            wasMediaPlayerPlaying = false;
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (pFrag.mMediaPlayer != null && !pFrag.mMediaPlayer.isPlaying() && wasMediaPlayerPlaying) {
                            pFrag.togglePlayPause();
                        }
                        wasMediaPlayerPlaying = false;
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (playerFragment.mMediaPlayer != null && pFrag.mMediaPlayer.isPlaying()) {
                            wasMediaPlayerPlaying = true;
                            pFrag.togglePlayPause();
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }

        };
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

}
