/*
 * Hosts a WebView on the mobile Facebook site and turns media addresses found there into a
 * download dialog. Injected scripts add click handlers that call getData directly, while onVSI,
 * onVSSI and the navigation callbacks hand a one-element MediaInfo list to processMedia. A direct
 * media URL goes straight to showResults; any other URL starts fetchPage, whose VideoPageTask
 * downloads the page HTML and scans it for .mp4 links, retrying once with a desktop user agent and
 * then falling back to PageFetchTask on a saved .m3u8 address. showResults cleans the three lists
 * and hands them to DownloadDialogFragment; a result that arrives while the activity is stopped is
 * held through hasPendingLoad and shown in onResume.
 */
package com.telmevio.downloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.beetechnica.twitter.facebook.posts.downloader.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import ads.AdConfig;
import ads.AdLoader;
import scripts.JsScripts;
import util.FileUtils;
import util.ListUtils;
import util.UrlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

@SuppressLint("AddJavascriptInterface")
public class faceapi extends AppCompatActivity
{
	/**
	 * Set when a task finishes while the activity is stopped; onResume clears it and shows the
	 * stored lists. Being static, it is shared by every instance of this activity.
	 */
	static boolean hasPendingLoad;
	/**
	 * True between onStart and onStop. Static like hasPendingLoad, so the two flags together
	 * decide whether a finished task may open the dialog now.
	 */
	static boolean isVisible;
	ImageButton backButton;
	LinearLayout bar;
	/**
	 * Only 0 or 1. It is set to 1 just before the single desktop-agent retry and reset to 0 on
	 * every other outcome, so each new lookup gets its own retry.
	 */
	int desktopRetries;
	ArrayList<String> imagelist;
	ProgressDialog loadingDialog;
	ImageButton navBarExit;
	ImageButton navBarHome;
	ImageButton navBarNext;
	/**
	 * URL of the latest fetchPage call, which the desktop retry fetches again.
	 */
	private String originalUrl;
	String pageSource;
	/**
	 * Playlist entries filled by PageFetchTask, then filtered by showResults.
	 */
	ArrayList<String> m3u8list;
	private ProgressBar progressBar;
	/**
	 * Page address most recently fetched from processMedia; a second report for the same page
	 * starts no new fetch.
	 */
	String videoPageUrl;
	/**
	 * A .m3u8 address kept from processMedia, or empty. VideoPageTask falls back to it when the
	 * page holds no .mp4 links.
	 */
	String streamUrl;
	/**
	 * Last direct media URL shown, so a repeated report of the same URL is ignored.
	 */
	String lastVideoUrl;
	private String homeUrl;
	/**
	 * Text passed with the result; showResults cuts it to 200 characters.
	 */
	private String description;
	ArrayList<String> videolist;
	WebView webView;

	/**
	 * Fields start as empty strings and lists so the equals, isEmpty and clear calls below never
	 * meet null.
	 */
	public faceapi()
	{
		homeUrl = "";
		description = "";
		videoPageUrl = "";
		lastVideoUrl = "";
		streamUrl = "";
		desktopRetries = 0;
		videolist = new ArrayList<String>();
		imagelist = new ArrayList<String>();
		m3u8list = new ArrayList<String>();
		originalUrl = "";
	}

	/**
	 * AsyncTask.execute must run on the main thread; every caller here is a UI-thread callback.
	 * The method and user agent become task params 1 and 2.
	 */
	public void fetchPage(String url, String method, String userAgent)
	{
		originalUrl = url;
		new VideoPageTask().execute(url, method, userAgent);
	}

	/**
	 * Reads only the first element, so the list must not be empty. An empty URL, or one equal to
	 * lastVideoUrl, is ignored: if onVSI reports the same URL twice, the second call does nothing.
	 */
	void processMedia(ArrayList<MediaInfo> mediaLinks)
	{
		if (!lastVideoUrl.equals(mediaLinks.get(0).getUrl()) && !mediaLinks.get(0).getUrl().isEmpty())
		{
			if (FileUtils.isMediaUrl(mediaLinks.get(0).getUrl()))
			{
				lastVideoUrl = mediaLinks.get(0).getUrl();
				streamUrl = "";
				videolist.clear();
				videolist.add(lastVideoUrl);
				description = mediaLinks.get(0).getDescription();
				// Counts shown results upward; once the counter equals 10 it is left unchanged.
				if (MainActivity.adInterval != 10)
				{
					MainActivity.adInterval++;
				}
				showResults();
			}
			else if (!videoPageUrl.equals(mediaLinks.get(0).getPageUrl()))
			{
				videoPageUrl = mediaLinks.get(0).getPageUrl();
				// The URL is kept as the stream fallback only when it contains .m3u8; otherwise
				// the field is cleared so an older stream is not reused.
				streamUrl = mediaLinks.get(0).getUrl().contains(".m3u8") ? mediaLinks.get(0).getUrl() : "";
				try
				{
					// The dialog is not cancelable and stays up until showResults or a failure
					// branch of a task dismisses it.
					loadingDialog.setMessage("Loading ...");
					loadingDialog.show();
					fetchPage(videoPageUrl, "get", UrlUtils.getUserAgent("mobile"));
				}
				catch (Exception e)
				{
					e.getStackTrace();
				}
			}
		}
	}

	@JavascriptInterface
	public void getData(String src)
	{
		// Bridge calls arrive off the main thread, so list changes and the dialog move to the UI
		// thread. Each click replaces both lists with one entry: a src containing .mp4 goes to
		// videolist, anything else to imagelist.
		runOnUiThread(() -> {
			imagelist.clear();
			videolist.clear();
			(src.contains(".mp4") ? videolist : imagelist).add(src);
			showResults();
		});
	}

	// Only Facebook's pages load here, where the page script's bridge is open; other links go to the browser.
	boolean leavesFacebook(String url)
	{
		String host = Uri.parse(url).getHost();
		// A null host keeps the load in the WebView. A host of m.facebook.com ends with
		// .facebook.com and stays; a host like notfacebook.com passes neither test and opens in an
		// outside app. The return value goes straight back from shouldOverrideUrlLoading, where
		// true cancels the WebView load.
		if (host == null || host.equals("facebook.com") || host.endsWith(".facebook.com"))
		{
			return false;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		catch (Exception e)
		{
			e.getStackTrace();
		}
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.faceapi);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.facedown));
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.face)));
		}
		LinearLayout ad = findViewById(R.id.unitads);
		// The ads string picks the banner: "1" loads through AdLoader, "3" adds a 320x50 AdView,
		// and "2" or any other value leaves the container empty.
		if (getResources().getString(R.string.ads).toLowerCase().equals("1"))
		{
			AdLoader.loadAd(this, ad);
		}
		else if (!getResources().getString(R.string.ads).toLowerCase().equals("2"))
		{
			if (getResources().getString(R.string.ads).toLowerCase().equals("3"))
			{
				try
				{
					AdView adView = new AdView(this, AdConfig.placementId, AdSize.BANNER_320_50);
					ad.addView(adView);
					adView.loadAd();
				}
				catch (Exception e2)
				{
					e2.getStackTrace();
				}
			}
		}
		bar = findViewById(R.id.bar);
		backButton = findViewById(R.id.browserback);
		navBarHome = findViewById(R.id.browserhome);
		navBarNext = findViewById(R.id.browsernext);
		navBarExit = findViewById(R.id.barexit);
		// Back and forward start dimmed; onProgressChanged brightens them once the WebView has
		// history in that direction.
		backButton.setAlpha(0.7f);
		navBarNext.setAlpha(0.7f);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (webView.canGoBack())
				{
					webView.goBack();
				}
			}
		});
		navBarHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				webView.loadUrl(homeUrl);
			}
		});
		navBarNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (webView.canGoForward())
				{
					webView.goForward();
				}
			}
		});
		navBarExit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Hides the navigation bar; nothing in this activity shows it again.
				bar.setVisibility(View.GONE);
			}
		});
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.mprogress);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		// Created before setupWebView because page callbacks can reach processMedia, which shows
		// this dialog.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(false);
		// Runs last, since it needs webView, progressBar and the nav buttons already found, and it
		// starts loading the home page.
		setupWebView();
	}

	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// Only the Up button is handled here: the keyboard is hidden, then the activity finishes.
		if (menuItem.getItemId() != android.R.id.home)
		{
			return super.onOptionsItemSelected(menuItem);
		}
		View currentFocus = getCurrentFocus();
		if (currentFocus != null)
		{
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
		finish();
		return true;
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
		// onStart has already set isVisible by now, so a result deferred while stopped is shown as
		// soon as the activity returns.
		if (isVisible && hasPendingLoad)
		{
			hasPendingLoad = false;
			showResults();
		}
	}

	public void onStart()
	{
		super.onStart();
		isVisible = true;
	}

	public void onStop()
	{
		super.onStop();
		isVisible = false;
	}

	@JavascriptInterface
	public void onVSI(final String url, final String mime, final String title)
	{
		// The delay runs on its own thread so the bridge thread is not held. processMedia is
		// posted back to the UI thread, and an interrupted sleep reports nothing.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// wait a random 0.5 to 3 seconds before handling the reported media
					Thread.sleep(500 + ((long) (new Random().nextDouble() * 2500.0d)));
					ArrayList<MediaInfo> arrayList = new ArrayList<MediaInfo>();
					arrayList.add(new MediaInfo(FileUtils.firstMatch(url, "(http[^\"]+)"), mime, title));
					runOnUiThread(() -> processMedia(arrayList));
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	@JavascriptInterface
	public void onVSSI(final String url, final String mime, final String title)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(500 + ((long) (new Random().nextDouble() * 2500.0d)));
					ArrayList<MediaInfo> arrayList = new ArrayList<MediaInfo>();
					arrayList.add(new MediaInfo(FileUtils.firstMatch(url, "(http[^\"]+)"), mime, title));
					runOnUiThread(() -> processMedia(arrayList));
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	@SuppressLint({"SetJavaScriptEnabled"})
	public void setupWebView()
	{
		homeUrl = "https://m.facebook.com/";
		// On API 17 and older a fixed mobile Chrome user agent is set; newer versions keep the
		// WebView default.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36");
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Pages are never served from cache, so each visit loads fresh markup for the injected
		// scripts to scan.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		// The activity is exposed under two names; the injected click handlers call mJava.getData.
		webView.addJavascriptInterface(this, "mJava");
		webView.addJavascriptInterface(this, "set");
		webView.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView webView, int progress)
			{
				super.onProgressChanged(webView, progress);
				progressBar.setProgress(progress);
				// setAlpha needs API 11, so the dimming is skipped on older versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					if (faceapi.this.webView.canGoBack())
					{
						backButton.setAlpha(1.0f);
					}
					else
					{
						backButton.setAlpha(0.7f);
					}
					if (faceapi.this.webView.canGoForward())
					{
						navBarNext.setAlpha(1.0f);
					}
					else
					{
						navBarNext.setAlpha(0.7f);
					}
				}
			}
		});
		webView.setWebViewClient(new WebViewClient()
		{
			// Fires for every resource the page loads, so the script runs again and reaches items
			// added after the first pass. It gives inline-video blocks, some images and
			// background-image items an onClick that calls mJava.getData with their source;
			// deleting a video's data-sigil keeps that element from being handled twice.
			public void onLoadResource(WebView webView, String s)
			{
				faceapi.this.webView.loadUrl("javascript:(function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');var s =  document.getElementsByClassName('_4fmw grouped aclb')[0];if(s){s.innerHTML=\"\";}for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'mJava.getData(\"'+jsonData['src']+'\");');}}\nfunction getparent(parent){\n\tif(typeof(parent.parentNode) !== \"undefined\"){\n\t\tif(parent.parentNode.tagName == \"SECTION\"){\n    \t\treturn parent.parentNode;\n\t\t}else{\n\t\t\treturn getparent(parent.parentNode);\n\t\t}\n    }\n}\n\nfunction removeHref(parent){\n\n\tfor(i=0;i< parent.childNodes.length;i++){\n\t\tif(parent.childNodes[i].tagName == \"A\"){\n\t\t\tparent.removeChild(parent.childNodes[i]);\n\t\t}\n\t}\n}\n\n\tvar imglist = document.querySelectorAll('._i81 > img');\n\n\tfor(var i=0; i < imglist.length; i++){\n\timgsrc = imglist[i].getAttribute(\"src\");\n\timglist[i].parentNode.setAttribute('onClick', 'mJava.getData(\"'+imgsrc+'\");');\n\t}\n\n\tvar imgsrc_1 = document.querySelectorAll(\"i[data-sigil=\\\"photo-image\\\"]\");\n\tfor (var i = 0; i < imgsrc_1.length; i++) {\n\tvar obj = JSON.parse(imgsrc_1[i].getAttribute(\"data-store\"));\n\timgsrc_1[i].parentNode.setAttribute('onClick' , 'mJava.getData(\"'+obj.imgsrc+'\");');\n}var gif = document.querySelectorAll('._5s61 > ._4o54 > i');\nfor (j=0;j<gif.length;j++){\n\tvar child = gif[j];\n\tif (typeof(child.parentNode) !== \"undefined\" \n\t&& typeof(child.parentNode.parentNode.parentNode.parentNode) !== \"undefined\") {\n\t\tvar parent = child.parentNode;\n        style = child.currentStyle || window.getComputedStyle(child, false);\n        bi = style.backgroundImage.slice(4, -1).replace(/\"/g, \"\");\n\n        if(typeof(bi.split(\"url=\")[1]) !== \"undefined\"){\n        \tvar parentGetFromFunction = getparent(parent);\n        \tparentGetFromFunction.setAttribute('onClick', 'mJava.getData(\"'+decodeURIComponent(bi.split(\"url=\")[1].split(\"&\")[0])+'\");');\n        \tremoveHref(parentGetFromFunction);\n        }\n\t}\n}\n})()");
				faceapi.this.webView.loadUrl("javascript:( window.onload=prepareVideo;)()");
			}

			public void onPageFinished(WebView webView, String s)
			{
				// Nothing in this activity makes the bar visible again after the first page
				// finishes.
				progressBar.setVisibility(View.GONE);
				// Runs the same scan once the page is complete, then checks whether the finished
				// address is itself media.
				faceapi.this.webView.loadUrl("javascript:(function() { var el = document.querySelectorAll('div[data-sigil]');var s =  document.getElementsByClassName('_4fmw grouped aclb')[0];if(s){s.innerHTML=\"\";}for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'mJava.getData(\"'+jsonData['src']+'\");');}}\nfunction getparent(parent){\n\tif(typeof(parent.parentNode) !== \"undefined\"){\n\t\tif(parent.parentNode.tagName == \"SECTION\"){\n    \t\treturn parent.parentNode;\n\t\t}else{\n\t\t\treturn getparent(parent.parentNode);\n\t\t}\n    }\n}\n\nfunction removeHref(parent){\n\n\tfor(i=0;i< parent.childNodes.length;i++){\n\t\tif(parent.childNodes[i].tagName == \"A\"){\n\t\t\tparent.removeChild(parent.childNodes[i]);\n\t\t}\n\t}\n}\n\n\tvar imglist = document.querySelectorAll('._i81 > img');\n\n\tfor(var i=0; i < imglist.length; i++){\n\timgsrc = imglist[i].getAttribute(\"src\");\n\timglist[i].parentNode.setAttribute('onClick', 'mJava.getData(\"'+imgsrc+'\");');\n\t}\n\tvar imgsrc_1 = document.querySelectorAll(\"i[data-sigil=\\\"photo-image\\\"]\");\n\tfor (var i = 0; i < imgsrc_1.length; i++) {\n\tvar obj = JSON.parse(imgsrc_1[i].getAttribute(\"data-store\"));\n\timgsrc_1[i].parentNode.setAttribute('onClick' , 'mJava.getData(\"'+obj.imgsrc+'\");');\n}\nvar gif = document.querySelectorAll('._5s61 > ._4o54 > i');\nfor (j=0;j<gif.length;j++){\n\tvar child = gif[j];\n\tif (typeof(child.parentNode) !== \"undefined\" \n\t&& typeof(child.parentNode.parentNode.parentNode.parentNode) !== \"undefined\") {\n\t\tvar parent = child.parentNode;\n        style = child.currentStyle || window.getComputedStyle(child, false);\n        bi = style.backgroundImage.slice(4, -1).replace(/\"/g, \"\");\n\n        if(typeof(bi.split(\"url=\")[1]) !== \"undefined\"){\n        \tvar parentGetFromFunction = getparent(parent);\n        \tparentGetFromFunction.setAttribute('onClick', 'mJava.getData(\"'+decodeURIComponent(bi.split(\"url=\")[1].split(\"&\")[0])+'\");');\n        \tremoveHref(parentGetFromFunction);\n        }\n\t}\n}\n\n})()");
				// Media from youtube.com or googlevideo.com is never reported.
				if (FileUtils.isMediaUrl(s) && !s.contains("youtube.com") && !s.contains("googlevideo.com"))
				{
					ArrayList<MediaInfo> arrayList = new ArrayList<MediaInfo>();
					arrayList.add(new MediaInfo(s, webView.getTitle() != null ? webView.getTitle() : "Unknown", ""));
					processMedia(arrayList);
				}
				// The page script is loaded after the scan, on every finished page.
				webView.loadUrl(JsScripts.pageScript());
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest)
			{
				super.shouldOverrideUrlLoading(webView, webResourceRequest);
				// Checks run in order: intent: links are dropped, media URLs are captured instead
				// of loaded, youtube.com or googlevideo.com addresses get a notice page, and all
				// others go through leavesFacebook. Returning true stops the WebView from loading
				// the URL.
				if (webResourceRequest.getUrl().toString().startsWith("intent:"))
				{
					return true;
				}
				// A media link opens the download flow instead of playing in the WebView.
				if (FileUtils.isMediaUrl(webResourceRequest.getUrl().toString()) && !webResourceRequest.getUrl().toString().contains("youtube.com") && !webResourceRequest.getUrl().toString().contains("googlevideo.com"))
				{
					ArrayList<MediaInfo> arrayList = new ArrayList<MediaInfo>();
					arrayList.add(new MediaInfo(webResourceRequest.getUrl().toString(), webView.getTitle() != null ? webView.getTitle() : "Unknown", ""));
					processMedia(arrayList);
					return true;
				}
				else if (!webResourceRequest.getUrl().toString().contains("youtube.com") && !webResourceRequest.getUrl().toString().contains("googlevideo.com"))
				{
					return leavesFacebook(webResourceRequest.getUrl().toString());
				}
				else
				{
					// The notice is loaded in place of the requested page, and true keeps the
					// original request from loading.
					webView.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1>"
							+ "<p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>"
							, "text/html", "UTF-8");
					return true;
				}
			}

			public boolean shouldOverrideUrlLoading(WebView webView, String s)
			{
				if (s.startsWith("intent:"))
				{
					return true;
				}
				if (FileUtils.isMediaUrl(s) && !s.contains("youtube.com") && !s.contains("googlevideo.com"))
				{
					ArrayList<MediaInfo> arrayList = new ArrayList<MediaInfo>();
					arrayList.add(new MediaInfo(s, webView.getTitle() != null ? webView.getTitle() : "Unknown", ""));
					processMedia(arrayList);
					return true;
				}
				else if (!s.contains("youtube.com") && !s.contains("googlevideo.com"))
				{
					return leavesFacebook(s);
				}
				else
				{
					webView.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1>" +
							"<p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n" +
							" try other websites and be happy . :)</p></body></head></html>" , 
									"text/html", "UTF-8");
					return true;
				}
			}
		});
		webView.loadUrl(homeUrl);
	}

	void showResults()
	{
		imagelist.removeAll(Arrays.asList(new String[]{null, ""}));
		videolist.removeAll(Arrays.asList(new String[]{null, ""}));
		m3u8list.removeAll(Arrays.asList(new String[]{null, ""}));
		ArrayList<String> filteredImages = new ArrayList<String>();
		if (this.imagelist.size() > 0)
		{
			for (int i = 0; i < this.imagelist.size(); i++)
			{
				if (this.imagelist.get(i).toLowerCase().startsWith("http"))
				{
					filteredImages.add(FileUtils.normalizeUrl(this.imagelist.get(i)));
				}
			}
		}
		this.imagelist = filteredImages;
		ArrayList<String> filteredVideos = new ArrayList<String>();
		for (int i = 0; i < this.videolist.size(); i++)
		{
			if (this.videolist.get(i).toLowerCase().startsWith("http"))
			{
				filteredVideos.add(this.videolist.get(i));
			}
		}
		this.videolist = filteredVideos;
		ArrayList<String> filteredStreams = new ArrayList<String>();
		for (int i = 0; i < this.m3u8list.size(); i++)
		{
			if (this.m3u8list.get(i).toLowerCase().startsWith("http"))
			{
				filteredStreams.add(this.m3u8list.get(i));
			}
		}
		this.m3u8list = filteredStreams;
		// The loading dialog closes before either outcome, so both the empty toast and the result
		// dialog appear without it.
		if ((this.loadingDialog != null) && this.loadingDialog.isShowing())
		{
			this.loadingDialog.dismiss();
		}
		if (this.videolist.size() <= 0 && this.imagelist.size() <= 0 && this.m3u8list.size() <= 0)
		{
			Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
		}
		else
		{
			FragmentManager fm = getSupportFragmentManager();
			DownloadDialogFragment dialog = new DownloadDialogFragment();
			Bundle arguments = new Bundle();
			// The fragment reads the lists under these keys, plus "desc".
			arguments.putStringArrayList("imagelist", this.imagelist);
			arguments.putStringArrayList("videolist", this.videolist);
			arguments.putStringArrayList("m3u8list", this.m3u8list);
			// Trims the field itself, so a 250-character description keeps its first 200
			// characters for later calls too.
			if (description.length() > 200)
			{
				description = description.substring(0, 200);
			}
			arguments.putString("desc", description);
			dialog.setArguments(arguments);
			// If the first show throws, pending fragment transactions are run and show is tried
			// once more; a second failure only shows a toast.
			try
			{
				dialog.show(fm, "fragment_info");
			}
			catch (Exception e)
			{
				try
				{
					fm.executePendingTransactions();
					dialog.show(fm, "fragment_info");
				}
				catch (Exception e2)
				{
					Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Params are the URL, the HTTP method and the user agent. The background step returns the
	 * response body as text, and onPostExecute searches it for .mp4 links.
	 */
	private class VideoPageTask extends AsyncTask<String, String, String>
	{
		protected String doInBackground(String... params)
		{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			StringBuilder stringBuilder = new StringBuilder("");
			BufferedReader in = null;

			try
			{
				URL url = new URL(params[0]);
				HttpURLConnection openConnection = (HttpURLConnection) url.openConnection();
				// The method is sent upper-cased, so "get" goes out as GET.
				openConnection.setRequestMethod(params[1].toUpperCase());
				// Both connect and read give up after 5.5 seconds.
				openConnection.setReadTimeout(5500);
				openConnection.setConnectTimeout(5500);
				openConnection.setRequestProperty("User-Agent", params[2]);
				openConnection.setUseCaches(false);
				openConnection.setInstanceFollowRedirects(true);
				HttpURLConnection.setFollowRedirects(true);

				int status = openConnection.getResponseCode();

				// Only one 301, 302 or 303 hop is handled. The second request sends a fixed
				// desktop browser agent in place of params[2] and is not checked for a further
				// redirect.
				boolean redirect = (status != 200) && ((status == 302) || (status == 301) || (status == 303));

				if (redirect)
				{
					// get redirect url from "location" header field
					String newUrl = openConnection.getHeaderField("Location");
					openConnection.disconnect();
					// open the new connection again
					openConnection = (HttpURLConnection) new URL(newUrl).openConnection();
					openConnection.setRequestMethod(params[1].toUpperCase());
					openConnection.setReadTimeout(5500);
					openConnection.setConnectTimeout(5500);
					openConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
					openConnection.setUseCaches(false);
					openConnection.setInstanceFollowRedirects(true);
					HttpURLConnection.setFollowRedirects(true);
				}

				try
				{
					in = new BufferedReader(new InputStreamReader(openConnection.getInputStream()));
					for (String temp = ""; (temp = in.readLine()) != null;)
					{
						stringBuilder.append(temp).append("\n");
					}
					in.close();
				}
				catch (Exception e)
				{
					return "";
				}
				finally
				{
					openConnection.disconnect();
				}

			}
			catch (IOException e)
			{
				// Any IOException here, a malformed URL included, is logged and whatever text was
				// collected, usually "", is returned.
				e.printStackTrace();
			}
			return stringBuilder.toString();
		}

		protected void onPostExecute(String htmlCode)
		{
			super.onPostExecute(htmlCode);
			pageSource = htmlCode;
			videolist.clear();
			videolist = ListUtils.findAll(FileUtils.normalizeUrl(pageSource), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"");
			// A first empty result with a mobile agent retries the same URL with a desktop agent.
			// If that also finds nothing, desktopRetries is already 1, so control falls to the
			// stream fallback or the failure toast, and the counter returns to 0.
			if (desktopRetries == 0 && videolist.size() == 0)
			{
				desktopRetries = 1;
				fetchPage(originalUrl, "get", UrlUtils.getUserAgent("Desktop"));
			}
			else if (videolist.size() > 0)
			{
				desktopRetries = 0;
				if (isVisible)
				{
					if (MainActivity.adInterval != 10)
					{
						MainActivity.adInterval++;
					}
					showResults();
				}
				else
				{
					// The activity is stopped, so the found links wait in videolist until
					// onResume.
					hasPendingLoad = true;
				}
			}
			else if (!streamUrl.isEmpty())
			{
				desktopRetries = 0;
				// Only the URL and method are used for a GET; PageFetchTask sends its own desktop
				// user agent.
				new PageFetchTask().execute(streamUrl, "get", "");
			}
			else
			{
				desktopRetries = 0;
				if ((loadingDialog != null) && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
				Toast.makeText(faceapi.this, "We didn't found your videos. can you try other Link ?. ", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Fetches the saved stream address, always with a desktop browser agent. params[2] is the
	 * request body for POST and is not used as a user agent.
	 */
	private class PageFetchTask extends AsyncTask<String, String, String>
	{
		protected String doInBackground(String... params)
		{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			StringBuilder stringBuilder = new StringBuilder("");
			BufferedReader in = null;

			try
			{
				URL url = new URL(params[0]);
				HttpURLConnection openConnection = (HttpURLConnection) url.openConnection();
				openConnection.setRequestMethod(params[1].toUpperCase());
				openConnection.setReadTimeout(5500);
				openConnection.setConnectTimeout(5500);
				openConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
				openConnection.setUseCaches(false);
				openConnection.setInstanceFollowRedirects(true);
				HttpURLConnection.setFollowRedirects(true);

				int status = openConnection.getResponseCode();

				boolean redirect = (status != 200) && ((status == 302) || (status == 301) || (status == 303));

				if (redirect)
				{
					String newUrl = openConnection.getHeaderField("Location");
					openConnection.disconnect();
					openConnection = (HttpURLConnection) new URL(newUrl).openConnection();
					openConnection.setRequestMethod(params[1].toUpperCase());
					openConnection.setReadTimeout(5500);
					openConnection.setConnectTimeout(5500);
					openConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
					openConnection.setUseCaches(false);
					openConnection.setInstanceFollowRedirects(true);
					HttpURLConnection.setFollowRedirects(true);
				}

				// POST writes params[2] as the body and joins lines with no separator, unlike the
				// GET branch, which keeps "\n".
				if (params[1].toLowerCase().equals("post"))
				{
					try
					{
						openConnection.setDoOutput(true);
						DataOutputStream wr = new DataOutputStream(openConnection.getOutputStream());
						wr.writeBytes(params[2]);
						wr.flush();
						wr.close();

						in = new BufferedReader(new InputStreamReader(openConnection.getInputStream()));
						for (String temp = ""; (temp = in.readLine()) != null;)
						{
							stringBuilder.append(temp);
						}
						in.close();
					}
					catch (Exception e)
					{
						return "";
					}
					finally
					{
						openConnection.disconnect();
					}
				}
				else
				{
					try
					{
						in = new BufferedReader(new InputStreamReader(openConnection.getInputStream()));
						for (String temp = ""; (temp = in.readLine()) != null;)
						{
							stringBuilder.append(temp).append("\n");
						}
						in.close();
					}
					catch (Exception e)
					{
						return "";
					}
					finally
					{
						openConnection.disconnect();
					}
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return stringBuilder.toString();
		}

		protected void onPostExecute(String htmlCode)
		{
			super.onPostExecute(htmlCode);
			pageSource = htmlCode;
			// Entries not starting with "http" are passed with streamUrl to UrlUtils.resolve. On
			// MalformedURLException an entry stays as it is, and showResults later drops it for
			// not starting with "http".
			m3u8list = UrlUtils.extractUrls(pageSource);
			if (m3u8list.size() > 0)
			{
				for (int i = 0; i < m3u8list.size(); i++)
				{
					if (!m3u8list.get(i).startsWith("http"))
					{
						try
						{
							m3u8list.set(i, UrlUtils.resolve(streamUrl, m3u8list.get(i)));
						}
						catch (java.net.MalformedURLException e)
						{
							e.printStackTrace();
						}
					}
				}
				// Only the first entry decides: if it contains .m3u8 the whole list is shown,
				// otherwise the list is replaced by streamUrl alone.
				if (m3u8list.get(0).contains(".m3u8"))
				{
					if (isVisible)
					{
						if (MainActivity.adInterval != 10)
						{
							MainActivity.adInterval++;
						}
						showResults();
					}
					else
					{
						hasPendingLoad = true;
					}
				}
				else
				{
					m3u8list.clear();
					m3u8list.add(streamUrl);
					if (isVisible)
					{
						if (MainActivity.adInterval != 10)
						{
							MainActivity.adInterval++;
						}
						showResults();
					}
					else
					{
						hasPendingLoad = true;
					}
				}
			}
			else
			{
				// No entries were found, so the waiting dialog is closed before the failure toast.
				if ((loadingDialog != null) && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
				Toast.makeText(faceapi.this.getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
			}
		}
	}
}
