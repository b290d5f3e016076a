// Stand-in for Google Play services' ad listener: no ad is ever served, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
