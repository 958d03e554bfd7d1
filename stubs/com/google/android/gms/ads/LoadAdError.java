// Stand-in for the Google Mobile Ads SDK (see README): it serves no ads.
package com.google.android.gms.ads;

/** The only answer the stand-in gives to a load. */
public class LoadAdError {
    private final String message;

    LoadAdError(String adUnitId) {
        this.message = "No fill: the ads stand-in serves no ads (" + adUnitId + ")";
    }

    /** Reports no fill for adUnitId; the stand-in's loaders call it. */
    public static LoadAdError noFill(String adUnitId) {
        return new LoadAdError(adUnitId);
    }

    public String getMessage() {
        return message;
    }
}
