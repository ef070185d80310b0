/*
 * Checks the start screen through AppFlow. It covers the buttons and folders after launch, the
 * picker round trip for each editor button, and the toast path for a file that is not a picture.
 * Every pick runs on a freshly launched start screen, and each check relies on Globle.mBitmap
 * being set before the next screen opens.
 */
package com.ZalmeVia.Effect.MirrorStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.ZalmeVia.Effect.MirrorStyle.activities.FirstActivity;
import com.ZalmeVia.Effect.MirrorStyle.activities.FreeCropActivity;
import com.ZalmeVia.Effect.MirrorStyle.activities.MirrorEditingActivity;
import com.ZalmeVia.Effect.MirrorStyle.activities.SavedFiles;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * The start as the launcher does it; also writes target/start-screen.png to look at.
     */
    @Test
    public void startShowsItsButtonsAndMakesTheFolders() throws Exception {
        FirstActivity first = AppFlow.start();
        for (int id : new int[]{R.id.btn_mirror, R.id.btn_echo, R.id.btn_bg, R.id.btn_saved}) {
            // isShown needs the view and all its ancestors to be visible and attached, so a button
            // hidden by its layout fails here.
            assertTrue(first.findViewById(id).isShown());
        }
        assertTrue(new File(Environment.getExternalStorageDirectory(), "echo_crazy").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "onexEcho").isDirectory());

        // The decor view is the window's root, so the shot holds everything the screen draws.
        View screen = first.getWindow().getDecorView();
        Bitmap shot = AppFlow.draw(screen, screen.getWidth(), screen.getHeight());
        // target is relative to the test's working directory, and mkdirs makes it when it is
        // missing.
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        first.findViewById(R.id.btn_saved).performClick();
        // The saved-pictures button skips the picker, so the next started activity is SavedFiles
        // itself.
        assertEquals(SavedFiles.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPictureOpensTheChosenEditor() throws Exception {
        Bitmap picture = AppFlow.picture(60, 40);
        // In a 60 by 40 picture, pixel (5,5) lies in the red quarter. A match shows that the
        // decoded picture reached Globle.mBitmap.
        Intent mirror = AppFlow.pick(R.id.btn_mirror, picture);
        assertEquals(MirrorEditingActivity.class.getName(), mirror.getComponent().getClassName());
        assertEquals(picture.getPixel(5, 5), Globle.mBitmap.getPixel(5, 5));

        Intent echo = AppFlow.pick(R.id.btn_echo, picture);
        assertEquals(FreeCropActivity.class.getName(), echo.getComponent().getClassName());
        assertTrue(echo.getBooleanExtra("isEcho", false));

        // Any button other than mirror and echo falls to the background branch, which sets isBG.
        Intent background = AppFlow.pick(R.id.btn_bg, picture);
        assertEquals(FreeCropActivity.class.getName(), background.getComponent().getClassName());
        assertTrue(background.getBooleanExtra("isBG", false));
    }

    @Test
    public void unreadablePictureToastsAndOpensNothing() throws Exception {
        FirstActivity first = AppFlow.start();
        first.findViewById(R.id.btn_mirror).performClick();
        Intent request = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        File notAPicture = File.createTempFile("broken", ".jpg");
        FileOutputStream out = new FileOutputStream(notAPicture);
        // These bytes are not an image, so decodeStream returns null without throwing.
        out.write("not a picture".getBytes());
        out.close();
        shadowOf(first).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));

        // Nothing was started after the result, because the null picture ended onActivityResult
        // before any intent went out.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertEquals("Could not read this picture", ShadowToast.getTextOfLatestToast());
    }
}
