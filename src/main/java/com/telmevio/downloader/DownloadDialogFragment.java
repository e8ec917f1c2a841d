/*
 * Shows a dialog listing the image, video and m3u8 playlist links passed in its arguments, and
 * lets the user save each one or open it in a viewer. Image and video rows pass their URL and a
 * file name to downloadFile, which hands them to DownloadStarter. Each m3u8 row instead runs a
 * DownloadTask that fetches the playlist, downloads every segment it names and appends them all to
 * one .mp4 file in the folder from getDownloadDir. Every download or viewer action is wrapped in a
 * Runnable and given to a PermissionHelper for storage write access, and
 * onRequestPermissionsResult passes the outcome to the most recently created helper. The three
 * m3u8 rows keep their running task and output path in numbered fields, which the stop, open,
 * share, delete and cancel buttons read.
 */
package com.telmevio.downloader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import helpers.DownloadStarter;
import helpers.PermissionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import util.FileUtils;
import util.UrlUtils;

/**
 * Holds a fixed set of rows: four for images, three for videos and three for m3u8 playlists. List
 * index i is shown in row i + 1, and each listener reads the list at that fixed index.
 */
public class DownloadDialogFragment extends DialogFragment {

    /**
     * The text in each name field becomes the saved file's base name. downloadFile appends
     * whatever UrlUtils.getExtension returns for the URL.
     */
    private EditText imageEdit1,imageEdit2,imageEdit3,imageEdit4;
    private LinearLayout imageLayout1,imageLayout2,imageLayout3,imageLayout4;
    /**
     * A preview is only swapped for the GIF icon when its URL contains ".gif"; otherwise it keeps
     * the image set by the layout.
     */
    ImageView imagePreview1,imagePreview2,imagePreview3,imagePreview4;
    ImageButton image1Button,image2Button,image3Button,image4Button;
    /**
     * The view and watch buttons open the link in an activity. The m3u8, stop, open, share and
     * delete buttons each act on the m3u8 row with the same number.
     */
    Button viewButton1,viewButton2,viewButton3,viewButton4,watchButton3,watchButton1,watchButton2,m3u8Button1,m3u8Button2,m3u8Button3,
    shareButton1,shareButton2,shareButton3,openButton1,openButton2,openButton3,deleteButton1,deleteButton2,deleteButton3,cancelButton
            ,copyButton,stopButton1,stopButton2,stopButton3;
    /**
     * The bar and text with the same number show the percentage published by that row's
     * DownloadTask.
     */
    ProgressBar progressBar1,progressBar2,progressBar3;
    TextView progressText1,progressText2,progressText3;
    private TextView copyText;

    private EditText videoEdit1,videoEdit2,videoEdit3;
    ImageButton video1Button,video2Button,video3Button;
    private LinearLayout videoLayout1,videoLayout2,videoLayout3;
    LinearLayout m3u8Layout1,m3u8Layout2,m3u8Layout3;
    /**
     * Each m3u8 row moves through three containers in order: the start buttons (btnLeaner), the
     * progress display (progressLeaner), and after a successful download the open, share and
     * delete actions (finalLeaner).
     */
    LinearLayout btnLeaner1,btnLeaner2,btnLeaner3,progressLeaner1,progressLeaner2,progressLeaner3
            ,finalLeaner1,finalLeaner2,finalLeaner3;
    /**
     * A task field stays null until its row's m3u8 download starts. The stop button sets it back
     * to null, and the cancel button cancels whichever fields are still set.
     */
    AsyncTask downloadTask1=null;
    AsyncTask downloadTask2=null;
    AsyncTask downloadTask3=null;
    /**
     * Each path is set when its row's m3u8 download starts and stays null before that. The stop,
     * open, share and delete buttons all use it.
     */
    String file1Path,file2Path,file3Path;
    /**
     * These starting lists are replaced by the argument lists in onCreateView.
     */
    private ArrayList<String> imageUrls =new ArrayList<>();
    private ArrayList<String> videoUrls =new ArrayList<>();
    private ArrayList<String> m3u8Urls =new ArrayList<>();
    SharedPreferences prefs;
    PermissionHelper permissionRequester;
    /**
     * The same code goes to every PermissionHelper, and onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    final int requestCode = 123;
    /**
     * Counts the image and video downloads not yet started. downloadFile lowers it after each
     * start and closes the dialog when it reaches zero, but only while hasM3u8 is false.
     */
    int remainingCount;
    String description;
    /**
     * When true, the dialog stays open after the image and video downloads, because the m3u8 rows
     * show their progress and results inside it.
     */
    boolean hasM3u8 = false;



    /**
     * Returns the folder that downloads are saved to. The preference holds the sentinel "DEFAULT"
     * until a folder has been stored. In that case a folder named by R.string.foldername under
     * external storage is used and saved, so every later call takes the first branch. Either way,
     * mkdir is called when the folder is missing, and mkdir creates only the last level of the
     * path.
     */
    String getDownloadDir(){
        String loc;
        // The preference is read twice, once here for the test and again in the line below for the
        // value.
        if(!prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT")
                .equals("DEFAULT")){
            loc = prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            if(!new File(loc).exists()){
                new File(loc).mkdir();
            }
        }else{
            loc = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if(!new File(loc).exists()){
                new File(loc).mkdir();
            }
            // Saving the built path means the stored preference, not the default folder, decides
            // the location from now on.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir), loc);
            editor.apply();
        }

        return loc;
    }


    /**
     * Binds every view, reads and deduplicates the link lists, shows one row per link up to each
     * kind's row count, and wires all the listeners. It returns the inflated root for the dialog
     * to show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        View rootView = inflater.inflate(R.layout.newdownloaddialog, container, false);

        imageEdit1 = rootView.findViewById(R.id.editimage1);
        imageEdit2 = rootView.findViewById(R.id.editimage2);
        imageEdit3 = rootView.findViewById(R.id.editimage3);
        imageEdit4 = rootView.findViewById(R.id.editimage4);
        image1Button = rootView.findViewById(R.id.image1);
        image2Button = rootView.findViewById(R.id.image2);
        image3Button = rootView.findViewById(R.id.image3);
        image4Button = rootView.findViewById(R.id.image4);
        imagePreview1 = rootView.findViewById(R.id.vimage1);
        imagePreview2 = rootView.findViewById(R.id.vimage2);
        imagePreview3 = rootView.findViewById(R.id.vimage3);
        imagePreview4 = rootView.findViewById(R.id.vimage4);
        viewButton1 = rootView.findViewById(R.id.view1);
        viewButton2 = rootView.findViewById(R.id.view2);
        viewButton3 = rootView.findViewById(R.id.view3);
        viewButton4 = rootView.findViewById(R.id.view4);
        imageLayout1 = rootView.findViewById(R.id.linearimage1);
        imageLayout2 = rootView.findViewById(R.id.linearimage2);
        imageLayout3 = rootView.findViewById(R.id.linearimage3);
        imageLayout4 = rootView.findViewById(R.id.linearimage4);
        videoEdit1 = rootView.findViewById(R.id.editvideo1);
        videoEdit2 = rootView.findViewById(R.id.editvideo2);
        videoEdit3 = rootView.findViewById(R.id.editvideo3);
        video1Button = rootView.findViewById(R.id.video1);
        video2Button = rootView.findViewById(R.id.video2);
        video3Button = rootView.findViewById(R.id.video3);
        watchButton1 = rootView.findViewById(R.id.watch1);
        watchButton2 = rootView.findViewById(R.id.watch2);
        watchButton3 = rootView.findViewById(R.id.watch3);
        videoLayout1 = rootView.findViewById(R.id.linearvideo1);
        videoLayout2 = rootView.findViewById(R.id.linearvideo2);
        videoLayout3 = rootView.findViewById(R.id.linearvideo3);
        m3u8Button1 = rootView.findViewById(R.id.m3u81);
        m3u8Button2 = rootView.findViewById(R.id.m3u82);
        m3u8Button3 = rootView.findViewById(R.id.m3u83);
        m3u8Layout1 = rootView.findViewById(R.id.linearm3u81);
        m3u8Layout2 = rootView.findViewById(R.id.linearm3u82);
        m3u8Layout3 = rootView.findViewById(R.id.linearm3u83);
        btnLeaner1 = rootView.findViewById(R.id.btnleanerm3u81);
        btnLeaner2 = rootView.findViewById(R.id.btnleanerm3u82);
        btnLeaner3 = rootView.findViewById(R.id.btnleanerm3u83);
        progressLeaner1 = rootView.findViewById(R.id.progressleanerm3u81);
        progressLeaner2 = rootView.findViewById(R.id.progressleanerm3u82);
        progressLeaner3 = rootView.findViewById(R.id.progressleanerm3u83);
        finalLeaner1 = rootView.findViewById(R.id.finalleanerm3u81);
        finalLeaner2 = rootView.findViewById(R.id.finalleanerm3u82);
        finalLeaner3 = rootView.findViewById(R.id.finalleanerm3u83);
        openButton1 = rootView.findViewById(R.id.openm3u81);
        openButton2 = rootView.findViewById(R.id.openm3u82);
        openButton3 = rootView.findViewById(R.id.openm3u83);
        shareButton1 = rootView.findViewById(R.id.sharem3u81);
        shareButton2 = rootView.findViewById(R.id.sharem3u82);
        shareButton3 = rootView.findViewById(R.id.sharem3u83);
        deleteButton1 = rootView.findViewById(R.id.deletem3u81);
        deleteButton2 = rootView.findViewById(R.id.deletem3u82);
        deleteButton3 = rootView.findViewById(R.id.deletem3u83);
        progressBar1 = rootView.findViewById(R.id.progressbar1);
        progressBar2 = rootView.findViewById(R.id.progressbar2);
        progressBar3 = rootView.findViewById(R.id.progressbar3);
        progressText1 = rootView.findViewById(R.id.txtprogress1);
        progressText2 = rootView.findViewById(R.id.txtprogress2);
        progressText3 = rootView.findViewById(R.id.txtprogress3);
        stopButton1 = rootView.findViewById(R.id.m3u8stop1);
        stopButton2 = rootView.findViewById(R.id.m3u8stop2);
        stopButton3 = rootView.findViewById(R.id.m3u8stop3);
        copyText = rootView.findViewById(R.id.copytext);
        copyButton = rootView.findViewById(R.id.btncopytext);
        cancelButton = rootView.findViewById(R.id.cancel);


        // All four argument keys must be present: size() and isEmpty() are called below with no
        // null checks.
        imageUrls = getArguments().getStringArrayList("imagelist");
        videoUrls = getArguments().getStringArrayList("videolist");
        m3u8Urls = getArguments().getStringArrayList("m3u8list");
        description = getArguments().getString("desc");
        // Checking the size before deduplication gives the same answer as after, because a
        // non-empty list stays non-empty when duplicates are removed.
        if(m3u8Urls.size()>0){
            hasM3u8 =true;
        }

        // Passing the list through a HashSet removes duplicate URLs, but the list then follows the
        // set's iteration order rather than the order of the arguments. The rows and listeners all
        // read the reordered list, so each row still matches its own URL.
        final Set<String> temp = new HashSet<>();
        temp.addAll(imageUrls);
        imageUrls.clear();
        imageUrls.addAll(temp);

        final Set<String> temps = new HashSet<>();
        temps.addAll(videoUrls);
        videoUrls.clear();
        videoUrls.addAll(temps);

        final Set<String> tem3u8 = new HashSet<>();
        tem3u8.addAll(m3u8Urls);
        m3u8Urls.clear();
        m3u8Urls.addAll(tem3u8);

        // Example: two images and one video give 3, so the third downloadFile call brings it to 0.
        remainingCount = imageUrls.size() + videoUrls.size();

        // Only indexes 0 to 3 match a branch; a later image gets no row. Each default name is a
        // generated name plus the index, for example the generated part followed by "2" in row 3.
        // The suffix keeps the defaults different even when the generated part is the same.
        for(int i=0; i<imageUrls.size(); i++){
            if(i==0){
                imageLayout1.setVisibility(View.VISIBLE);
                try{
                    // The test ignores case and looks anywhere in the URL, so a query string
                    // containing ".gif" also gets the icon. Any exception, such as a missing
                    // activity, only skips the icon.
                    if(imageUrls.get(i).toLowerCase().contains(".gif")) imagePreview1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                }catch (Exception e){
                    e.getStackTrace();
                }
                imageEdit1.setText(FileUtils.generateFileName()+String.valueOf(i));
            }else if(i==1){
                imageLayout2.setVisibility(View.VISIBLE);
                try{
                    if(imageUrls.get(i).toLowerCase().contains(".gif")) imagePreview2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                }catch (Exception e){
                    e.getStackTrace();
                }
                imageEdit2.setText(FileUtils.generateFileName()+String.valueOf(i));
            }else if(i==2){
                imageLayout3.setVisibility(View.VISIBLE);
                try{
                    if(imageUrls.get(i).toLowerCase().contains(".gif")) imagePreview3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                }catch (Exception e){
                    e.getStackTrace();
                }
                imageEdit3.setText(FileUtils.generateFileName()+String.valueOf(i));
            }else if(i==3){
                imageLayout4.setVisibility(View.VISIBLE);
                try{
                    if(imageUrls.get(i).toLowerCase().contains(".gif"))imagePreview4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));
                }catch (Exception e){
                    e.getStackTrace();
                }
                imageEdit4.setText(FileUtils.generateFileName()+String.valueOf(i));
            }


        }

        // Same scheme as the images, with three rows, so indexes past 2 are ignored.
        for(int i=0; i<videoUrls.size(); i++){
            if(i==0){
                videoLayout1.setVisibility(View.VISIBLE);
                videoEdit1.setText(FileUtils.generateFileName()+String.valueOf(i));
            }else if(i==1){
                videoLayout2.setVisibility(View.VISIBLE);
                videoEdit2.setText(FileUtils.generateFileName()+String.valueOf(i));
            }else if(i==2){
                videoLayout3.setVisibility(View.VISIBLE);
                videoEdit3.setText(FileUtils.generateFileName()+String.valueOf(i));
            }
        }

        // An m3u8 row has no name field. Its output name is generated when its download starts.
        for(int i=0; i<m3u8Urls.size(); i++){
            if(i==0){
                m3u8Layout1.setVisibility(View.VISIBLE);
            }else if(i==1){
                m3u8Layout2.setVisibility(View.VISIBLE);
            }else if(i==2){
                m3u8Layout3.setVisibility(View.VISIBLE);
            }
        }

        // The description row and its copy button stay hidden when the text is empty.
        if(!description.isEmpty()) {
            copyText.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            copyText.setText(description);
        }

        // The download is wrapped in a Runnable and passed to the helper, so it runs only through
        // the helper's permission flow. Each click replaces permissionRequester, so a permission
        // result goes to the helper from the latest click.
        image1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Index 0 belongs to row 1, which is only shown when the list has at least
                        // one entry.
                        downloadFile(imageUrls.get(0), imageEdit1, imageLayout1);
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);


            }
        });

        image2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(imageUrls.get(1), imageEdit2, imageLayout2);
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);

            }
        });

        image3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(imageUrls.get(2), imageEdit3, imageLayout3);
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);

            }
        });

        image4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(imageUrls.get(3), imageEdit4, imageLayout4);
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);


            }
        });

        // Opens the imageview activity with the URL in the "src" extra. Any exception, for example
        // when the fragment has no activity, is dropped and nothing opens.
        viewButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(getActivity(), imageview.class);
                            intent.putExtra("src", imageUrls.get(0));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);

            }
        });

        viewButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(getActivity(), imageview.class);
                            intent.putExtra("src", imageUrls.get(1));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);

            }
        });

        viewButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(getActivity(), imageview.class);
                            intent.putExtra("src", imageUrls.get(2));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);

            }
        });

        viewButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(getActivity(), imageview.class);
                            intent.putExtra("src", imageUrls.get(3));
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);

            }
        });

        // Video rows work like image rows, with index 0 to 2 mapped to rows 1 to 3.
        video1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(videoUrls.get(0), videoEdit1, videoLayout1);
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);


            }
        });
        video2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(videoUrls.get(1), videoEdit2, videoLayout2);
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);
            }
        });
        video3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(videoUrls.get(2), videoEdit3, videoLayout3);
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);
            }
        });

        // Opens the videoPlayer activity with the URL in the "vid" extra. The same permission step
        // is used as for downloads.
        watchButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Runnable runnable = new Runnable() {
                   @Override
                   public void run() {
                       Intent intent = new Intent(getActivity(), videoPlayer.class);
                       intent.putExtra("vid", videoUrls.get(0));
                       getActivity().startActivity(intent);
                   }
               };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);
            }
        });
        watchButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), videoPlayer.class);
                        intent.putExtra("vid", videoUrls.get(1));
                        getActivity().startActivity(intent);
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);
            }
        });
        watchButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Runnable runnable = new Runnable() {
                   @Override
                   public void run() {
                       Intent intent = new Intent(getActivity(), videoPlayer.class);
                       intent.putExtra("vid", videoUrls.get(2));
                       getActivity().startActivity(intent);
                   }
               };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);
            }
        });

        // Starts the first playlist download after permission is handled. It swaps the start
        // buttons for the progress display, picks a new output path and resets the bar. It then
        // runs a DownloadTask with the arguments URL, "get" and an empty string: doInBackground
        // uses the first as the playlist address and the second, upper-cased, as the request
        // method.
        m3u8Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        btnLeaner1.setVisibility(View.GONE);
                        progressLeaner1.setVisibility(View.VISIBLE);
                        // A new generated name is built on each start. The task opens this file in
                        // append mode, so an existing file with that name would be extended rather
                        // than replaced.
                        file1Path  = getDownloadDir() + File.separator + FileUtils.generateFileName()+".mp4";
                        progressBar1.setMax(100);
                        progressBar1.setProgress(0);
                        // AsyncTask.execute runs tasks one at a time on its serial executor, so a
                        // second row's download waits until the first one ends.
                        downloadTask1 = new DownloadTask(progressLeaner1, finalLeaner1,
                                file1Path, progressBar1, progressText1).execute(m3u8Urls.get(0), "get","");
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);
            }
        });

        m3u8Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        btnLeaner2.setVisibility(View.GONE);
                        progressLeaner2.setVisibility(View.VISIBLE);
                        file2Path  = getDownloadDir() + File.separator + FileUtils.generateFileName()+".mp4";
                        progressBar2.setMax(100);
                        progressBar2.setProgress(0);
                        downloadTask2 = new DownloadTask(progressLeaner2, finalLeaner2,
                                file2Path, progressBar2, progressText2).execute(m3u8Urls.get(1), "get","");
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);
            }
        });

        m3u8Button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        btnLeaner3.setVisibility(View.GONE);
                        progressLeaner3.setVisibility(View.VISIBLE);
                        file3Path  = getDownloadDir() + File.separator + FileUtils.generateFileName()+".mp4";
                        progressBar3.setMax(100);
                        progressBar3.setProgress(0);
                        downloadTask3 = new DownloadTask(progressLeaner3, finalLeaner3,
                                file3Path, progressBar3, progressText3).execute(m3u8Urls.get(2), "get","");
                    }
                };

                permissionRequester = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, requestCode);
                permissionRequester.requestPermissions(DownloadDialogFragment.this);

            }
        });

        // Cancelling with true interrupts the worker thread. The field is cleared, the whole row
        // is hidden and the partly written file is removed, so nothing of that download is left in
        // the dialog or on disk.
        stopButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when this row's download has not been started.
                if(downloadTask1!=null){
                    downloadTask1.cancel(true);
                    downloadTask1 = null;
                    m3u8Layout1.setVisibility(View.GONE);
                    File f1 = new File(file1Path);
                    if(f1.exists()) f1.delete();
                }
            }
        });

        stopButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadTask2!=null){
                    downloadTask2.cancel(true);
                    downloadTask2 = null;
                    m3u8Layout2.setVisibility(View.GONE);
                    File f2 = new File(file2Path);
                    if(f2.exists()) f2.delete();
                }
            }
        });

        stopButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadTask3!=null){
                    downloadTask3.cancel(true);
                    downloadTask3 = null;
                    m3u8Layout3.setVisibility(View.GONE);
                    File f3 = new File(file3Path);
                    if(f3.exists()) f3.delete();
                }
            }
        });

        // The open, share and delete buttons live in finalLeaner, which only becomes visible after
        // onPostExecute gets "done", so by then the path points at the finished file.
        openButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FileUtils.openFile(file1Path, getActivity());

            }
        });

        openButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(file2Path, getActivity());
            }
        });

        openButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(file3Path, getActivity());
            }
        });

        shareButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FileUtils.shareFile(file1Path, getActivity());
            }
        });

        shareButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.shareFile(file2Path, getActivity());
            }
        });

        shareButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.shareFile(file3Path, getActivity());
            }
        });


        // Acts only if the file is still there. The row is hidden whatever delete returns, but the
        // toast shows only when the delete succeeded and the fragment is still attached.
        deleteButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File f1 = new File(file1Path);
                if(f1.exists()) {
                    boolean del = f1.delete();
                    m3u8Layout1.setVisibility(View.GONE);
                    if(isAdded() && del) Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();

                }

            }
        });
        deleteButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f2 = new File(file2Path);
                if(f2.exists()){
                    boolean del = f2.delete();
                    m3u8Layout2.setVisibility(View.GONE);
                    if(isAdded() && del) Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                }

            }
        });
        deleteButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f3 = new File(file3Path);
                if(f3.exists()){
                    boolean del = f3.delete();
                    m3u8Layout3.setVisibility(View.GONE);
                    if(isAdded() && del) Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // prefs is set here, before any listener can run, so getDownloadDir and downloadFile
        // always find it assigned.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);


        // Copies the shown description, not the original argument, though both hold the same text.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.copyToClipboard(getActivity(), copyText.getText().toString());
                if (isAdded()) Toast.makeText(getActivity(), "Text Copied!", Toast.LENGTH_LONG).show();

            }
        });

        // Cancels the m3u8 tasks that are still set and closes the dialog. Partial files are left
        // on disk, unlike with the stop buttons. Downloads already handed to DownloadStarter are
        // not touched.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(downloadTask1!=null) downloadTask1.cancel(true);
                if(downloadTask2!=null) downloadTask2.cancel(true);
                if(downloadTask3!=null) downloadTask3.cancel(true);
                getDialog().dismiss();
            }
        });




        return rootView;
    }

    /**
     * Only answers requests made with this fragment's code. The first entry in grantResults
     * decides the outcome, and an empty array counts as denied. The helper is told the result 500
     * ms later through a Handler on the calling thread's looper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == this.requestCode) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionRequester.onPermissionGranted(getActivity());
                    }
                }, 500);

            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionRequester.onPermissionDenied(getActivity());
                    }
                }, 500);

            }

        }

    }




    /**
     * Saves one image or video. It hides the keyboard, builds the target path, starts the download
     * through DownloadStarter and records the returned ID. It then hides the row and lowers
     * remainingCount. If any step throws, it tries once more with a generated name in place of the
     * typed one; if that also throws, the row stays visible so the user can try again.
     */
    void downloadFile(String url, EditText nameField, LinearLayout layout){


            // The keyboard may still be open from editing the name field, so it is closed before
            // the download starts.
            View view = getActivity().getCurrentFocus();

            if( view != null){
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        try{
            String filename;
            // Example: a name field holding "clip" gives the download folder, a separator, "clip",
            // and then the extension UrlUtils returns for the URL. An empty field uses a generated
            // name instead.
            if(!nameField.getText().toString().isEmpty()){
                filename =  getDownloadDir() + File.separator + nameField.getText().toString() + UrlUtils.getExtension(url);
            }else{
                filename =  getDownloadDir() + File.separator + FileUtils.generateFileName() + UrlUtils.getExtension(url);
            }

            // System download notifications are on unless the user turned off this preference.
            final boolean showNotification = prefs.getBoolean(getResources()
                    .getString(R.string.pref_notificationdownloader), true);

            // The ID that DownloadStarter returns is added to the shared MainActivity.downloadIds
            // collection.
            MainActivity.downloadIds.add(DownloadStarter.startDownload(getActivity(), url,
                    filename,showNotification));

            if (isAdded())
                Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();

            // Hiding the row keeps the same link from being started twice from this dialog.
            layout.setVisibility(View.GONE);

            // Example: with no m3u8 links, one image and two videos, the count goes 3, 2, 1, 0 and
            // the dialog closes on the third download.
            if(!hasM3u8){
                remainingCount --;
                if(remainingCount == 0) getDialog().dismiss();
            }


        }catch (Exception e){

            // Retry once with a generated file name
            try {
                // Same steps as the first attempt, except that the path always uses a generated
                // name.
                final String filenames = getDownloadDir() + File.separator +
                        FileUtils.generateFileName() + UrlUtils.getExtension(url);
                final boolean showNotification = prefs.getBoolean(getResources()
                        .getString(R.string.pref_notificationdownloader), true);


                MainActivity.downloadIds.add(DownloadStarter.startDownload(getActivity(), url,
                        filenames, showNotification));

                if (isAdded())
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();

                layout.setVisibility(View.GONE);

                if(!hasM3u8){
                    remainingCount --;
                    if(remainingCount == 0) getDialog().dismiss();
                }

            }catch (Exception x){
                // Only the failure toast is shown, guarded by isAdded so it is skipped once the
                // fragment is detached.
                if(isAdded()) Toast.makeText(getActivity(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
            }

        }
    }



    /**
     * Stretches the dialog to the full screen width while letting its height follow the content.
     * This is done after super.onStart, once the dialog has been shown. Any exception from the
     * window is dropped, and the default size is kept.
     */
    @Override
    public void onStart() {

        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            try {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

    /**
     * Removes the title bar, which requestFeature must do before the dialog's content is set, and
     * stops a touch outside the dialog from closing it. A failed requestFeature is dropped and
     * leaves the title in place.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try{
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }catch (Exception e){
            e.getMessage();
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * Downloads one m3u8 playlist into one file on a worker thread. It is a non-static inner class
     * so its callbacks can use the fragment's getActivity and isAdded. It publishes progress as a
     * percentage string and returns "done" or an empty string, which onPostExecute turns into the
     * row's final state.
     */
    private class DownloadTask extends AsyncTask<String, String, String> {

        LinearLayout progressContainer,finalLayout;
        String filePath;
        ProgressBar progressBar;
        TextView progressText;

        /**
         * Gets the views of one row and the file path chosen when that row's download started.
         */
        DownloadTask(LinearLayout progressContainer,LinearLayout finalLayout,
                     String filePath, ProgressBar progressBar, TextView progressText) {
            this.progressContainer = progressContainer;
            this.finalLayout = finalLayout;
            this.filePath = filePath;
            this.progressBar = progressBar;
            this.progressText = progressText;
        }

        /**
         * Takes the playlist URL and request method. It returns "" if fetching the playlist fails,
         * if no segment URLs are found, or if a segment fails with an IOException.
         */
        @Override
        protected String doInBackground(String... strings) {

            // Applies a permit-all StrictMode policy to this worker thread before any network or
            // disk access.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            URL url;
            HttpURLConnection connection = null;
            StringBuilder response = new StringBuilder("");
            // Fetch the playlist text, following a single redirect
            try {
                url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                // "get" from the m3u8 listener becomes "GET".
                connection.setRequestMethod(strings[1].toUpperCase());
                // The connect and read timeouts are 15 seconds each; a timeout throws an
                // IOException and the task returns "".
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                connection.setUseCaches(false);

                // getResponseCode sends the request. Only 301, 302 and 303 get one manual follow
                // to the Location header; any other status keeps the first connection and is read
                // below.
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    if (responseCode == 302 || responseCode == 301 || responseCode == 303) {
                        String location = connection.getHeaderField("Location");
                        connection.disconnect();
                        connection = (HttpURLConnection) new URL(location).openConnection();
                        // The redirected request is always a GET, whatever method the first
                        // request used.
                        connection.setRequestMethod("get".toUpperCase());
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setRequestProperty("User-Agent",
                                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                        connection.setUseCaches(false);
                    }
                }

                try {
                    // Reading the body of an error status makes getInputStream throw, which ends
                    // up in the catch and returns "". Lines are joined again with "\n" so the text
                    // keeps its line structure for extractUrls.
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String s;
                    while ((s = br.readLine()) != null) {
                        response.append(s).append("\n");
                    }
                    br.close();
                } catch (Exception e) {
                    return "";
                } finally {
                    // The connection is closed whether the read succeeded or failed.
                    connection.disconnect();
                }
            } catch (IOException error) {

                return "";
            }

            // The URLs that UrlUtils.extractUrls finds in the playlist text are taken as the
            // segments, in the order returned.
            ArrayList<String> segments = UrlUtils.extractUrls(response.toString());

            // A playlist with no segment URLs gives "", which onPostExecute reports as a failed
            // download.
            if(segments.size()>0){

                try{
                    InputStream input = null;

                    // Download each segment and append it to the output file
                    for (int x = 0; x < segments.size(); x++) {
                        // Checked before each segment, so after a cancel no new segment is
                        // fetched.
                        if (isCancelled()) break;

                        try {
                            // Progress is published before the segment is fetched and rounded down
                            // by the int cast. Example: three segments show 33, 66 and then 100 as
                            // the last segment starts.
                            publishProgress(String.valueOf((int)((double)(x+1)/(double)segments.size()*(double) 100)));

                            // A relative segment is read relative to the playlist URL, so both
                            // "/v/seg1.ts" and a bare "seg1.ts" resolve as a player would.
                            if (!segments.get(x).startsWith("http")) {
                                try {
                                    segments.set(x, UrlUtils.resolve(strings[0], segments.get(x)));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }

                            // openStream uses a plain connection without the User-Agent header or
                            // timeouts set on the playlist request.
                            URL segmentUrl = new URL(segments.get(x));
                            input = new BufferedInputStream(segmentUrl.openStream());
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            // The whole segment is gathered in memory first, so the file only ever
                            // receives complete segments.
                            byte[] data = new byte[1024];

                            int count;

                            // If cancelled mid-segment, the loop stops and the bytes read so far
                            // are dropped: the stop button has deleted the file.
                            try {
                                while (-1 != (count = input.read(data))) {
                                    if (isCancelled()) break;
                                    output.write(data, 0, count);
                                }
                            } finally {
                                input.close();
                            }

                            output.close();
                            // Checked again after the read loop, so a cancel during the read drops
                            // the segment instead of appending its partial bytes.
                            if (isCancelled()) break;
                            byte[] segmentBytes = output.toByteArray();
                            // The second argument true opens the file in append mode, so each
                            // segment is added after the previous ones. For a plain absolute path
                            // like the one the m3u8 listener builds, the parsed URI's path is the
                            // same string.
                            try (FileOutputStream fileout = new FileOutputStream(new File(Uri.parse(filePath).getPath()), true)) {
                                fileout.write(segmentBytes);
                            }

                        } catch (IOException e) {
                            // A segment that can't be had leaves a broken video: the download failed.
                            e.printStackTrace();
                            return "";
                        }
                    }

                }

                catch (Exception e){
                    // Any other exception thrown in the loop lands here, and execution continues
                    // to the final return.
                    e.getStackTrace();
                }

            } else{
                return "";
            }

            // "done" is returned once every segment is written. AsyncTask calls onCancelled
            // instead of onPostExecute for a cancelled task, so a stopped download shows neither
            // toast.
            return "done";

        }

        /**
         * Runs on the main thread with the result of doInBackground. "done" hides the progress
         * display, shows the open, share and delete actions and passes the file to
         * FileUtils.scanFile. Any other value only shows the failure toast. isAdded keeps the
         * toasts from being shown once the fragment has been detached.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result.equals("done")){
                progressContainer.setVisibility(View.GONE);
                finalLayout.setVisibility(View.VISIBLE);
                FileUtils.scanFile(new File(filePath), getActivity());

                if(isAdded())Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();

            }else{

                if(isAdded())Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();

            }
        }

        /**
         * Turns the published percentage string into the bar's value, which fits the 0 to 100
         * range set by the m3u8 listener, and repeats it in the label.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(Integer.valueOf(values[0]));
            progressText.setText("Downloading ... " + values[0] + "%");
        }

    }

}
