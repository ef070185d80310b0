/*
 * Bundles the geometry of one mirror layout as package-visible fields that are set once in the
 * constructor. The crop is kept twice: as a float RectF that callers may move in place, and as a
 * rounded Rect for drawing. The two agree only after setSrcRect or updateBitmapSrc has run. The
 * shorter constructor serves two-part layouts and leaves the third and fourth rectangles and their
 * matrices null.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One mirror layout: the crop taken from the bitmap, the parts it is drawn into with the flip of
 * each further part, the drag direction and the area that all parts cover.
 */
public class MirrorMode {
    int partCount;
    RectF firstRect, secondRect, thirdRect, fourthRect;
    Matrix secondMatrix, thirdMatrix, fourthMatrix;
    int dragDirection;
    RectF totalArea;
    private RectF srcRect;
    /**
     * The rectangle is final and refilled in place, so rounding the crop allocates nothing.
     */
    private final Rect drawBitmapSrc = new Rect();

    public MirrorMode(int partCount, RectF src, RectF first, RectF second, RectF third, RectF fourth,
                      Matrix secondMatrix, Matrix thirdMatrix, Matrix fourthMatrix, int dragDirection,
                      RectF totalArea) {
        this.partCount = partCount;
        this.firstRect = first;
        this.secondRect = second;
        this.thirdRect = third;
        this.fourthRect = fourth;
        this.secondMatrix = secondMatrix;
        this.thirdMatrix = thirdMatrix;
        this.fourthMatrix = fourthMatrix;
        this.dragDirection = dragDirection;
        this.totalArea = totalArea;
        setSrcRect(src);
    }

    public MirrorMode(int partCount, RectF src, RectF first, RectF second, Matrix secondMatrix,
                      int dragDirection, RectF totalArea) {
        this(partCount, src, first, second, null, null, secondMatrix, null, null, dragDirection, totalArea);
    }

    /**
     * The crop in bitmap pixels; moving it in place moves the picture once updateBitmapSrc runs.
     */
    public RectF getSrcRect() {
        return srcRect;
    }

    public void setSrcRect(RectF src) {
        // The given rectangle is copied, so the caller can change its own RectF afterwards without
        // moving the crop.
        srcRect = new RectF(src);
        updateBitmapSrc();
    }

    public void updateBitmapSrc() {
        // round turns each float edge into its nearest int; for example, left 10.4 and right 99.6
        // become 10 and 100.
        srcRect.round(drawBitmapSrc);
    }

    public Rect getDrawBitmapSrc() {
        // The same Rect object is returned every time, with whatever values the last
        // updateBitmapSrc wrote into it.
        return drawBitmapSrc;
    }
}
