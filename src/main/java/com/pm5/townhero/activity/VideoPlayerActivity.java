/*
 * Plays one video from the URL in the "url" extra in a VideoView with a MediaController attached,
 * and starts playback as soon as the media is prepared.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.Logger;

public class VideoPlayerActivity extends BaseActivity {

    private Uri videoUri;
    private String tag = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Intent intent = getIntent();
        String mUrl = intent.getStringExtra("url");
        Logger.logInfo(tag, 0, "Url 1 : " + mUrl);


        videoUri = Uri.parse(mUrl);
        final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController vidControl = new MediaController(this);
        // Anchoring the controller to the video view places its playback controls over the video.
        vidControl.setAnchorView(videoView);
        videoView.setMediaController(vidControl);

        // start is called from onPrepared, so playback begins only once the source is ready; the
        // setVideoURI call below starts that preparation.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                videoView.start();
            }
        });

        videoView.setVideoURI(videoUri);
    }
}
