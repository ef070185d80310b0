/*
 * Provides test helpers that run real activities under Robolectric. start launches the start
 * screen. pick goes through the picker round trip by writing the picture to a temporary PNG and
 * returning it as the picked content. open builds and resumes a screen, then runs queued
 * main-looper work. draw renders a view into a bitmap for pixel checks. Every pick launches a new
 * start screen, so each call leaves Globle.mBitmap holding that call's picture.
 */
package com.ZalmeVia.Effect.MirrorStyle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import com.ZalmeVia.Effect.MirrorStyle.activities.FirstActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Drives the app as a user does: start it, pick a picture, open the screen that it leads to.
 */
public class AppFlow {

    /**
     * A picture in four coloured quarters: red, green on top, blue, yellow below.
     */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i % 2 picks the column and i / 2 picks the row. For example, i = 3 with a 60 by 40
            // picture fills (30,20)-(60,40) yellow. With an odd width the right column gets the
            // extra pixel.
            canvas.drawRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
        }
        return bitmap;
    }

    public static FirstActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start, post-create, resume and visible, so the layout is attached and
        // its views can be clicked.
        return Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
    }

    /**
     * Taps a button of the start screen, answers the picker with the picture and returns the
     * intent that the start screen sends next.
     */
    public static Intent pick(int button, Bitmap picture) throws IOException {
        FirstActivity first = start();
        first.findViewById(button).performClick();
        // This is the picker intent that onClick sent, and its request code is what receiveResult
        // hands back.
        Intent request = shadowOf(first).getNextStartedActivity();
        File file = File.createTempFile("picked", ".png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // receiveResult calls onActivityResult with the request's code, so the start screen
        // decodes the file, sets Globle.mBitmap and starts the matching screen.
        shadowOf(first).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(first).getNextStartedActivity();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the main-thread tasks posted during creation that are already due.
        idle(0);
        return activity;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due;
        // for example, a post delayed 2000 ms runs on idle(2000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Bitmap draw(android.view.View view, int width, int height) {
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap has the size the caller gives, not the view's own size, so anything the view
        // draws outside it is cut off.
        view.draw(new Canvas(shot));
        return shot;
    }
}
