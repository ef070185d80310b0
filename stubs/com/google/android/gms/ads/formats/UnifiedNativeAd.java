/*
 * Stand-in for Google Mobile Ads' native ad: the texts and icon of one ad.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();
}
