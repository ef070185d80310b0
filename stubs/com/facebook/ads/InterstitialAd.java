/*
 * Stand-in for Facebook Audience Network's full-screen ad, which the code only declares.
 */
package com.facebook.ads;

public class InterstitialAd {
}
