/*
 * Chapter player that drives one MediaPlayer through a reset, prepare and play cycle and mirrors
 * it in a full panel and a mini bar. The host activity must implement both callback interfaces,
 * fill videosChilds and playposition, and call refresh. refresh prepares the source
 * asynchronously; onPrepared starts playback, the progress poller and the visualizer; onCompletion
 * or the next and previous buttons hand control back to the host. MediaPlayerService reads the
 * public fields, and the repeat and screen-size statics live on MainActivity.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.views.VisualizerView;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;

import java.util.List;

/**
 * Plays videosChilds[playposition] from its downloaded file (its address while not downloaded).
 * The full view and the 50dp mini bar are switched by the host (MainActivity.showPlayer/hidePlayer),
 * which also decides the next track in onComplete.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Implemented by the host; this class calls onComplete, onPreviousTrack, onPrepared and
     * onSmallPlayerTouched.
     */
    public interface PlayerFragmentCallbackListener {
        void onComplete();

        void onPreviousTrack();

        void onEqualizerClicked();

        void onQueueClicked();

        void onPrepared();

        void onFullScreen();

        void onSettingsClicked();

        void onAddedtoFavfromPlayer();

        void onShuffleEnabled();

        void onShuffleDisabled();

        void onSmallPlayerTouched();

        void addCurrentSongtoPlaylist();
    }

    /**
     * The host hears about each toggle that reaches the player, after the icons are updated.
     */
    public interface onPlayPauseListener {
        void onPlayPause();
    }

    /**
     * Static, so they outlive any one fragment instance; isPrepared is cleared by refresh and set
     * by onPrepared, and togglePlayPause and seeking do nothing while it is false.
     */
    public static boolean localIsPlaying = false, isReplayIconVisible = false, isPrepared = false;
    /**
     * Length of the current source in milliseconds, set in onPrepared; it becomes the seek bar's
     * maximum and the final position shown at completion.
     */
    public static int durationInMilliSec;

    public MediaPlayer mMediaPlayer;
    public Visualizer mVisualizer;
    public VisualizerView mVisualizerView;
    /**
     * Index into videosChilds; refresh throws IndexOutOfBoundsException when it is out of range.
     */
    public int playposition;
    public List<VideosChilds> videosChilds;
    public SeekBar progressBar;
    public ImageView mainTrackController, player_controller, video_info_im;
    public View smallPlayer, spToolbar, playre;
    public boolean isLyricsVisisble = false;

    private TextView mTitle, mSmallTitle, mTimeCurrent, mTimeTotal, mRepeat;
    private ImageView mSmallCover;
    private PlayerFragmentCallbackListener mCallback;
    private onPlayPauseListener mPlayPauseListener;
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself every 500 ms only while playing, so a pause or a completion ends the loop
     * without any removal; onPrepared and togglePlayPause start it again.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                showProgress(mMediaPlayer.getCurrentPosition());
                mHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException when the host lacks either interface.
        mCallback = (PlayerFragmentCallbackListener) context;
        mPlayPauseListener = (onPlayPauseListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_fragment_player, container, false);
        smallPlayer = view.findViewById(R.id.small_player);
        mSmallCover = (ImageView) view.findViewById(R.id.small_player_cover);
        mSmallTitle = (TextView) view.findViewById(R.id.small_player_title);
        player_controller = (ImageView) view.findViewById(R.id.player_controller);
        playre = view.findViewById(R.id.playre);
        spToolbar = view.findViewById(R.id.sp_toolbar);
        mTitle = (TextView) view.findViewById(R.id.player_title);
        mVisualizerView = (VisualizerView) view.findViewById(R.id.visualizer);
        video_info_im = (ImageView) view.findViewById(R.id.video_info_im);
        progressBar = (SeekBar) view.findViewById(R.id.player_progress);
        mTimeCurrent = (TextView) view.findViewById(R.id.player_time_current);
        mTimeTotal = (TextView) view.findViewById(R.id.player_time_total);
        mainTrackController = (ImageView) view.findViewById(R.id.main_track_controller);
        mRepeat = (TextView) view.findViewById(R.id.player_repeat);
        // All nine controls share this listener and onClick switches on the id; an id missing from
        // the layout makes this line throw.
        for (int id : new int[]{R.id.small_player, R.id.player_controller, R.id.player_collapse, R.id.player_list,
                R.id.player_previous, R.id.main_track_controller, R.id.player_next, R.id.player_timer, R.id.player_repeat}) {
            view.findViewById(id).setOnClickListener(this);
        }
        progressBar.setOnSeekBarChangeListener(this);
        showRepeat();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument is read only on first creation; a missing "POSITION" gives 0.
        if (getArguments() != null && savedInstanceState == null) {
            playposition = getArguments().getInt("POSITION");
        }
        // A player the system restores after the screen turns has no list: it plays nothing until
        // the activity hands on a new one.
        if (videosChilds != null) {
            refresh();
        }
    }

    /**
     * (Re)starts playback of videosChilds[playposition].
     */
    public void refresh() {
        // videosChilds must be set before this is called.
        VideosChilds child = videosChilds.get(playposition);
        mTitle.setText(child.Title);
        mSmallTitle.setText(child.Title);
        // A chapter without a picture shows the placeholder (Picasso refuses an empty path).
        String image = TextUtils.isEmpty(child.getImageUrl_http()) ? null : child.getImageUrl_http();
        ServiceUtils.getPicasso(getActivity()).load(image).placeholder(R.drawable.placeholder).into(video_info_im);
        ServiceUtils.getPicasso(getActivity()).load(image).placeholder(R.drawable.placeholder).into(mSmallCover);
        // Cleared first so that taps and seeks made while the new source loads are ignored.
        isPrepared = false;
        showProgress(0);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        } else {
            // reset returns a used player to the idle state, the only state in which setDataSource
            // is accepted; the first call instead creates the player and registers the listeners
            // once.
            mMediaPlayer.reset();
        }
        try {
            // A downloaded file wins; a null or empty localPath falls back to the remote address.
            mMediaPlayer.setDataSource(TextUtils.isEmpty(child.localPath) ? child.getFileURL_http() : child.localPath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.player_error, child.Title), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // For example, 185000 ms sets the bar's maximum to 185000 and the total label to 185 s,
        // shown as 03:05.
        durationInMilliSec = mp.getDuration();
        progressBar.setMax(durationInMilliSec);
        mTimeTotal.setText(DateUtils.formatElapsedTime(durationInMilliSec / 1000));
        isPrepared = true;
        localIsPlaying = true;
        isReplayIconVisible = false;
        mp.start();
        showPlaying(true);
        startVisualizer();
        // The poller is posted after start, so its first isPlaying check passes.
        mHandler.post(mProgressRunnable);
        mCallback.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fills the bar to the end, since the last poll may have run up to 500 ms before the end.
        showProgress(durationInMilliSec);
        showPlaying(false);
        isReplayIconVisible = true;
        // The host picks what, if anything, plays next.
        mCallback.onComplete();
    }

    public void togglePlayPause() {
        // Before onPrepared a start or pause is not a valid call on the player, so the toggle is
        // ignored.
        if (mMediaPlayer == null || !isPrepared) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
            // The poller stopped itself at the pause, so it is posted again.
            mHandler.post(mProgressRunnable);
        }
        // The icons follow the player's actual state after the call.
        showPlaying(mMediaPlayer.isPlaying());
        mPlayPauseListener.onPlayPause();
    }

    public void playNext() {
        // Takes the same host onComplete path as a finished track, with
        // MainActivity.nextControllerClicked set first.
        MainActivity.nextControllerClicked = true;
        mCallback.onComplete();
    }

    public void playPrevious() {
        mCallback.onPreviousTrack();
    }

    /**
     * Feeds the host's visualizer (MainActivity.updateVisualizer) with FFT captures of this player.
     */
    private void startVisualizer() {
        try {
            // Built once per fragment view; later tracks only enable it again.
            if (mVisualizer == null) {
                // The bitmap and canvas the host draws into are sized to the screen from
                // MainActivity's statics.
                VisualizerView.w = MainActivity.screen_width;
                VisualizerView.h = MainActivity.screen_height;
                VisualizerView.bmp = Bitmap.createBitmap(VisualizerView.w, VisualizerView.h, VisualizerView.conf);
                MainActivity.cacheCanvas = new Canvas(VisualizerView.bmp);
                mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
                // Delivers FFT data only (waveform off, FFT on) at half the highest capture rate,
                // to the MainActivity the fragment is attached to; captures that arrive while
                // detached are dropped.
                mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).updateVisualizer(fft);
                        }
                    }
                }, Visualizer.getMaxCaptureRate() / 2, false, true);
            }
            // Enabled on every prepared track, including when the visualizer already exists.
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // no audio capture here (e.g. RECORD_AUDIO not granted): play without the visualizer
            mVisualizer = null;
        }
    }

    private void showPlaying(boolean playing) {
        // The full panel's button and the mini bar's button share one icon.
        int icon = playing ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_white_48dp;
        mainTrackController.setImageResource(icon);
        player_controller.setImageResource(icon);
    }

    private void showProgress(int position) {
        progressBar.setProgress(position);
        // Integer division drops the milliseconds: 61500 gives 61 s, shown as 01:01.
        mTimeCurrent.setText(DateUtils.formatElapsedTime(position / 1000));
    }

    private void showRepeat() {
        // Repeat-one is checked first, so it wins if both flags are ever true.
        mRepeat.setText(MainActivity.repeatOnceEnabled ? R.string.player_repeat_one
                : MainActivity.repeatEnabled ? R.string.player_repeat_all : R.string.player_repeat_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.small_player:
            case R.id.player_collapse:
                mCallback.onSmallPlayerTouched();
                break;
            case R.id.player_controller:
            case R.id.main_track_controller:
                togglePlayPause();
                break;
            case R.id.player_previous:
                playPrevious();
                break;
            case R.id.player_next:
                playNext();
                break;
            case R.id.player_list:
                // The playlist dialog gets the same list this player plays from.
                new VideoListFrDialog(getActivity(), videosChilds).show(getFragmentManager(), "playlist");
                break;
            case R.id.player_timer:
                new VideoListFrDialog(getActivity(), 2).show(getFragmentManager(), "timer");
                break;
            case R.id.player_repeat:
                // off -> the whole list -> this chapter -> off
                MainActivity.repeatEnabled = !MainActivity.repeatEnabled && !MainActivity.repeatOnceEnabled;
                // This line reads the repeatEnabled just written: off (false, false) becomes
                // (true, false), all becomes (false, true), and one becomes (false, false).
                MainActivity.repeatOnceEnabled = !MainActivity.repeatEnabled && !MainActivity.repeatOnceEnabled;
                showRepeat();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags seek. The poller's own setProgress calls arrive with fromUser false and are
        // not fed back into seekTo, and before preparation a drag moves only the bar.
        if (fromUser && isPrepared) {
            mMediaPlayer.seekTo(progress);
            mTimeCurrent.setText(DateUtils.formatElapsedTime(progress / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once removed, no poll can run after the views it updates are torn down.
        mHandler.removeCallbacks(mProgressRunnable);
        // Visualizer and player go with the view; nulling them lets refresh and startVisualizer
        // build new ones.
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
