package ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** Fills a screen's ad slot with a Google ad. */
public class AdLoader {

    /** A banner. */
    public static void loadAd(Activity activity, LinearLayout layout) {
        loadNativeAd(activity, layout, AdSize.BANNER);
    }

    /** An ad of the given size. */
    public static void loadNativeAd(Activity activity, LinearLayout layout, AdSize size) {
        AdView adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(AdConfig.adUnitId);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
