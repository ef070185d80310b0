/*
 * Keeps one static list shared by all callers. clearThumbs starts a new list, addThumb appends to
 * it, and processThumbs filters every item and returns that same list. Calls must run in that
 * order, because skipping the clear keeps earlier items.
 */
package com.ZalmeVia.Effect.MirrorStyle.effects;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the filter thumbnails; each is made from its own small copy of the picture.
 */
public class ThumbnailsManager {
    private static final int THUMB_WIDTH = 120;
    private static List<ThumbnailItem> thumbs = new ArrayList<ThumbnailItem>();

    public static void clearThumbs() {
        thumbs = new ArrayList<ThumbnailItem>();
    }

    public static void addThumb(ThumbnailItem item) {
        thumbs.add(item);
    }

    public static List<ThumbnailItem> processThumbs(Context context) {
        for (ThumbnailItem item : thumbs) {
            // The aspect ratio is kept at a width of 120; for example, a 200 by 160 picture gives
            // 160*120/200 = 96. max keeps a very wide picture at least 1 px tall.
            int height = Math.max(1, item.image.getHeight() * THUMB_WIDTH / item.image.getWidth());
            Bitmap small = Bitmap.createScaledBitmap(item.image, THUMB_WIDTH, height, true)
                    .copy(Bitmap.Config.ARGB_8888, true);
            item.image = item.filter.processFilter(small);
        }
        return thumbs;
    }
}
