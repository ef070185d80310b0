/*
 * Stand-in for Facebook Audience Network, whose ad server can't be reached here: an ad.
 */
package com.facebook.ads;

public interface Ad {
}
