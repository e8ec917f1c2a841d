// Stand-in for the Facebook Audience Network SDK's AdView, which no registry here serves: a plain
// grey placeholder of the banner's height that loads nothing and shows "Ad" once loadAd is called.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private final String placementId;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (size.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
        setText("Ad");
    }
}
