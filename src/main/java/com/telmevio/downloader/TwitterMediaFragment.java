/*
 * Scrapes downloadable image, video and playlist links for a tweet link and passes them to
 * DownloadDialogFragment. A paste click, a show click, an editor action or a shared link in the
 * arguments sets targetUrl and calls startScrape. startScrape resets the shared lists and starts
 * CachedResultTask. When that lookup yields no video links, TweetPageTask fetches the page, and
 * what it finds picks the next AsyncTask; VideoPageTask, MediaFetchTask, RedirectFetchTask and
 * PlaylistFetchTask then chain, each parsing the previous response held in pageHtml and writing
 * the same fields and lists. A chain ends by calling showResults or, while the fragment is
 * stopped, by setting resultPending, which onResume later turns into the dialog.
 */
package com.telmevio.downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beetechnica.twitter.facebook.posts.downloader.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import util.FileUtils;
import util.ListUtils;
import util.UrlUtils;

public class TwitterMediaFragment extends Fragment {

    /**
     * View references are looked up in initViews, so they stay null until onViewCreated has run.
     */
    Button pasteButton;
    Button showButton;
    EditText urlInput;
    View rootView;
    TextView exampleText;
    /**
     * Created non-cancelable in initViews and shown before every scrape; only showResults and the
     * invalid-URL branch of startScrape dismiss it.
     */
    ProgressDialog progressDialog;
    private AdView adView;
    public TwitterMediaFragment() {
        // Required empty public constructor
    }

    /**
     * videoPageUrl holds a config video_url that is not an mp4 and is reset to null by
     * startScrape; baseUrl is the link that relative playlist entries are resolved against in
     * PlaylistFetchTask.
     */
    String videoPageUrl, baseUrl;
    /**
     * Body of the most recent HTTP response; each task's onPostExecute overwrites it before
     * parsing, and parseVideoJson reads whatever it holds at that moment.
     */
    private String pageHtml = "";
    /**
     * Filled from og:description, a cached entry's title or JSON data, and cut to its first 200
     * characters in showResults.
     */
    private String description = "";
    /**
     * Added to imageUrls by showResults when it is not already listed.
     */
    private String thumbnailUrl = "";
    /**
     * Cleaned link the current scrape works on; startScrape narrows it to the first http(s) URL in
     * the text.
     */
    private String targetUrl = "";
    /**
     * Next link to fetch, built or extracted along the chain; VideoPageTask also checks its host
     * to choose the JSON parsing route.
     */
    private String mediaUrl = "";

    /**
     * Static, so one counter is shared by every instance; each show path adds one unless it
     * already equals 5.
     */
    static int attempts = 5;

    /**
     * True from onStart until onStop; tasks read it to decide between opening the dialog now and
     * deferring it.
     */
    boolean started =false;
    /**
     * Set by a task that finished while started was false; onResume clears it and shows the
     * result.
     */
    boolean resultPending =false;

    /**
     * Set in VideoPageTask when the config has a vmap_url; a non-empty value makes MediaFetchTask
     * continue with RedirectFetchTask instead of the playlist page.
     */
    String vmapUrl = "";

    /**
     * The three lists collect results across the whole chain; showResults filters them and
     * replaces them with new list objects.
     */
    ArrayList<String> videoUrls = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> m3u8Urls = new ArrayList<>();
    /**
     * Replaced by each CachedResultTask run with the entries TweetMediaFetcher returns.
     */
    ArrayList<LinkBundle> cachedResults = new ArrayList<>();

    /**
     * Scratch value for one extracted link, used by RedirectFetchTask and parseVideoJson.
     */
    String videoUrl = "";
    /**
     * Shared by both buttons, so a click on either blocks the other for two seconds; the editor
     * action does not check it.
     */
    private long lastClickTime=0;
    /**
     * method to initialise all the listeners for buttons
     */
    private void bindListeners() {

        // The editor action starts a scrape only for non-empty text; text of spaces passes this
        // check and is rejected later by the URL test in startScrape.
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(!v.getText().toString().isEmpty()) {
                    targetUrl = UrlUtils.cleanUrl(v.getText().toString());
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                    startScrape();
                }

                // Returning false leaves the action unconsumed, so the input method's default
                // handling still runs.
                return false;
            }
        });
        // Takes the clipboard text, cleans it, shows it in the field and scrapes what the field
        // then holds.
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks within two seconds of the last accepted one
                if(SystemClock.elapsedRealtime()-lastClickTime<2000L) {
                    return;
                }
                // The time is stored only for accepted clicks, so clicks at 0 ms, 1500 ms and 2100
                // ms give accepted, ignored, accepted, because the third is measured from 0.
                lastClickTime=SystemClock.elapsedRealtime();
                // The fragment's context is cast to Activity for the clipboard helper.
                urlInput.setText(UrlUtils.cleanUrl(FileUtils.getClipboardText((Activity) getContext())));
                targetUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                startScrape();
            }
        });
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-second window as the paste button, measured from whichever button was
                // accepted last.
                if(SystemClock.elapsedRealtime()-lastClickTime<2000L) {
                    return;
                }
                lastClickTime=SystemClock.elapsedRealtime();
                // Unlike the paste path, the typed text is cleaned here before it becomes the
                // target.
                targetUrl = UrlUtils.cleanUrl(urlInput.getText().toString());
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                startScrape();
            }
        });
    }

    /**
     * Method to initialise all the views for the UI
     */
    private void initViews() {
        // A banner ad request is built and loaded each time the view is created.
        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        exampleText = rootView.findViewById(R.id.example);
        // From API 24 the overload with a mode flag is used; older releases only have the
        // single-argument form.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://twitter.com/XXX/status/XXXXXXX",Html.FROM_HTML_MODE_LEGACY));
        else
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://twitter.com/XXX/status/XXXXXXX"));

        urlInput = rootView.findViewById(R.id.webeditor);
        pasteButton = rootView.findViewById(R.id.paste);
        showButton = rootView.findViewById(R.id.btnshow);
        // The dialog is built before the shared-link check below, which may already show it and
        // start a scrape.
        progressDialog = new ProgressDialog(getContext());
        // Not cancelable, so the user cannot close it with back while tasks run.
        progressDialog.setCancelable(false);
        // With no arguments bundle getArguments() returns null; the resulting exception lands in
        // the catch below and no scrape starts.
        try {

            // A shared link in the arguments starts a lookup at once. It is removed afterwards, so
            // the same link is not scraped again when onResume checks the arguments.
            if(getArguments().get("sharedurl")!=null){
                urlInput.setText(UrlUtils.cleanUrl(getArguments().getString("sharedurl")));
                targetUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                startScrape();
                // Removing the key after starting keeps onResume, which runs right after view
                // creation, from scraping the same link a second time.
                getArguments().remove("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Changes the list in place and returns it: an entry with "jpg:" keeps only the text before
     * the first "jpg:" plus "jpg", so "x/a.jpg:large" becomes "x/a.jpg" and "a.jpg:b.jpg:c"
     * becomes "a.jpg".
     */
    private ArrayList<String> trimAfterJpg(ArrayList<String> input) {
        for (int i = 0; i < input.size(); i++){
            if(input.get(i).contains("jpg:")){
                // split drops trailing empty parts, so "x/a.jpg:" gives the single part "x/a." and
                // becomes "x/a.jpg".
                String[] temp = input.get(i).split("jpg:");
                input.set(i, temp[0] + "jpg");
            }
        }
        return input;
    }


    /**
     * Method to show the download dialog
     * with list of all the working media urls
     */
    void showResults() {
        // Before showing remove all the null strings and empty strings from list
        if(!imageUrls.contains(thumbnailUrl)) {
            // The thumbnail is added even when it is empty; the removal below then drops it again.
            imageUrls.add(thumbnailUrl);
        }

        // Arrays.asList(null, "") matches both null and empty entries, so removeAll deletes every
        // copy of either from each list.
        imageUrls.removeAll(Arrays.asList(null,""));
        videoUrls.removeAll(Arrays.asList(null,""));
        m3u8Urls.removeAll(Arrays.asList(null,""));
        // One raw list is reused as the buffer for all three passes; each pass assigns a fresh
        // list to the field afterwards.
        ArrayList lstTemp = new ArrayList<>();
        // Removing malformed urls if any from the list of image urls
        if(imageUrls.size()>0) {
            for (int imgIdx = 0; imgIdx < imageUrls.size(); imgIdx++) {
                // Only entries starting with http (in any letter case) are kept. Each kept image
                // link is passed through normalizeUrl.
                if(imageUrls.get(imgIdx).toLowerCase().startsWith("http")) {
                    lstTemp.add(FileUtils.normalizeUrl(imageUrls.get(imgIdx)));
                }
            }
        }
        // Field now holds the filtered list, so the bundle below gets the filtered links.
        imageUrls = lstTemp;
        lstTemp = new ArrayList<>();
        // Removing malformed urls if any from the list of video urls
        for (int vIdx = 0; vIdx < videoUrls.size(); vIdx++){
            // Video links get the same http prefix filter but are not normalized like images.
            if(videoUrls.get(vIdx).toLowerCase().startsWith("http")) {
                lstTemp.add(videoUrls.get(vIdx));
            }
        }

        videoUrls = lstTemp;

        lstTemp = new ArrayList<>();

        // Removing malformed urls if any from the list of m3u8 urls
        for (int m3u8Idx = 0; m3u8Idx < m3u8Urls.size(); m3u8Idx++){
            if(m3u8Urls.get(m3u8Idx).toLowerCase().startsWith("http")) {
                lstTemp.add(m3u8Urls.get(m3u8Idx));
            }
        }

        m3u8Urls = lstTemp;
        // If progress dialog is already in show mode but need to be closed
        if ((progressDialog != null) && progressDialog.isShowing()) {
            // Dismissed before either the toast or the dialog so neither appears under a blocking
            // progress dialog.
            progressDialog.dismiss();
        }
        // if there is no video urls nor image urls to show then dialog not required to be shown. An alert is required instead
        if (videoUrls.size() <= 0 && imageUrls.size() <= 0 && m3u8Urls.size()<=0) {
            // Reached when all three lists are empty after filtering, for example when only an
            // empty thumbnail was collected.
            Toast.makeText(getContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        } else {

            // The dialog receives copies of the three lists and the description through its
            // arguments bundle.
            FragmentManager fm = getParentFragmentManager();
            DownloadDialogFragment info = new DownloadDialogFragment();
            Bundle bun = new Bundle();
            // trimAfterJpg edits imageUrls in place, so the field also holds the trimmed links
            // afterwards.
            bun.putStringArrayList("imagelist", trimAfterJpg(imageUrls));
            bun.putStringArrayList("videolist", videoUrls);
            bun.putStringArrayList("m3u8list", m3u8Urls);
            // A 250-character description keeps characters 0 to 199; shorter ones pass unchanged.
            if(description.length()>200){
                description = description.substring(0,200);
            }
            bun.putString("desc", description);

            info.setArguments(bun);
            // If the first show throws, pending transactions are executed and the show is tried
            // once more; a second failure only produces a toast.
            try {
                info.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.executePendingTransactions();
                    info.show(fm, "fragment_info");
                } catch (Exception e1) {
                    Toast.makeText(getContext(), "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Looks the tweet up by its status id through TweetMediaFetcher before any page scraping. It
     * answers "show" only when at least one video link was collected; otherwise the page route
     * takes over.
     */
    private class CachedResultTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Getting cached result if any
        @Override
        protected String doInBackground(String... params) {
            // This runs on a background thread but writes imageUrls, videoUrls and description,
            // which are also read on the UI thread. Every cached entry's links are added; the last
            // one's description wins.
            String tweetId = TweetMediaFetcher.extractStatusId(targetUrl);
            // Without a status id nothing is fetched and the page route is used.
            if (!tweetId.isEmpty()) {
                try {
                    TweetMediaFetcher fetcher = new TweetMediaFetcher();
                    // Links from every entry are appended to the shared lists, so images found
                    // here stay in imageUrls even when no video is found.
                    cachedResults = fetcher.fetchMedia(tweetId);
                    for (int i = 0; i < cachedResults.size(); i++) {
                        imageUrls.addAll(cachedResults.get(i).getImageUrls());
                        videoUrls.addAll(cachedResults.get(i).getVideoUrls());
                        description = cachedResults.get(i).getTitle();
                    }
                    // Images alone do not count; without a video link the page route runs, and
                    // TweetPageTask replaces imageUrls with the page's own images.
                    if (videoUrls.size() > 0) {
                        return "show";
                    }
                } catch (Exception e) {
                    // Any failure falls back to the page route; links appended before the failure
                    // remain in the lists.
                    return "";
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String respText) {
            super.onPostExecute(respText);
            // Compared in lower case, so only the exact word returned above opens the dialog.
            if (respText.toLowerCase().equals("show")) {
                // open the dialog with cached data
                if(started) {
                    // Same counter step as every other show path.
                    if (attempts != 5) {
                        attempts += 1;
                    }
                    showResults();
                }else{
                    // The dialog must not be opened while the fragment is paused. The result is
                    // parked and onResume shows it on the next resume.
                    resultPending = true;
                }
            } else {
                // fetch the result from tweet page
                fetchTweetPage();
            }
        }
    }

    /**
     * Starts the page chain with a GET of targetUrl; the empty third argument is the request body,
     * used only for POST.
     */
    void fetchTweetPage(){
        new TweetPageTask().execute(targetUrl, "get", "");
    }

    /**
     * Fetches mediaUrl, the og:video:url page or a built embed page, and reads media links from
     * its data-config attribute or from JSON in the page.
     */
    private class VideoPageTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... url) {
            // Relaxes StrictMode only for the worker thread running this request.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder content = new StringBuilder("");
            try {
                // The three arguments are the link, the method name and the body for POST.
                URL urlObject = new URL(url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                // The method name is upper-cased, so "get" becomes "GET".
                urlConnection.setRequestMethod(url[1].toUpperCase());
                urlConnection.setReadTimeout(5500);
                urlConnection.setConnectTimeout(5500);
                // A desktop browser user agent is sent with every request of this task.
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                // The static setter changes the default for every HttpURLConnection created later
                // in the process, not only this one.
                HttpURLConnection.setFollowRedirects(true);
                //get http response code to check if it is a redirection
                int statusCode = urlConnection.getResponseCode();

                // Only one redirect hop is followed by hand. Both connections get 5.5 s timeouts.
                // Any other non-200 code falls through and reads the body as is.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    // 302, 301 and 303 are the codes handled; a 307 or 308 is read as a normal
                    // response.
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                    {    // get redirect url from "location" header field
                        // The second connection repeats the same timeouts, agent and cache
                        // settings as the first.
                        String redirectUrl = urlConnection.getHeaderField("Location");
                        urlConnection.disconnect();
                        // open the new connection again
                        urlConnection = (HttpURLConnection) new URL(redirectUrl).openConnection();
                        urlConnection.setRequestMethod(url[1].toUpperCase());
                        urlConnection.setReadTimeout(5500);
                        urlConnection.setConnectTimeout(5500);
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        urlConnection.setUseCaches(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }}

                // For POST the body from the third argument is sent before the response is read.
                if (url[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                        // writeBytes writes the low byte of each char, so the body should be plain
                        // ASCII.
                        printout.writeBytes(url[2]);
                        printout.flush();
                        printout.close();
                        // POST responses are joined without line breaks, unlike the GET branch
                        // below.
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    try {
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                            // GET keeps a newline after every line; RedirectFetchTask's pattern
                            // depends on these newlines.
                            content.append("\n");
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        // A read failure returns an empty body; the finally block still
                        // disconnects.
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException ioexception) {
                // Failures while opening or sending are printed and the empty buffer is returned,
                // so the next step parses an empty page.
                ioexception.printStackTrace();
            }
            return content.toString();
        }

        @Override
        protected void onPostExecute(String respText) {
            super.onPostExecute(respText);
            // The config attribute's video_url or vmap_url decides the next step; without either
            // the download link built from targetUrl is fetched.
            pageHtml = respText;
            //Extract Config dict and read the media infos from it
            String config = FileUtils.firstMatch(pageHtml,"data-config=\"(.+?)\"");
            // A mediaUrl on the embed host means the page carries JSON, which parseVideoJson reads
            // from pageHtml set just above.
            if(mediaUrl.contains("vine.co")){
                parseVideoJson();
            }else if (!FileUtils.extractValue(config, "video_url").isEmpty()){
                if(FileUtils.extractValue(config, "video_url").contains(".mp4")) {
                    videoUrls.add(FileUtils.extractValue(config, "video_url"));
                    if(started) {
                        if (attempts != 5) {
                            attempts += 1;
                        }
                        showResults();
                    }else{
                        resultPending = true;
                    }
                }else{
                    videoPageUrl = FileUtils.extractValue(config, "video_url");
                    // UrlBuilder turns the tweet link into the download page link that
                    // MediaFetchTask scans.
                    mediaUrl = UrlBuilder.buildDownloadUrl(targetUrl);
                    new MediaFetchTask().execute(mediaUrl, "get", "");
                }
            }else if(!FileUtils.extractValue(config, "vmap_url").isEmpty()){
                try{
                    // The vmap link is stored in vmapUrl so MediaFetchTask can fall back to it
                    // when the download page has no mp4 links.
                    mediaUrl = FileUtils.extractValue(config, "vmap_url");
                    if(!mediaUrl.isEmpty() ) {
                        vmapUrl = mediaUrl;
                        mediaUrl = UrlBuilder.buildDownloadUrl(targetUrl);
                        new MediaFetchTask().execute(mediaUrl, "get", "");
                    }else{
                        // open dialog with thumbnail image
                        if(started) {
                            if (attempts != 5) {
                                attempts += 1;
                            }
                            showResults();
                        }else{
                            resultPending = true;
                        }
                    }
                }catch (Exception e){
                    e.getStackTrace();
                }
            }else{
                // neither video_url nor vmap_url found, try the download url
                mediaUrl = UrlBuilder.buildDownloadUrl(targetUrl);
                // Chosen when the config yields neither key, including an empty page after a
                // failed request.
                new MediaFetchTask().execute(mediaUrl, "get", "");
            }
        }
    }

    /**
     * Fetches the download page and collects quoted mp4 links from it; without any it continues
     * with the vmap document or the stored video page.
     */
    private class MediaFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder content = new StringBuilder("");

            // The host test uses contains, so the host name anywhere in the link selects the jsoup
            // path.
            if(url[0].contains("savedeo.com")){
                try {
                    // Links on this host are fetched through jsoup instead of
                    // HttpURLConnection. Any IOException gives an empty body.
                    content.append(Jsoup.connect(url[0]).timeout(10000).get().html());
                    // The jsoup path uses a 10 s timeout instead of 5.5 s and skips the manual
                    // redirect handling below.
                    return content.toString();
                }catch (IOException e){
                    return "";
                }
            }
            try {
                URL urlObject = new URL(url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod(url[1].toUpperCase());
                urlConnection.setReadTimeout(5500);
                urlConnection.setConnectTimeout(5500);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                //get http response code to check if it is a redirection
                int statusCode = urlConnection.getResponseCode();

                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                    {    // get redirect url from "location" header field
                        String redirectUrl = urlConnection.getHeaderField("Location");
                        urlConnection.disconnect();
                        // open the new connection again
                        urlConnection = (HttpURLConnection) new URL(redirectUrl).openConnection();
                        urlConnection.setRequestMethod(url[1].toUpperCase());
                        urlConnection.setReadTimeout(5500);
                        urlConnection.setConnectTimeout(5500);
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        urlConnection.setUseCaches(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }}

                if (url[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                        printout.writeBytes(url[2]);
                        printout.flush();
                        printout.close();
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    try {
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                            content.append("\n");
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
            return content.toString();
        }

        @Override
        protected void onPostExecute(String respText) {
            super.onPostExecute(respText);
            pageHtml = respText;
            videoUrls = ListUtils.findAll(pageHtml, "\"(http.+?\\.mp4(\\?[^\"]+)?)\"");
            // If extraction succeed
            if (videoUrls.size() > 0) {
                // Both outcomes count the attempt only when started; when stopped the result is
                // parked and the method returns before showing.
                if(started) {
                    if (attempts != 5) {
                        attempts += 1;
                    }
                }else{
                    resultPending = true;
                    return;
                }
                // open dialog with video urls
                showResults();
            } else {
                // if there is a vmap url, fetch it
                if(!vmapUrl.isEmpty()){
                    // vmapUrl takes precedence over videoPageUrl when both are set.
                    new RedirectFetchTask().execute(vmapUrl, "get","");
                }else {
                    try {
                        // The URL constructor checks videoPageUrl before it becomes the base for
                        // relative playlist entries.
                        baseUrl = new URL(videoPageUrl).toString();
                        new PlaylistFetchTask().execute(videoPageUrl, "get", "");
                        // otherwise show with what you have.
                    } catch (MalformedURLException e) {
                        // A value the URL constructor rejects ends the chain with whatever the
                        // lists already hold.
                        if(started) {
                            if (attempts != 5) {
                                attempts += 1;
                            }
                            showResults();
                        }else{
                            resultPending = true;
                        }
                    }
                }

            }
        }
    }

    /**
     * Fetches the vmap document and takes its first https link as the playlist to read next.
     */
    private class RedirectFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... url) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder content = new StringBuilder("");
            try {
                URL urlObject = new URL(url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod(url[1].toUpperCase());
                urlConnection.setReadTimeout(5500);
                urlConnection.setConnectTimeout(5500);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                //get http response code to check if it is a redirection
                int statusCode = urlConnection.getResponseCode();

                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                    {    // get redirect url from "location" header field
                        String redirectUrl = urlConnection.getHeaderField("Location");
                        urlConnection.disconnect();
                        // open the new connection again
                        urlConnection = (HttpURLConnection) new URL(redirectUrl).openConnection();
                        urlConnection.setRequestMethod(url[1].toUpperCase());
                        urlConnection.setReadTimeout(5500);
                        urlConnection.setConnectTimeout(5500);
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        urlConnection.setUseCaches(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }}

                if (url[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                        printout.writeBytes(url[2]);
                        printout.flush();
                        printout.close();
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    try {
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                            content.append("\n");
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
            return content.toString();
        }

        @Override
        protected void onPostExecute(String respText) {
            super.onPostExecute(respText);
            pageHtml = respText;
            // The pattern runs from the first "https" to the end of that line and keeps the
            // newline, which exists only because GET reads append one per line.
            videoUrl = FileUtils.firstMatch(pageHtml,"(https.+?\\n)");
            // If extraction succeed
            if (!videoUrl.isEmpty()) {
                // The same link becomes the base for resolving relative entries in the playlist.
                baseUrl = videoUrl;
                new PlaylistFetchTask().execute(videoUrl, "get", "");
                // otherwise show with what you have.
            } else {
                // Without a playlist link the chain ends with what is already collected.
                if(started) {
                    if (attempts != 5) {
                        attempts += 1;
                    }
                    showResults();
                }else{
                    resultPending = true;
                }
            }
        }
    }

    /**
     * Fetches a playlist and adds each link it lists to m3u8Urls.
     */
    private class PlaylistFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... url) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder content = new StringBuilder("");
            try {
                URL urlObject = new URL(url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod(url[1].toUpperCase());
                urlConnection.setReadTimeout(5500);
                urlConnection.setConnectTimeout(5500);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                //get http response code to check if it is a redirection
                int statusCode = urlConnection.getResponseCode();

                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                    {    // get redirect url from "location" header field
                        String redirectUrl = urlConnection.getHeaderField("Location");
                        urlConnection.disconnect();
                        // open the new connection again
                        urlConnection = (HttpURLConnection) new URL(redirectUrl).openConnection();
                        urlConnection.setRequestMethod(url[1].toUpperCase());
                        urlConnection.setReadTimeout(5500);
                        urlConnection.setConnectTimeout(5500);
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        urlConnection.setUseCaches(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }}

                if (url[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                        printout.writeBytes(url[2]);
                        printout.flush();
                        printout.close();
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    try {
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                            content.append("\n");
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
            return content.toString();
        }

        @Override
        protected void onPostExecute(String respText) {
            super.onPostExecute(respText);
            pageHtml = respText;
            // Relative playlist entries are read relative to baseUrl, the playlist's own link,
            // which MediaFetchTask or RedirectFetchTask set.
            for (String item : UrlUtils.extractUrls(pageHtml)) {

                // Entries starting with "http" are kept as they are; others are resolved against
                // baseUrl.
                if(item.startsWith("http")){
                    m3u8Urls.add(item);
                }else{
                    try {
                        // An entry that cannot be resolved is printed and skipped; the rest are
                        // still added.
                        m3u8Urls.add(UrlUtils.resolve(baseUrl, item));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The chain ends here whether or not entries were added; with all lists empty
            // showResults shows the no-result toast.
            if(started) {
                if (attempts != 5) {
                    attempts += 1;
                }
                showResults();
            }else{
                resultPending = true;
            }
        }
    }

    /**
     * Fetches the tweet page and, from its meta tags and links, chooses the video page, the embed
     * page or a direct end with images and gif links.
     */
    private class TweetPageTask extends AsyncTask<String, String, String> {

        // Fetching tweet html page of the corresponding share url
        @Override
        protected String doInBackground(String... url) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder content = new StringBuilder("");
            try {
                URL urlObject = new URL(url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod(url[1].toUpperCase());
                urlConnection.setReadTimeout(5500);
                urlConnection.setConnectTimeout(5500);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                //get http response code to check if it is a redirection
                int statusCode = urlConnection.getResponseCode();

                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                    {    // get redirect url from "location" header field
                        String redirectUrl = urlConnection.getHeaderField("Location");
                        urlConnection.disconnect();
                        // open the new connection again
                        urlConnection = (HttpURLConnection) new URL(redirectUrl).openConnection();
                        urlConnection.setRequestMethod(url[1].toUpperCase());
                        urlConnection.setReadTimeout(5500);
                        urlConnection.setConnectTimeout(5500);
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        urlConnection.setUseCaches(false);
                        urlConnection.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }}

                if (url[1].toLowerCase().equals("post")) {
                    try {
                        urlConnection.setDoOutput(true);
                        DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                        printout.writeBytes(url[2]);
                        printout.flush();
                        printout.close();
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    try {
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String curLine = "";
                        // read page content by line
                        while ((curLine = buffReader.readLine()) != null) {
                            content.append(curLine);
                            content.append("\n");
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
            return content.toString();
        }

        @Override
        protected void onPostExecute(String respText) {
            super.onPostExecute(respText);
            // The og:description and every og:image value replace description and imageUrls, so
            // images added by CachedResultTask are dropped here.
            pageHtml = respText;
            // extract content type 'post type' by regex from the html page
            String type = FileUtils.firstMatch(pageHtml,"property=\"og:type\" content=\"([^\"]+)\"");
            // extract vine video id from html page by regex
            String videoId = FileUtils.firstMatch(pageHtml,"data-expanded-url=\".+?://vine.co/v/([^\"\\?]+)\"");
            // extract description from html page by regex
            description = FileUtils.firstMatch(pageHtml,"property=\"og:description\" content=\"([^\"]+)\"");
            // extract all the images from html page
            imageUrls = ListUtils.findAll(pageHtml,"property=\"og:image\" content=\"([^\"]+)\"");

            // if post type is video and no video url found then execute the following code block
            if (type.equals("video") && videoUrls.size()==0) {
                // The og:video:url page is fetched next because the page itself carries no direct
                // media link.
                mediaUrl = FileUtils.firstMatch(pageHtml,"property=\"og:video:url\" content=\"([^\"]+)\"");
                if(started) {
                    // The message is changed only while started; the dialog was shown when the
                    // scrape began.
                    progressDialog.setMessage("in Progress ...");
                }
                // The first og:image becomes the thumbnail, added to the image list later by
                // showResults.
                thumbnailUrl = FileUtils.firstMatch(pageHtml,"property=\"og:image\" content=\"([^\"]+)\"");
                // fetch the page from video url extracted above
                new VideoPageTask().execute(mediaUrl, "get", "");
                // This runs before the started task's onPostExecute, which is posted to the UI
                // thread after this method returns, so later steps see the normalized thumbnail.
                thumbnailUrl = FileUtils.normalizeUrl(thumbnailUrl);
            } else if (!videoId.isEmpty() && thumbnailUrl.contains("profile_images")) {
                if(started) {
                    progressDialog.setMessage("in Progress ...");
                }
                ArrayList<String> ls = new ArrayList<>();
                ls.add("htt"); //0
                ls.add("ps:");//1
                ls.add("//");//2
                ls.add("vin");//3
                ls.add("e");//4
                ls.add(".co");//5
                ls.add("/v/");//6
                ls.add("/");//7
                ls.add("em"); //8
                ls.add("bed");//9
                ls.add("/");//10
                ls.add("sim");//11
                ls.add("ple");//12
                // The link is the list pieces joined in index order with videoId inserted between
                // entries 6 and 7.
                mediaUrl =  ls.get(0)+ls.get(1)+ls.get(2)+ls.get(3)+ls.get(4)+ls.get(5)+ls.get(6)+videoId+ls.get(7)+ls.get(8)+ls.get(9)+ls.get(10)+ls.get(11)+ls.get(12);
                new VideoPageTask().execute(mediaUrl, "get", "");
            } else {
                // fall back to media images and gif thumbnails linked in the page;
                // a gif thumbnail gives the matching mp4 url
                String remoteImg = FileUtils.firstMatch(pageHtml,"(https://pbs.twimg.com/media/[^\"]+)");
                // The first media image and the first gif thumbnail on the page are taken; quotes
                // end each match.
                String gifThumbnail = FileUtils.firstMatch(pageHtml, "(https://pbs.twimg.com/tweet_video_thumb/[^\"']+)");
                if(!gifThumbnail.isEmpty()){
                    // The id between "tweet_video_thumb/" and the next dot gives the mp4 link, so
                    // "tweet_video_thumb/AbC123.jpg" yields "tweet_video/AbC123.mp4".
                    videoUrls.add("https://pbs.twimg.com/tweet_video/"+FileUtils.firstMatch(gifThumbnail,"tweet_video_thumb/(.+?)\\.")+".mp4");
                    // The gif thumbnail wins over a media image as the thumbnail.
                    thumbnailUrl = gifThumbnail;
                }else if (!remoteImg.isEmpty()){
                    thumbnailUrl = remoteImg;
                }
                // This branch ends the chain at once, possibly with only og:image links.
                if(started) {
                    if (attempts != 5) {
                        attempts += 1;
                    }
                    showResults();
                }else{
                    resultPending = true;
                }
            }
        }
    }
    /**
     * method to start scrapping media urls
     */
    public void startScrape() {
        // The shared lists and fields are cleared first because every task only adds to them or
        // replaces them. Without this reset, links from the previous tweet would leak into the new
        // dialog. vmapUrl and videoPageUrl are reset too; mediaUrl is not.
        thumbnailUrl = "";
        // startScrape runs on every trigger, even while an earlier chain is still running and
        // writing the same fields.
        description = "";
        vmapUrl = "";
        videoPageUrl = null;
        imageUrls.clear();
        videoUrls.clear();
        m3u8Urls.clear();
        // Hides the keyboard from whichever view has focus before the scrape starts.
        View focus = rootView.findFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // The target must contain an http or https link; otherwise a toast is shown, the progress
        // dialog is closed and no task starts.
        if(FileUtils.firstMatch(targetUrl,"(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()){
            Toast.makeText(getContext(), "Please Check your URL if Correct ?.", Toast.LENGTH_LONG).show();
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }else {
            try {
                // Mobile host forms are rewritten to the main host before the link is extracted.
                if (targetUrl.contains("mobile.twitter.com")||targetUrl.contains("m.twitter.com")) {
                    targetUrl = targetUrl.replace("mobile.twitter.com", "twitter.com").replace("m.twitter.com", "twitter.com");
                }
                targetUrl = FileUtils.firstMatch(targetUrl,"(http(s)?:\\/\\/[^\\s\"']+)");
                // execute() on AsyncTask uses the default serial executor, so the chain's tasks
                // run one after another.
                new CachedResultTask().execute();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * parser for Vine video json data
     */
    public void parseVideoJson(){
        try {
            // A capture containing a quote or a bad escape makes the parse throw; the lists then
            // stay unchanged and the result is still shown.
            JSONObject reader = new JSONObject("{\"thumbnailUrl\":\""+FileUtils.firstMatch(pageHtml,"\"thumbnailUrl\":\"([^\"]+)\"")+"\",\"videoUrl\":\""+FileUtils.firstMatch(pageHtml,"\"videoUrl\":\"([^\"]+)\"")+"\"}");
            videoUrl = reader.getString("videoUrl");
            if(!videoUrl.isEmpty()) {
                // The link is appended, then videoUrl is cleared so a later step does not see it.
                videoUrls.add(videoUrl);
                videoUrl = "";
            }
            thumbnailUrl = reader.getString("thumbnailUrl");
            // The description is taken raw from the page, without the JSON decoding applied to the
            // two links.
            description = FileUtils.firstMatch(pageHtml,"\"description\":\"([^\"]+)\"");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ends the embed route the same way as the other tasks.
        if(started) {
            if (attempts != 5) {
                attempts += 1;
            }
            showResults();
        }else{
            resultPending = true;
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_twitter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set first, because initViews and startScrape look views up through it.
        rootView = view;
        // Views are found before bindListeners attaches handlers to them.
        initViews();
        bindListeners();
    }


    /**
     * Nothing beyond the base call; pending results are tracked through onStop and onStart
     * instead.
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // This repeats the shared-link check on every onResume call, so a link placed in the
            // arguments while the fragment was stopped is picked up. It is removed after starting,
            // so it runs only once.
            if(getArguments().getString("sharedurl")!=null){
                // Same steps as in initViews, but this check uses getString where initViews uses
                // get.
                urlInput.setText(UrlUtils.cleanUrl(getArguments().getString("sharedurl")));
                targetUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                startScrape();
                // Removing the key is what keeps later resumes from scraping the same link again.
                getArguments().remove("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Every task that finishes while the fragment is not started sets resultPending instead of
        // opening the dialog. This is where that deferred result is finally shown, using whatever
        // the shared lists hold now.
        if (started&&resultPending) {
            // Cleared before showing so a later resume does not open the dialog twice.
            resultPending =false;
            showResults();
        }
    }

    /**
     * onStart runs before onResume, so the pending check in onResume already sees started as true.
     */
    @Override
    public void onStart() {
        super.onStart();
        // From here tasks open the dialog directly instead of deferring it.
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until the next onStart, finished tasks defer their results through resultPending.
        started = false;
    }
}
