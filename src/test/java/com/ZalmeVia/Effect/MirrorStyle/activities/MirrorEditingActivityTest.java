/*
 * Drives MirrorEditingActivity under Robolectric, with each test starting from an editor that
 * AppFlow opens after picking a 200x160 picture through the mirror button. Tests read the view's
 * fields directly (mirrorView, currentModeIndex, screenWidth, the touch flags and the mode's drag
 * direction), click the activity's buttons, and check pixels rendered by drawMirror. The save
 * helper clicks save, waits through AppFlow.idle and returns the activity it started. Later checks
 * then read the static MirrorEditingActivity.resultBitmap and Utils.filepath that saving leaves
 * behind. Because those statics and Globle.mBitmap outlive one activity, each check reads them
 * right after the action that sets them.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ZalmeVia.Effect.MirrorStyle.AppFlow;
import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;
import com.ZalmeVia.Effect.MirrorStyle.tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MirrorEditingActivityTest {
    /**
     * A fresh editor for each test, so drag directions and touch flags changed by one test never
     * reach the next.
     */
    private MirrorEditingActivity editor;

    @Before
    public void openFromTheStart() throws Exception {
        // The 200x160 size fixes the numbers below: moveRect keeps crops within 0..200 across and
        // 0..160 down, and the save sizes scale from it.
        editor = AppFlow.open(MirrorEditingActivity.class, AppFlow.pick(R.id.btn_mirror, AppFlow.picture(200, 160)));
    }

    private Bitmap drawMirror() {
        // Renders the mirror view at the activity's screen size into a bitmap, so tests check real
        // pixels instead of the view's state.
        return AppFlow.draw(editor.mirrorView, editor.screenWidth, editor.screenHeight);
    }

    private void touch(int action, float x, float y) {
        // Builds an event with down time, event time and meta state all 0, and sends it straight
        // to mirrorView, not through the activity's own dispatch.
        editor.mirrorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void opensThePictureInTwoMirroredHalvesAndFallsBackOnAds() {
        assertEquals(editor.findViewById(R.id.layout_mirror_activity), editor.mirrorView.getParent());
        // Layout 1 is the one the editor starts in, before any layout button is pressed.
        assertEquals(1, editor.mirrorView.currentModeIndex);
        RectF area = editor.mirrorView.getCurrentMirrorMode().totalArea;
        Bitmap shot = drawMirror();
        // Pixels are sampled inside the mirrored area, where left + 10 and right - 11 are the same
        // distance in from each edge because the last column is right - 1. The same red on both
        // sides shows each half is drawn.
        assertEquals(Color.RED, shot.getPixel((int) area.left + 10, (int) area.top + 10));
        assertEquals(Color.RED, shot.getPixel((int) area.right - 11, (int) area.top + 10));
        // The Facebook banner's error hides the placeholder and hands on to the AdMob banner.
        assertEquals(View.GONE, editor.findViewById(R.id.idImageViewPic).getVisibility());
    }

    @Test
    public void withoutAPictureItToastsAndCloses() {
        // The activity takes its picture from the static Globle.mBitmap, so with it cleared,
        // create() alone makes the activity toast and finish.
        Globle.mBitmap = null;
        MirrorEditingActivity empty = Robolectric.buildActivity(MirrorEditingActivity.class).create().get();
        assertTrue(empty.isFinishing());
        assertEquals("Could not load the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutButtonDrawsThatLayoutAndHighlightsItAlone() {
        editor.findViewById(R.id.button_m5).performClick();
        assertEquals(5, editor.mirrorView.currentModeIndex);
        RectF area = editor.mirrorView.getCurrentMirrorMode().totalArea;
        Bitmap shot = drawMirror();
        // Layout 5 mirrors one quarter both ways, so opposite corners match.
        int corner = shot.getPixel((int) area.left + 5, (int) area.top + 5);
        // +5 and -6 mirror each other, as 10 and 11 do above, so this compares the top-left pixel
        // with its image at the bottom right.
        assertEquals(corner, shot.getPixel((int) area.right - 6, (int) area.bottom - 6));
        assertEquals(Color.RED, corner);

        int selection = editor.getResources().getColor(R.color.selection_color);
        // The 16 highlight cells are looked up by name, mirrorBg_m0 to mirrorBg_m15. Only the
        // chosen cell gets a selection-colour background, and the rest have no background at all,
        // not a transparent one.
        for (int i = 0; i < 16; i++) {
            View cell = editor.findViewById(editor.getResources().getIdentifier("mirrorBg_m" + i, "id", editor.getPackageName()));
            if (i == 5) {
                assertEquals(selection, ((ColorDrawable) cell.getBackground()).getColor());
            } else {
                assertNull(cell.getBackground());
            }
        }
    }

    @Test
    public void dragMovesTheCropAndTheViewDrawsIt() {
        MirrorMode mode = editor.mirrorView.getCurrentMirrorMode();
        float left = mode.getSrcRect().left;
        // The finger goes down near the right edge, so in the right half, and moves 10 px left. In
        // layout 1 the crop's left edge follows by the same 10 px.
        touch(MotionEvent.ACTION_DOWN, editor.screenWidth - 20, 200);
        touch(MotionEvent.ACTION_MOVE, editor.screenWidth - 30, 200);
        assertEquals(left - 10, mode.getSrcRect().left, 0.01);
        // getDrawBitmapSrc is the rounded integer copy of the crop that the view draws from.
        assertEquals(Math.round(left - 10), mode.getDrawBitmapSrc().left);
        save();                                          // the live view keeps the dragged crop
        assertEquals(left - 10, editor.mirrorView.getCurrentMirrorMode().getSrcRect().left, 0.01);
    }

    @Test
    public void moveRectFollowsDirectionAndHalfAndStopsAtTheEdges() {
        // moveRect gets its own 80x160 crop, spanning 60..140 of the 200 px picture. It reads
        // touchedLeftHalf, touchedTopHalf and the current mode's dragDirection to choose the sign
        // of each move.
        MirrorEditingActivity.MirrorView view = editor.mirrorView;
        RectF crop = new RectF(60, 0, 140, 160);
        view.touchedLeftHalf = true;
        view.moveRect(crop, 10, 0);                      // direction 1, left half: against the finger
        assertEquals(50, crop.left, 0.01);
        view.touchedLeftHalf = false;
        view.moveRect(crop, 10, 0);
        assertEquals(60, crop.left, 0.01);
        // Moving -100 from a left edge of 60 would give -40, so the crop stops at 0 and keeps its
        // 80 px width, which puts right at 80.
        view.moveRect(crop, -100, 0);                    // clamped at the left edge
        assertEquals(0, crop.left, 0.01);
        assertEquals(80, crop.right, 0.01);
        // From 0..80, +500 would pass the picture's 200 px width, so the crop stops with right at
        // 200 and left at 120.
        view.moveRect(crop, 500, 0);                     // clamped at the right edge
        assertEquals(200, crop.right, 0.01);

        view.getCurrentMirrorMode().dragDirection = 4;   // direction 4 turns the sign
        // With the sign turned, -10 in the right half pushes the crop right, but it already
        // touches 200 and does not move. +10 then pulls it back to 190.
        view.moveRect(crop, -10, 0);
        assertEquals(200, crop.right, 0.01);
        view.moveRect(crop, 10, 0);
        assertEquals(190, crop.right, 0.01);
        view.touchedLeftHalf = true;
        view.getCurrentMirrorMode().dragDirection = 6;   // direction 6 ignores the half
        // Direction 6 moves with the finger although touchedLeftHalf is true, where direction 1 in
        // the left half moved against it: -10 takes right from 190 to 180.
        view.moveRect(crop, -10, 0);
        assertEquals(180, crop.right, 0.01);

        crop.set(0, 30, 200, 130);
        view.touchedTopHalf = false;
        view.getCurrentMirrorMode().dragDirection = 3;   // vertical, sign turned
        // The sign is turned, so -20 moves the 100 px tall crop down by 20, taking top from 30 to
        // 50. The next -500 stops at the picture's 160 px bottom, leaving top at 60.
        view.moveRect(crop, 0, -20);
        assertEquals(50, crop.top, 0.01);
        view.moveRect(crop, 0, -500);
        assertEquals(160, crop.bottom, 0.01);
        view.getCurrentMirrorMode().dragDirection = 2;   // no drag at all
        // Neither axis moves in direction 2, so the crop stays where the clamp above left it.
        view.moveRect(crop, 15, 15);
        assertEquals(new RectF(0, 60, 200, 160), crop);
    }

    @Test
    public void mirrorsButtonHidesAndShowsThePanel() {
        View panel = editor.findViewById(R.id.mirror_combinations);
        ImageView mirrors = (ImageView) editor.findViewById(R.id.mirrors);
        // The panel starts visible, so the first click hides it with INVISIBLE, which keeps its
        // space, and turns the button's highlight transparent.
        mirrors.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) mirrors.getBackground()).getColor());
        mirrors.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(editor.getResources().getColor(R.color.selection_color), ((ColorDrawable) mirrors.getBackground()).getColor());
    }

    /**
     * Clicks save, lets the save finish through AppFlow.idle(200), and returns the started
     * activity, or null when none was started, which the failure test relies on.
     */
    private Intent save() {
        editor.findViewById(R.id.save).performClick();
        AppFlow.idle(200);
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void saveWritesThePictureAndShowsIt() {
        Intent shown = save();
        assertEquals(SaveActivityNew.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("ss");
        // The shown path is the one left in the static Utils.filepath, and the file sits directly
        // in echo_crazy on external storage.
        assertEquals(Utils.filepath, path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "echo_crazy"), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(MirrorEditingActivity.resultBitmap.getWidth(), saved.getWidth());
        // Saving also leaves exactly one entry in the onexEcho folder.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "onexEcho").list().length);

        // Opening SaveActivityNew with the same intent shows the saved file: its first content
        // child is an ImageView whose bitmap height matches the decoded file.
        SaveActivityNew screen = AppFlow.open(SaveActivityNew.class, shown);
        ImageView image = (ImageView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(saved.getHeight(), ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void saveSizeFollowsTheLayout() {
        editor.findViewById(R.id.button_m0).performClick();
        save();
        // 200x160 fitted to 320 px wide, then its longer side to 2160.
        assertEquals(2160, MirrorEditingActivity.resultBitmap.getWidth());
        // Worked through: 160 * 320 / 200 = 256, then 256 * 2160 / 320 = 1728.
        assertEquals(1728, MirrorEditingActivity.resultBitmap.getHeight());

        // Layout 3 gives a square result at the same 2160 size, so the result takes the chosen
        // layout's shape, not the picture's.
        editor.findViewById(R.id.button_m3).performClick();
        save();
        // The mirrored area of a 16:16 layout, at the save size, in even pixels.
        assertEquals(2160, MirrorEditingActivity.resultBitmap.getWidth());
        assertEquals(2160, MirrorEditingActivity.resultBitmap.getHeight());
    }

    @Test
    public void saveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        // Replacing the echo_crazy folder with a plain file of that name makes the write fail.
        // assertTrue confirms the file was made, and creating it would fail if delete had left a
        // non-empty folder in place.
        File folder = new File(Environment.getExternalStorageDirectory(), "echo_crazy");
        folder.delete();
        assertTrue(folder.createNewFile());
        // No activity starts, and the user sees the error toast instead.
        assertNull(save());
        assertEquals("Something Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back does not leave at once but shows a dialog; No closes it and the editor stays open.
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // The next back press shows the dialog again, and Yes starts FirstActivity and finishes
        // the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(FirstActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
