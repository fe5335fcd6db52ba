// Stand-in for Google Mobile Ads' banner AdView (no ad network here): a plain grey bar that
// says it holds the banner, so the banner's place shows on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    /**
     * Sets fixed text instead of fetching an ad.
     */
    public void loadAd(AdRequest request) {
        setText("Ad banner (stand-in)");
    }
}
