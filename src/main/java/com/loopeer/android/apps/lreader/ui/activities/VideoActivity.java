/*
 * Full-screen video screen: it picks how to open the intent's address, attaches a MediaController,
 * starts playback and finishes itself when the video ends.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;

/**
 * Plays the address in "l.apiUrl" full screen; with "isvddl" it is a downloaded file's path.
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        String url = getIntent().getStringExtra(NavUtil.Key.API_URL);
        // A downloaded file is a filesystem path for setVideoPath; otherwise the string is parsed
        // as a URI, such as an http address.
        if (getIntent().getBooleanExtra(NavUtil.Key.IS_VIDEO_DOWNLOAD, false)) {
            videoView.setVideoPath(url);
        } else {
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        // VideoView accepts start before the source is prepared and begins playing once it is.
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }
}
