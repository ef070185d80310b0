/*
 * A plain mutable pair with public fields and no checks; either field may be null until it is
 * filled.
 */
package com.ZalmeVia.Effect.MirrorStyle.effects;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One filter with its picture; processThumbs replaces the picture with the filtered thumbnail.
 */
public class ThumbnailItem {
    public Bitmap image;
    public Filter filter;
}
