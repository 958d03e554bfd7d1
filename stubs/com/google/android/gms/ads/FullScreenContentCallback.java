// Stand-in for the Google Mobile Ads SDK (see README): it serves no ads.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
