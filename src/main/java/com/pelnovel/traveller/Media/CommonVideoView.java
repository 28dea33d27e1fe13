/*
 * Shows a looping video with a cover image on top, and hides the cover once the video is prepared.
 */
package com.pelnovel.traveller.Media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnovel.traveller.util.ImageLoaderHelper;

/**
 * Plays a trip video in a MyVideoView, with its cover photo shown until the video is ready.
 */
public class CommonVideoView extends FrameLayout {

    MyVideoView videoView;
    ImageView coverView;

    public CommonVideoView(Context context) {
        this(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new MyVideoView(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so the cover is drawn above the video until it is hidden.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the cover, then plays videoUrl over and over.
     */
    public void start(String videoUrl, String coverUrl) {
        coverView.setVisibility(VISIBLE);
        ImageLoaderHelper.displayImage(coverUrl, coverView);
        // Set before setVideoURI, so the listener is already in place when preparation completes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the prepared player. Hiding the cover here reveals the video
                // only when playback can begin.
                mp.setLooping(true);
                coverView.setVisibility(GONE);
            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }
}
