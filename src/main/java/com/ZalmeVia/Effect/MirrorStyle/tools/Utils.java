/*
 * Saves a picture to external storage and records where it went in the static filepath, which
 * other classes can read later.
 */
package com.ZalmeVia.Effect.MirrorStyle.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    /**
     * The path of the last picture that storeFinalBitmap wrote.
     */
    public static String filepath;

    /**
     * Writes the picture as a JPEG into the saved-pictures folder, echo_crazy/, and keeps its path
     * in filepath. Returns false when the file cannot be written.
     */
    public static boolean storeFinalBitmap(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/echo_crazy/");
        // The folder is made again here, so saving works even if the start screen never ran.
        dir.mkdirs();
        File file = new File(dir, "Echo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The stream is closed before the path is
            // recorded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // filepath is set only after a write that threw nothing, so after a failure it keeps the
        // path of the previous save.
        filepath = file.getAbsolutePath();
        return true;
    }
}
