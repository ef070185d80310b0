/*
 * Stand-in for the photo filter library, which no registry here serves: a handful of filters
 * built from plain brightness, contrast, saturation and colour overlay adjustments.
 */
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {

    /**
     * Returns six unnamed colour-matrix filters; the library's pack returns its own set of named
     * filters.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<Filter>();
        filters.add(adjust(1f, 40f, 1f, 1f, 1f, 1f));        // Bright
        filters.add(adjust(1.4f, 0f, 1f, 1f, 1f, 1f));       // Contrast
        filters.add(adjust(1f, 0f, 0f, 1f, 1f, 1f));         // Mono
        filters.add(adjust(1.1f, 0f, 1.8f, 1f, 1f, 1f));     // Vivid
        filters.add(adjust(1f, 10f, 1f, 1.15f, 1f, 0.8f));   // Warm overlay
        filters.add(adjust(1f, 0f, 1f, 0.8f, 1f, 1.15f));    // Cool overlay
        return filters;
    }

    private static Filter adjust(float contrast, float brightness, float saturation,
                                 float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float offset = 128f * (1f - contrast) + brightness;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast * red, 0, 0, 0, offset,
                0, contrast * green, 0, 0, offset,
                0, 0, contrast * blue, 0, offset,
                0, 0, 0, 1, 0}));
        return new Filter(matrix);
    }
}
