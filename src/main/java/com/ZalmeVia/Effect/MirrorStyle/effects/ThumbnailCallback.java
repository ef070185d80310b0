/*
 * Receives the filter of a tapped thumbnail from ThumbnailsAdapter.
 */
package com.ZalmeVia.Effect.MirrorStyle.effects;

import com.zomato.photofilters.imageprocessors.Filter;

public interface ThumbnailCallback {
    void onThumbnailClick(Filter filter);
}
