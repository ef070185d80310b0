/*
 * Returns one fixed size from a static method, so every caller gets the same number.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

public class Utility {
    /**
     * The size, in pixels, that saveBitmap scales a saved picture to.
     */
    public static int maxSizeForSave() {
        return 2160;
    }
}
