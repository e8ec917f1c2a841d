package com.telmevio.downloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import java.util.ArrayList;

// Launcher screen: hosts TwitterMediaFragment, handing it a link shared to the app.
public class MainActivity extends AppCompatActivity {

    // Ids of the downloads handed to the system DownloadManager.
    public static ArrayList<Long> downloadIds = new ArrayList<>();
    // Counts the results faceapi has shown, up to 10.
    public static int adInterval = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            TwitterMediaFragment fragment = new TwitterMediaFragment();
            Bundle arguments = new Bundle();
            arguments.putString("sharedurl", getIntent().getStringExtra("sharedurl"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
