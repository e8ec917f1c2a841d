/*
 * Plays the video whose link comes in the "vid" extra in a VideoView. Playback starts as soon as
 * the screen is created, and the play and pause buttons call start and pause on that same view.
 */
package com.telmevio.downloader;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.beetechnica.twitter.facebook.posts.downloader.R;

// Plays the video at the "vid" link, with play and pause buttons.
public class videoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        // Declared final so that both click listeners below can capture the same view.
        final VideoView video = findViewById(R.id.video);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("vid")));
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.start();
            }
        });
        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.pause();
            }
        });
        // Playback starts without a tap on play; the play button matters only after pause.
        video.start();
    }
}
