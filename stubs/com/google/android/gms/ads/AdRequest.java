/*
 * Stand-in for Google Mobile Ads, which no registry here serves: there is no ad server, so every
 * request is answered with "no ad".
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
