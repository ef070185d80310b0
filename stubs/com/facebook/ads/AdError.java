/*
 * Stand-in for Facebook Audience Network's error: the "no ad" answer.
 */
package com.facebook.ads;

public class AdError {
}
