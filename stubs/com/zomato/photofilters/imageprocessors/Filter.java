/*
 * Stand-in for the photo filter library's Filter: a colour matrix applied to every pixel.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Returns a new same-size ARGB_8888 bitmap: the input drawn through the colour matrix, left
 * unchanged.
 */
public class Filter {
    private final ColorMatrix matrix;

    public Filter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    public Bitmap processFilter(Bitmap input) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(input, 0, 0, paint);
        return output;
    }
}
