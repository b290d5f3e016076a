// Stand-in for Google Play services' banner: an empty view that logs each request and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignored; real banners need it before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    /** With no ad to show, the banner takes the width and no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner requested for " + adUnitId + "; no ad served");
    }
}
