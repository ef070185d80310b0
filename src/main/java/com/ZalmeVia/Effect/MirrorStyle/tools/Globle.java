/*
 * Holds one static field that any class can read or overwrite at any time.
 */
package com.ZalmeVia.Effect.MirrorStyle.tools;

import android.graphics.Bitmap;

/**
 * Holds the picture that each screen hands on to the next.
 */
public class Globle {
    public static Bitmap mBitmap;
}
