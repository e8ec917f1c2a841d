/*
 * Turns a pasted, typed or shared tweet link into image, MP4 and playlist links and opens
 * DownloadDialogFragment with them. startLoad clears the shared result fields and starts a chain
 * of AsyncTasks. ResultLookupTask asks TweetMediaFetcher first, and when it finds no video,
 * TweetPageTask scrapes the tweet page. That can lead on to ConfigFetchTask, VideoPageTask,
 * RedirectFetchTask, M3u8FetchTask or parseVineJson. Apart from ResultLookupTask, whose background
 * part fills the lists itself, each task's background part only downloads text, and its
 * onPostExecute on the main thread parses that text into the shared fields and either starts the
 * next task or shows the results. If the activity is stopped when a step finishes, resultPending
 * is set instead, and onResume shows the results later.
 */
package com.telmevio.downloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import util.FileUtils;
import util.ListUtils;
import util.UrlUtils;
import ads.AdConfig;
import ads.AdLoader;

// Tweet screen: resolves a tweet URL to media via TweetMediaFetcher
// or by scraping the tweet page, then hands images/videos/m3u8 links to DownloadDialogFragment.
public class tweetapi extends AppCompatActivity {
    EditText urlEditor;
    Button pasteButton, showButton;
    TextView exampleView;
    /**
     * Created non-cancelable in setupViews before any load can start; startLoad's URL check and
     * showResults dismiss it, and several tasks change its message only while the activity is
     * visible.
     */
    ProgressDialog progressDialog;
    /**
     * vmapUrl and fallbackUrl are cleared by startLoad, so no value from an earlier tweet stays set.
     */
    String baseUrl, vmapUrl = "";
    // Bumped before each result display unless it already equals 5
    static int retryCount = 5;
    /**
     * currentUrl holds the link of the step now running. pageBody holds the raw body of the last
     * finished download; each task's onPostExecute overwrites it and parseVineJson reads it.
     * inputUrl is the cleaned tweet link, which startLoad narrows to its first http(s) URL.
     */
    private String currentUrl = "", description = "", thumbnailUrl = "", pageBody = "", inputUrl = "";
    /**
     * Set only from a config video_url that lacks .mp4; VideoPageTask then treats it as a playlist
     * link, but only when the download page has no mp4 links and no vmapUrl is set.
     */
    String fallbackUrl;
    /**
     * isStarted follows onStart and onStop; resultPending marks a finished lookup whose display
     * waits for onResume because the activity was stopped when the lookup ended.
     */
    boolean isStarted = false, resultPending = false;
    /**
     * Result lists shared by all tasks. showResults swaps each for a new filtered list, and
     * TweetPageTask and VideoPageTask assign fresh match lists to imageUrls and videoUrls instead
     * of adding to them.
     */
    ArrayList<String> videoUrls = new ArrayList<>(), imageUrls = new ArrayList<>(), m3u8Urls = new ArrayList<>();
    /**
     * Holds the bundles from the last TweetMediaFetcher call; only ResultLookupTask reads it, to
     * copy their links and title into the shared fields.
     */
    ArrayList<LinkBundle> linkBundles = new ArrayList<>();
    /**
     * Scratch holder: RedirectFetchTask stores the playlist link here, and parseVineJson stores
     * the Vine video link here before copying it into videoUrls.
     */
    String videoUrl = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.beetechnica.twitter.facebook.posts.downloader.R.layout.tweetapi);
        // setupViews must run first because it binds the views and creates progressDialog, and a
        // shared link in the intent already starts a load inside it, before the listeners are
        // attached.
        setupViews();
        setupListeners();
        setupPlaceholder();
    }

    private void setupListeners() {
        // The keyboard action starts a load at once with no 2000 ms guard; an empty field is
        // ignored, and returning false leaves the action unconsumed for the editor's default
        // handling.
        this.urlEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (textView.getText().toString().isEmpty()) {
                    return false;
                }
                tweetapi.this.inputUrl = UrlUtils.cleanUrl(textView.getText().toString());
                tweetapi.this.progressDialog.setMessage("Loading...");
                tweetapi.this.progressDialog.show();
                tweetapi.this.startLoad();
                return false;
            }
        });
        this.pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks within 2000 ms of the last accepted one are dropped. lastClickTime is
                // shared with showButton, so a paste accepted at 10000 ms also blocks a show click
                // at 11500 ms, while one at 12000 ms passes.
                if (SystemClock.elapsedRealtime() - tweetapi.this.lastClickTime < 2000) {
                    return;
                }
                tweetapi.this.lastClickTime = SystemClock.elapsedRealtime();
                // The cleaned clipboard text is written to the field first and then read back, so
                // inputUrl matches exactly what the field shows.
                tweetapi.this.urlEditor.setText(UrlUtils.cleanUrl(FileUtils.getClipboardText(tweetapi.this)));
                tweetapi.this.inputUrl = tweetapi.this.urlEditor.getText().toString();
                tweetapi.this.progressDialog.setMessage("Loading...");
                tweetapi.this.progressDialog.show();
                tweetapi.this.startLoad();
            }
        });
        this.showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - tweetapi.this.lastClickTime < 2000) {
                    return;
                }
                tweetapi.this.lastClickTime = SystemClock.elapsedRealtime();
                // Same guard as pasteButton; here the link is whatever is typed in the field,
                // cleaned by UrlUtils.cleanUrl before the load starts.
                tweetapi.this.inputUrl = UrlUtils.cleanUrl(tweetapi.this.urlEditor.getText().toString());
                tweetapi.this.progressDialog.setMessage("Loading...");
                tweetapi.this.progressDialog.show();
                tweetapi.this.startLoad();
            }
        });
    }

    private void setupPlaceholder() {

    }

    private void setupViews() {
        // The action bar gets up navigation, the screen title and the tweet color; all of this is
        // skipped when the theme provides no support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(com.beetechnica.twitter.facebook.posts.downloader.R.string.mn_tweetapi));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, com.beetechnica.twitter.facebook.posts.downloader.R.color.tweet)));
        }
        // The ads string resource picks the ad mode: "1" loads one of the AdLoader ads, "3" loads
        // a com.facebook.ads banner, and any other value shows no ad.
        if (getResources().getString(com.beetechnica.twitter.facebook.posts.downloader.R.string.ads).toLowerCase().equals("1")) {
            try {
                // nextInt(2) gives 0 or 1 with even odds, so about half the visits go straight to
                // the standard AdLoader ad without checking the screen width.
                switch (new Random().nextInt(2)) {
                    case 0:
                        AdLoader.loadAd(this, (LinearLayout) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int width = displayMetrics.widthPixels;
                        // The native ad is used only when the admobNative resource is "on" and the
                        // width from FileUtils.pixelsToDp, less 70, is at least 280. If that gives
                        // 411, then 341 passes and a 280x150 native ad loads; 320 gives 250 and
                        // falls back to the standard ad.
                        if (!getResources().getString(com.beetechnica.twitter.facebook.posts.downloader.R.string.admobNative).toLowerCase().equals("on"))
                            AdLoader.loadAd(this, (LinearLayout) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.unitads));
                        else if (FileUtils.pixelsToDp(width, this) - 70.0f >= 280.0f)
                            AdLoader.loadNativeAd(this, (LinearLayout) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.unitads), new com.google.android.gms.ads.AdSize(280, 150));
                        else
                            AdLoader.loadAd(this, (LinearLayout) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.unitads));
                        break;
                }
            } catch (Exception e) {
                // Any failure in the chosen ad path falls back once to the standard ad; a second
                // failure is ignored, so the screen still opens without an ad.
                try {
                    AdLoader.loadAd(this, (LinearLayout) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.unitads));
                } catch (Exception e2) {
                    e2.getStackTrace();
                }
            }
        } else if (!getResources().getString(com.beetechnica.twitter.facebook.posts.downloader.R.string.ads).toLowerCase().equals("2") && getResources().getString(com.beetechnica.twitter.facebook.posts.downloader.R.string.ads).toLowerCase().equals("3")) {
            try {
                // A 320x50 banner using AdConfig.placementId is added to the same unitads
                // container the other ad modes fill.
                AdView adView = new AdView(this, AdConfig.placementId, AdSize.BANNER_320_50);
                ((LinearLayout) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.unitads)).addView(adView);
                adView.loadAd();
            } catch (Exception e3) {
                e3.getStackTrace();
            }
        }

        exampleView = (TextView) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.example);
        // FROM_HTML_MODE_LEGACY needs API 24 (N); older releases use the one-argument fromHtml,
        // and both render the bold Example label the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exampleView.setText(Html.fromHtml("<b><font>Example:</font></b> https://twitter.com/XXX/status/XXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            exampleView.setText(Html.fromHtml("<b><font>Example:</font></b> https://twitter.com/XXX/status/XXXXXXX"));
        }
        urlEditor = (EditText) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.webeditor);
        pasteButton = (Button) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.paste);
        showButton = (Button) findViewById(com.beetechnica.twitter.facebook.posts.downloader.R.id.btnshow);
        // Created before the shared-link check below, since startLoad and showResults both use it
        // during a load.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        try {
            // A link shared into the app starts loading at once. Removing the extra afterwards
            // keeps onResume, which checks the same extra right after onCreate, from loading it a
            // second time.
            if (getIntent().hasExtra("sharedurl")) {
                urlEditor.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
                inputUrl = urlEditor.getText().toString();
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                startLoad();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e4) {
            e4.getStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.beetechnica.twitter.facebook.posts.downloader.R.menu.twitter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The up button first hides the soft keyboard if a view has focus, then closes the screen.
        if (itemId == android.R.id.home) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null)
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            finish();
            return true;
        } else if (itemId != com.beetechnica.twitter.facebook.posts.downloader.R.id.go) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // The go menu item opens the com.twitter.android package through FileUtils.openApp and
            // consumes the event.
            FileUtils.openApp("com.twitter.android", getApplicationContext());
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Repeats the onCreate check for the sharedurl extra. Since each handler removes the
            // extra after starting the load, a given link is loaded once.
            if (getIntent().hasExtra("sharedurl")) {
                this.urlEditor.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
                this.inputUrl = this.urlEditor.getText().toString();
                this.progressDialog.setMessage("Loading...");
                this.progressDialog.show();
                startLoad();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception exc) {
            exc.getStackTrace();
        }
        // A result that finished while the activity was stopped is shown here, once; resultPending
        // is cleared first so a later resume doesn't open the dialog again.
        if (isStarted && resultPending) {
            resultPending = false;
            showResults();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isStarted stays true from onStart to onStop; tasks finishing outside that window set
        // resultPending instead of showing the dialog.
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    void showResults() {
        // The thumbnail joins the images unless it is already there; when it is still "", it is
        // added here and then removed by the next line.
        if (!imageUrls.contains(thumbnailUrl))
            imageUrls.add(thumbnailUrl);
        // Nulls and empty strings are removed from all three lists before filtering, so the
        // toLowerCase calls below never see null.
        imageUrls.removeAll(Arrays.asList(new String[]{null, ""}));
        videoUrls.removeAll(Arrays.asList(new String[]{null, ""}));
        m3u8Urls.removeAll(Arrays.asList(new String[]{null, ""}));
        ArrayList<String> filteredImages = new ArrayList<>();
        Toast makeText;
        // Only entries starting with http, in any letter case, are kept. Images also pass through
        // FileUtils.normalizeUrl, while videos and streams are kept as they are. The filtered
        // copies then replace the shared lists.
        if (imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                if (imageUrls.get(i).toLowerCase().startsWith("http"))
                    filteredImages.add(FileUtils.normalizeUrl(imageUrls.get(i)));
            }
        }
        imageUrls = filteredImages;
        ArrayList<String> filteredVideos = new ArrayList<>();
        for (int i = 0; i < videoUrls.size(); i++) {
            if (videoUrls.get(i).toLowerCase().startsWith("http"))
                filteredVideos.add(videoUrls.get(i));
        }
        videoUrls = filteredVideos;
        ArrayList<String> filteredStreams = new ArrayList<>();
        for (int i = 0; i < m3u8Urls.size(); i++) {
            if (m3u8Urls.get(i).toLowerCase().startsWith("http"))
                filteredStreams.add(m3u8Urls.get(i));
        }
        m3u8Urls = filteredStreams;
        // The progress dialog is closed before either outcome, so it is gone by the time the toast
        // or the fragment appears.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // With all three lists empty, the user gets the no-result toast instead of the download
        // dialog.
        if (videoUrls.size() <= 0 && imageUrls.size() <= 0 && m3u8Urls.size() <= 0) {
            makeText = Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG);
        } else {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
            Bundle bundle = new Bundle();
            // trimJpgSuffixes edits imageUrls in place and returns it, so the shared list itself
            // holds the trimmed links afterwards.
            bundle.putStringArrayList("imagelist", trimJpgSuffixes(imageUrls));
            bundle.putStringArrayList("videolist", videoUrls);
            bundle.putStringArrayList("m3u8list", m3u8Urls);
            // The description is cut to its first 200 characters, and the shortened text also
            // stays in the description field, not only in the bundle.
            if (description.length() > 200) {
                description = description.substring(0, 200);
            }
            bundle.putString("desc", description);
            downloadDialogFragment.setArguments(bundle);
            // If show throws, pending fragment transactions are run and show is tried once more;
            // only if that also throws does the error toast follow. A successful show returns
            // before makeText.show is reached.
            try {
                downloadDialogFragment.show(supportFragmentManager, "fragment_info");
                return;
            } catch (Exception e) {
                try {
                    supportFragmentManager.executePendingTransactions();
                    downloadDialogFragment.show(supportFragmentManager, "fragment_info");
                    return;
                } catch (Exception e2) {
                    makeText = Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG);
                }
            }
        }
        // Reached only in the no-result case and the double-failure case, and each of them has
        // assigned makeText.
        makeText.show();
    }

    private ArrayList<String> trimJpgSuffixes(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).contains("jpg:"))
                list.set(i, list.get(i).split("jpg:")[0] + "jpg");
        }
        return list;
    }

    /**
     * Asks TweetPageTask for the tweet page by GET with an empty body; ResultLookupTask calls this
     * whenever it found no video.
     */
    void fetchTweetPage() {
        new TweetPageTask().execute(new String[]{inputUrl, "get", ""});
    }

    /**
     * Clears every result list, vmapUrl and fallbackUrl before a new lookup so results from a
     * previous URL do not leak into this one; currentUrl is not reset.
     */
    public void startLoad() {
        thumbnailUrl = "";
        description = "";
        vmapUrl = "";
        fallbackUrl = null;
        imageUrls.clear();
        videoUrls.clear();
        m3u8Urls.clear();
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        if (FileUtils.firstMatch(inputUrl, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct ?.", Toast.LENGTH_LONG).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        try {
            if (inputUrl.contains("mobile.twitter.com") || inputUrl.contains("m.twitter.com")) {
                inputUrl = inputUrl.replace("mobile.twitter.com", "twitter.com").replace("m.twitter.com", "twitter.com");
            }
            // Only the first URL in the text is kept. The pattern's capture stops at whitespace or
            // a quote, so any words pasted around the link are dropped.
            inputUrl = FileUtils.firstMatch(inputUrl, "(http(s)?:\\/\\/[^\\s\"']+)");
            // The lookup chain starts here, and later steps read inputUrl as narrowed above, both
            // for the page fetch and for UrlBuilder.buildDownloadUrl.
            new ResultLookupTask().execute(new String[0]);
        } catch (Exception exc) {
            exc.getStackTrace();
        }
    }

    // Reads the tweet's media through TweetMediaFetcher.
    private class ResultLookupTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            // Without a status id, TweetMediaFetcher is skipped and the empty result sends the
            // flow straight to the page scrape.
            String statusId = TweetMediaFetcher.extractStatusId(inputUrl);
            if (!statusId.isEmpty()) {
                try {
                    // The loop adds every bundle's image and video links and keeps the last title;
                    // an empty list leaves the lists cleared by startLoad.
                    linkBundles = new TweetMediaFetcher().fetchMedia(statusId);
                    for (int i = 0; i < linkBundles.size(); i++) {
                        imageUrls.addAll(linkBundles.get(i).getImageUrls());
                        videoUrls.addAll(linkBundles.get(i).getVideoUrls());
                        description = linkBundles.get(i).getTitle();
                    }
                    // Only videos count as success here. Images alone still lead to
                    // fetchTweetPage, and its onPostExecute replaces imageUrls with the page's
                    // og:image matches.
                    if (videoUrls.size() > 0) {
                        return "show";
                    }
                } catch (Exception e) {
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // "show" displays the results at once, or defers them to onResume if the activity is
            // stopped. Any other result, including an exception inside the fetcher, falls back to
            // scraping the tweet page.
            if (str.toLowerCase().equals("show")) {
                if (!isStarted) {
                    resultPending = true;
                } else {
                    // retryCount goes up by one only while it differs from 5, so 3 becomes 4 while
                    // 5 stays 5. The same guarded bump comes before the showResults calls in the
                    // tasks and in parseVineJson.
                    int i = retryCount;
                    if (i != 5) {
                        retryCount = i + 1;
                    }
                    showResults();
                }
            } else {
                fetchTweetPage();
            }
        }
    }

    // Fetches the tweet page's HTML.
    private class TweetPageTask extends AsyncTask<String, String, String> {

        /**
         * Every network task repeats this same GET/POST routine. A redirect is followed by hand
         * only once; both connections get the 5500 ms timeouts.
         */
        @Override
        protected String doInBackground(String... strArr) {
            // Lifts the StrictMode limits for this worker thread before the blocking connection
            // calls below.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder("");
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                // strArr holds the URL, the method ("get" or "post", uppercased here) and the
                // body, which is written only for POST.
                httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                // setFollowRedirects is static, so it changes the default for every
                // HttpURLConnection the process creates afterwards, not just this one.
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpURLConnection.getResponseCode();
                // Only 301, 302 and 303 lead to the manual hop. Any other non-200 code keeps the
                // first connection, and its getInputStream below throws, which ends in the ""
                // return.
                boolean isRedirect = responseCode != 200 && (responseCode == 302 || responseCode == 301 || responseCode == 303);
                if (isRedirect) {
                    String location = httpURLConnection.getHeaderField("Location");
                    httpURLConnection.disconnect();
                    // The Location value must be an absolute URL. A relative one makes new URL
                    // throw MalformedURLException, which the outer IOException catch turns into an
                    // empty body.
                    httpURLConnection = (HttpURLConnection) new URL(location).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                try {
                    // POST writes the body with writeBytes, which keeps only the low byte of each
                    // char, and joins the reply lines with no breaks. GET appends "\n" after each
                    // line, and RedirectFetchTask's pattern relies on those breaks.
                    if (strArr[1].toLowerCase().equals("post")) {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.writeBytes(strArr[2]);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String readLine;
                        while ((readLine = bufferedReader.readLine()) != null) {
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                    } else {
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String readLine2;
                        while ((readLine2 = bufferedReader2.readLine()) != null) {
                            sb.append(readLine2);
                            sb.append("\n");
                        }
                        bufferedReader2.close();
                    }
                } catch (Exception e) {
                    // A read failure disconnects and returns "", discarding any partial text; any
                    // other Throwable is rethrown after disconnecting.
                    httpURLConnection.disconnect();
                    return "";
                } catch (Throwable th) {
                    httpURLConnection.disconnect();
                    throw th;
                }
                httpURLConnection.disconnect();
            } catch (IOException e3) {
                // A connect-stage IOException is printed, and the method returns what sb holds,
                // which is "" because reading had not started yet.
                e3.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            pageBody = str;
            // The page is read through its Open Graph meta tags: og:type picks the branch below,
            // og:description becomes the description, and the og:image matches become the image
            // links.
            String type = FileUtils.firstMatch(pageBody, "property=\"og:type\" content=\"([^\"]+)\"");
            // A vine.co link in a data-expanded-url attribute yields the id that sits between /v/
            // and the next quote or question mark.
            String vineId = FileUtils.firstMatch(pageBody, "data-expanded-url=\".+?://vine.co/v/([^\"\\?]+)\"");
            description = FileUtils.firstMatch(pageBody, "property=\"og:description\" content=\"([^\"]+)\"");
            // This assignment replaces imageUrls, so any images ResultLookupTask collected do not
            // reach the results.
            imageUrls = ListUtils.findAll(pageBody, "property=\"og:image\" content=\"([^\"]+)\"");
            // The video branch runs only if TweetMediaFetcher found no videos; otherwise the
            // scraped page contributes only images and the description.
            if (type.equals("video") && videoUrls.size() == 0) {
                // The og:video:url page is fetched next and its data-config is read by
                // ConfigFetchTask; the dialog message changes only while the activity is visible.
                currentUrl = FileUtils.firstMatch(pageBody, "property=\"og:video:url\" content=\"([^\"]+)\"");
                if (isStarted) {
                    progressDialog.setMessage("in Progress ...");
                }
                new ConfigFetchTask().execute(new String[]{currentUrl, "get", ""});
                // It is set after execute and still in place before ConfigFetchTask's
                // onPostExecute, because that callback runs on this main thread only after this
                // method returns.
                thumbnailUrl = FileUtils.normalizeUrl(FileUtils.firstMatch(pageBody, "property=\"og:image\" content=\"([^\"]+)\""));
            } else if (!vineId.isEmpty() && thumbnailUrl.contains("profile_images")) {
                // This branch runs only when a vine id was found and thumbnailUrl already names a
                // profile_images link.
                if (isStarted) {
                    progressDialog.setMessage("in Progress ...");
                }
                ArrayList arrayList = new ArrayList();
                arrayList.add("htt");
                arrayList.add("ps:");
                arrayList.add("//");
                arrayList.add("vin");
                arrayList.add("e");
                arrayList.add(".co");
                arrayList.add("/v/");
                arrayList.add("/");
                arrayList.add("em");
                arrayList.add("bed");
                arrayList.add("/");
                arrayList.add("sim");
                arrayList.add("ple");
                currentUrl = ((String) arrayList.get(0)) + ((String) arrayList.get(1)) + ((String) arrayList.get(2))+ ((String) arrayList.get(3)) + ((String) arrayList.get(4))+ ((String) arrayList.get(5)) + ((String) arrayList.get(6))+ vineId + ((String) arrayList.get(7))+ ((String) arrayList.get(8)) + ((String) arrayList.get(9))+ ((String) arrayList.get(10)) + ((String) arrayList.get(11))+ ((String) arrayList.get(12));
                new ConfigFetchTask().execute(new String[]{currentUrl, "get", ""});
            } else {
                String mediaImage = FileUtils.firstMatch(pageBody, "(https://pbs.twimg.com/media/[^\"]+)");
                String gifThumbnail = FileUtils.firstMatch(pageBody, "(https://pbs.twimg.com/tweet_video_thumb/[^\"']+)");
                if (!gifThumbnail.isEmpty()) {
                    videoUrls.add("https://pbs.twimg.com/tweet_video/" + FileUtils.firstMatch(gifThumbnail, "tweet_video_thumb/(.+?)\\.") + ".mp4");
                    thumbnailUrl = gifThumbnail;
                } else if (!mediaImage.isEmpty()) {
                    // With no GIF, the first pbs.twimg.com/media link becomes the thumbnail, which
                    // showResults then adds to the images.
                    thumbnailUrl = mediaImage;
                }
                if (isStarted) {
                    int i = retryCount;
                    if (i != 5) {
                        retryCount = i + 1;
                    }
                    showResults();
                } else {
                    resultPending = true;
                }
            }
        }
    }

    // Fetches the video page and reads its data-config.
    private class ConfigFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strArr) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder("");
            try {
                // Here strArr[0] is currentUrl, which is either the og:video:url link or the Vine
                // embed link built by TweetPageTask.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpURLConnection.getResponseCode();
                boolean isRedirect = responseCode != 200 && (responseCode == 302 || responseCode == 301 || responseCode == 303);
                if (isRedirect) {
                    String location = httpURLConnection.getHeaderField("Location");
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) new URL(location).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                try {
                    if (strArr[1].toLowerCase().equals("post")) {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.writeBytes(strArr[2]);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String readLine;
                        while ((readLine = bufferedReader.readLine()) != null) {
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                    } else {
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String readLine2;
                        while ((readLine2 = bufferedReader2.readLine()) != null) {
                            sb.append(readLine2);
                            sb.append("\n");
                        }
                        bufferedReader2.close();
                    }
                } catch (Exception e) {
                    httpURLConnection.disconnect();
                    return "";
                } catch (Throwable th) {
                    httpURLConnection.disconnect();
                    throw th;
                }
                httpURLConnection.disconnect();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            pageBody = str;
            // The attribute value up to the next double quote becomes the config that the
            // extractValue calls below search for video_url and vmap_url.
            String config = FileUtils.firstMatch(pageBody, "data-config=\"(.+?)\"");
            // Vine embed pages skip config parsing; parseVineJson reads pageBody, which was set
            // just above.
            if (currentUrl.contains("vine.co")) {
                parseVineJson();
                return;
            }
            if (!FileUtils.extractValue(config, "video_url").isEmpty()) {
                if (FileUtils.extractValue(config, "video_url").contains(".mp4")) {
                    videoUrls.add(FileUtils.extractValue(config, "video_url"));
                    if (isStarted) {
                        int i = retryCount;
                        if (i != 5) {
                            retryCount = i + 1;
                        }
                        showResults();
                    } else {
                        resultPending = true;
                    }
                } else {
                    fallbackUrl = FileUtils.extractValue(config, "video_url");
                    // The download page built from inputUrl is scraped first; fallbackUrl is used
                    // only if that page yields no mp4 links.
                    currentUrl = UrlBuilder.buildDownloadUrl(inputUrl);
                    new VideoPageTask().execute(new String[]{currentUrl, "get", ""});
                }
            } else if (!FileUtils.extractValue(config, "vmap_url").isEmpty()) {
                try {
                    currentUrl = FileUtils.extractValue(config, "vmap_url");
                    if (!currentUrl.isEmpty()) {
                        // vmapUrl is kept so that VideoPageTask can follow it through
                        // RedirectFetchTask when the download page has no mp4 links.
                        vmapUrl = currentUrl;
                        currentUrl = UrlBuilder.buildDownloadUrl(inputUrl);
                        new VideoPageTask().execute(new String[]{currentUrl, "get", ""});
                    } else if (!isStarted) {
                        resultPending = true;
                    } else {
                        int i2 = retryCount;
                        if (i2 != 5) {
                            retryCount = i2 + 1;
                        }
                        showResults();
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                // With no usable config, the download page is tried directly; fallbackUrl and
                // vmapUrl then stay as startLoad cleared them.
                currentUrl = UrlBuilder.buildDownloadUrl(inputUrl);
                new VideoPageTask().execute(new String[]{currentUrl, "get", ""});
            }
        }
    }

    // Fetches the download page and collects mp4 links.
    private class VideoPageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strArr) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder("");
            // Links containing the host tested here are parsed with Jsoup, with a 10000 ms
            // timeout, and written back out as HTML; an IOException gives "". Other links use the
            // same HttpURLConnection routine as the other tasks.
            if (strArr[0].contains("savedeo.com")) {
                try {
                    sb.append(Jsoup.connect(strArr[0]).timeout(10000).get().html());
                } catch (IOException e) {
                    return "";
                }
            } else {
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                    int responseCode = httpURLConnection.getResponseCode();
                    boolean isRedirect = responseCode != 200 && (responseCode == 302 || responseCode == 301 || responseCode == 303);
                    if (isRedirect) {
                        String location = httpURLConnection.getHeaderField("Location");
                        httpURLConnection.disconnect();
                        httpURLConnection = (HttpURLConnection) new URL(location).openConnection();
                        httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                        httpURLConnection.setReadTimeout(5500);
                        httpURLConnection.setConnectTimeout(5500);
                        httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }
                    try {
                        if (strArr[1].toLowerCase().equals("post")) {
                            httpURLConnection.setDoOutput(true);
                            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                            dataOutputStream.writeBytes(strArr[2]);
                            dataOutputStream.flush();
                            dataOutputStream.close();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            String readLine;
                            while ((readLine = bufferedReader.readLine()) != null) {
                                sb.append(readLine);
                            }
                            bufferedReader.close();
                        } else {
                            BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            String readLine2;
                            while ((readLine2 = bufferedReader2.readLine()) != null) {
                                sb.append(readLine2);
                                sb.append("\n");
                            }
                            bufferedReader2.close();
                        }
                    } catch (Exception e2) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th) {
                        httpURLConnection.disconnect();
                        throw th;
                    }
                    httpURLConnection.disconnect();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            pageBody = str;
            videoUrls = ListUtils.findAll(pageBody, "\"(http.+?\\.mp4(\\?[^\"]+)?)\"");
            if (videoUrls.size() > 0) {
                // Found links are shown now or wait for onResume. The showResults at the end of
                // this method is reached only from this branch and from the failure path whose
                // count is not 5.
                if (!isStarted) {
                    resultPending = true;
                    return;
                }
                int i = retryCount;
                if (i != 5) {
                    retryCount = i + 1;
                }
            } else if (!vmapUrl.isEmpty()) {
                // There are no mp4 links but ConfigFetchTask found a vmap link, so it is followed
                // to the playlist.
                new RedirectFetchTask().execute(new String[]{vmapUrl, "get", ""});
                return;
            } else {
                // Otherwise fallbackUrl is read as a playlist, and baseUrl keeps its string form
                // so M3u8FetchTask can resolve relative entries. If it cannot be parsed as a URL,
                // the results gathered so far are shown, or left pending while the activity is
                // stopped.
                try {
                    baseUrl = new URL(fallbackUrl).toString();
                    new M3u8FetchTask().execute(new String[]{fallbackUrl, "get", ""});
                    return;
                } catch (MalformedURLException e) {
                    if (!isStarted) {
                        resultPending = true;
                        return;
                    }
                    // Both sides of this test end in showResults; the test only skips the bump
                    // when the count is already 5.
                    int i2 = retryCount;
                    if (i2 == 5) {
                        showResults();
                        return;
                    }
                    retryCount = i2 + 1;
                }
            }
            showResults();
        }
    }

    // Fetches the M3U8 playlist.
    private class M3u8FetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder("");
            try {
                // Here strArr[0] is fallbackUrl or the playlist link found by RedirectFetchTask;
                // baseUrl was set to the same value before this task started.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpURLConnection.getResponseCode();
                boolean isRedirect = responseCode != 200 && (responseCode == 302 || responseCode == 301 || responseCode == 303);
                if (isRedirect) {
                    String location = httpURLConnection.getHeaderField("Location");
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) new URL(location).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                try {
                    if (strArr[1].toLowerCase().equals("post")) {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.writeBytes(strArr[2]);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String readLine;
                        while ((readLine = bufferedReader.readLine()) != null) {
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                    } else {
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String readLine2;
                        while ((readLine2 = bufferedReader2.readLine()) != null) {
                            sb.append(readLine2);
                            sb.append("\n");
                        }
                        bufferedReader2.close();
                    }
                } catch (Exception e) {
                    httpURLConnection.disconnect();
                    return "";
                } catch (Throwable th) {
                    httpURLConnection.disconnect();
                    throw th;
                }
                httpURLConnection.disconnect();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            pageBody = str;
            // Absolute lines are kept as is; any other entry is read relative to baseUrl, the
            // playlist's own link, which VideoPageTask or RedirectFetchTask set.
            for (String str2 : UrlUtils.extractUrls(pageBody)) {
                if (str2.startsWith("http")) {
                    m3u8Urls.add(str2);
                } else {
                    try {
                        // A relative entry such as "chunk/720.m3u8" is joined to baseUrl. An entry
                        // that can't be resolved is printed and skipped, while the remaining
                        // entries are still added.
                        m3u8Urls.add(UrlUtils.resolve(baseUrl, str2));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Results are shown even when no entry was found; showResults then chooses between the
            // fragment and the no-result toast.
            if (isStarted) {
                int i = retryCount;
                if (i != 5) {
                    retryCount = i + 1;
                }
                showResults();
            } else {
                resultPending = true;
            }
        }
    }

    // Fetches the vmap URL and follows its first https link to the playlist.
    private class RedirectFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder("");
            try {
                // Fetches vmapUrl by GET, which onPostExecute needs, because only the GET branch
                // keeps the line breaks its pattern ends on.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpURLConnection.getResponseCode();
                boolean isRedirect = responseCode != 200 && (responseCode == 302 || responseCode == 301 || responseCode == 303);
                if (isRedirect) {
                    String location = httpURLConnection.getHeaderField("Location");
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) new URL(location).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                try {
                    if (strArr[1].toLowerCase().equals("post")) {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.writeBytes(strArr[2]);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String readLine;
                        while ((readLine = bufferedReader.readLine()) != null) {
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                    } else {
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String readLine2;
                        while ((readLine2 = bufferedReader2.readLine()) != null) {
                            sb.append(readLine2);
                            sb.append("\n");
                        }
                        bufferedReader2.close();
                    }
                } catch (Exception e) {
                    httpURLConnection.disconnect();
                    return "";
                } catch (Throwable th) {
                    httpURLConnection.disconnect();
                    throw th;
                }
                httpURLConnection.disconnect();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            pageBody = str;
            videoUrl = FileUtils.firstMatch(pageBody, "(https.+?\\n)");
            if (!videoUrl.isEmpty()) {
                baseUrl = videoUrl;
                new M3u8FetchTask().execute(new String[]{videoUrl, "get", ""});
            } else if (!isStarted) {
                resultPending = true;
            } else {
                int i = retryCount;
                if (i != 5) {
                    retryCount = i + 1;
                }
                showResults();
            }
        }
    }

    // Parses the Vine video JSON from the embed page.
    public void parseVineJson() {
        try {
            // The two captured values are placed into a small JSON object and read back out, so
            // JSON escapes in them, such as \/, are decoded by JSONObject. A capture that isn't
            // valid inside a JSON string throws JSONException instead.
            JSONObject json = new JSONObject("{\"thumbnailUrl\":\"" + FileUtils.firstMatch(pageBody, "\"thumbnailUrl\":\"([^\"]+)\"") + "\",\"videoUrl\":\"" + FileUtils.firstMatch(pageBody, "\"videoUrl\":\"([^\"]+)\"") + "\"}");
            videoUrl = json.getString("videoUrl");
            // An empty videoUrl match is not added; after copying, videoUrl is reset so the
            // scratch field holds nothing between lookups.
            if (!videoUrl.isEmpty()) {
                videoUrls.add(videoUrl);
                videoUrl = "";
            }
            // The Vine thumbnail replaces any earlier thumbnailUrl, and showResults later adds it
            // to the images.
            thumbnailUrl = json.getString("thumbnailUrl");
            description = FileUtils.firstMatch(pageBody, "\"description\":\"([^\"]+)\"");
        } catch (JSONException e) {
            // On a JSON failure, the values set before the throw stay, and the results are still
            // shown or deferred below.
            e.printStackTrace();
        }
        if (isStarted) {
            int i = retryCount;
            if (i != 5) {
                retryCount = i + 1;
            }
            showResults();
            return;
        }
        resultPending = true;
    }

    /**
     * Time of the last accepted button click, in SystemClock.elapsedRealtime milliseconds. It
     * starts at 0, so the first click passes once the device has been running for at least 2000
     * ms.
     */
    private long lastClickTime;

}
