/*
 * Tests the free-crop screen by sending touch events straight to the last child of the crop_it
 * container and reading the static FreeCropView.points outline. It covers how the picture is
 * fitted to the screen, when the outline closes on its start, and what done cuts out and where it
 * hands the result for echo and for background. It also covers reset, rotate, and the back
 * button's rating prompt. Each open runs a fresh pick, so Globle.mBitmap holds the newly picked
 * picture.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalmeVia.Effect.MirrorStyle.AppFlow;
import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.rateapp.RateActivity;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;
import com.ZalmeVia.Effect.MirrorStyle.widget.FreeCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeCropActivityTest {
    /**
     * Set by open, so that the other helpers reach the screen under test.
     */
    private FreeCropActivity crop;

    private FreeCropActivity open(int button, int width, int height) throws Exception {
        crop = AppFlow.open(FreeCropActivity.class, AppFlow.pick(button, AppFlow.picture(width, height)));
        return crop;
    }

    private ViewGroup container() {
        return (ViewGroup) crop.findViewById(R.id.crop_it);
    }

    private void touch(int action, int x, int y) {
        ViewGroup container = container();
        // The event uses down time, event time and meta state 0, with coordinates in the view's
        // own pixels. Because the event goes straight to the child, the container's own touch
        // handling is skipped.
        container.getChildAt(container.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Traces a square around (40,40)-(200,170) in 16 points and lifts. */
    private void traceSquare() {
        touch(MotionEvent.ACTION_DOWN, 40, 40);
        for (int i = 1; i < 16; i++) {
            // side is which edge is being drawn, from 0 to 3, and step is the distance along it in
            // 40 px steps. The vertical edges scale the step by 130/160 to fit the 130 px height;
            // for example, i = 6 gives side 1, step 80 and the point (200, 105).
            int side = i / 4, step = i % 4 * 40;
            int x = side == 0 ? 40 + step : side == 1 ? 200 : side == 2 ? 200 - step : 40;
            int y = side == 0 ? 40 : side == 1 ? 40 + step * 130 / 160 : side == 2 ? 170 : 170 - step * 130 / 160;
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        // With 16 points already drawn, this lift passes the twelve-point rule that
        // liftClosesTheOutlinePastTwelvePoints checks, so the outline closes on its start.
        touch(MotionEvent.ACTION_UP, 40, 60);
    }

    private String nextScreen() {
        // This throws NullPointerException when no screen was started, so it is only used where
        // one is expected.
        return shadowOf(crop).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensThePictureFittedToTheScreenUnderTheHint() throws Exception {
        open(R.id.btn_echo, 100, 80);                  // grows in 10% steps to maxWidth - 60
        ViewGroup.LayoutParams grown = container().getLayoutParams();
        // Growing in 10% steps overshoots by less than one step, so the width lies in [259,
        // 284.9).
        assertTrue(grown.width >= 319 - 60 && grown.width < (319 - 60) * 1.1);
        // The 100 by 80 picture's 0.8 ratio survives fitting, within 0.02 to allow for int
        // rounding.
        assertEquals(0.8, grown.height / (double) grown.width, 0.02);
        // The closeView hint is shown at first and hides on its own click.
        assertTrue(crop.findViewById(R.id.closeView).isShown());
        crop.findViewById(R.id.closeView).performClick();
        assertFalse(crop.findViewById(R.id.closeView).isShown());

        open(R.id.btn_echo, 1000, 800);                // shrinks in 10% steps into the screen
        ViewGroup.LayoutParams shrunk = container().getLayoutParams();
        // Shrinking stops at the first width within 319, so the width lies in (287.1, 319], and
        // the height must fit within 410.
        assertTrue(shrunk.width <= 319 && shrunk.width > 319 * 0.9 && shrunk.height <= 410);
    }

    @Test
    public void withoutAPictureItCloses() throws Exception {
        Intent intent = AppFlow.pick(R.id.btn_echo, AppFlow.picture(200, 160));
        Globle.mBitmap = null;                         // as after the process was restored
        // The screen finishes itself during setup when no picture is shared.
        assertTrue(AppFlow.open(FreeCropActivity.class, intent).isFinishing());
    }

    @Test
    public void outlineClosedNearTheStartLeavesNoMagnifier() throws Exception {
        open(R.id.btn_echo, 200, 160);
        View view = container().getChildAt(container().getChildCount() - 1);
        AppFlow.draw(view, 100, 100);                  // the magnifier's source: the picture
        // The outline starts at (200,60), moves left along y = 100, and then comes back to
        // (201,61), one pixel off the start on each axis.
        touch(MotionEvent.ACTION_DOWN, 200, 60);
        for (int i = 1; i < 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 200 - i * 10, 100);
        }
        touch(MotionEvent.ACTION_MOVE, 201, 61);       // closes on the start
        // Pixel (5,5) still drawn red after closing shows the plain picture there, with no
        // magnifier left over it.
        assertEquals(Color.RED, AppFlow.draw(view, 100, 100).getPixel(5, 5));
    }

    @Test
    public void outlineClosesNearTheStartFromTheTenthPoint() throws Exception {
        open(R.id.btn_echo, 200, 160);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // DOWN made point 0 and these eight moves make points 1 to 8, so the next move is the
        // tenth point, at index 9.
        for (int i = 1; i < 9; i++) {
            touch(MotionEvent.ACTION_MOVE, 50 + i * 10, 80);
        }
        touch(MotionEvent.ACTION_MOVE, 51, 51);        // near the start, but only the tenth point
        touch(MotionEvent.ACTION_MOVE, 53, 50);        // 3 px away: not near enough
        // There are 11 points, so neither the tenth nor the eleventh move closed the outline.
        assertEquals(11, FreeCropView.points.size());
        touch(MotionEvent.ACTION_MOVE, 52, 50);        // 2 px away: closes on the start point
        // The closing move is stored as the start point itself, at index 11, not where the finger
        // was.
        assertEquals(new Point(50, 50), FreeCropView.points.get(11));
        touch(MotionEvent.ACTION_MOVE, 150, 150);      // no more drawing
        // After closing, moves add nothing, so the size stays at 12.
        assertEquals(12, FreeCropView.points.size());
    }

    @Test
    public void liftClosesTheOutlinePastTwelvePoints() throws Exception {
        open(R.id.btn_echo, 200, 160);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // DOWN is point 0, and nine moves make points 1 to 9.
        for (int i = 1; i < 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 10 + i * 10, 100);
        }
        touch(MotionEvent.ACTION_UP, 120, 100);        // 11 points: still open
        // This lift is kept as an ordinary point at index 10, not replaced by the start.
        assertEquals(new Point(120, 100), FreeCropView.points.get(10));
        // A second DOWN continues the same outline at index 11 instead of starting over.
        touch(MotionEvent.ACTION_DOWN, 130, 100);
        touch(MotionEvent.ACTION_UP, 140, 100);        // 13 points: closed on the start
        // The second lift sits at index 12, and the start (10,10) is appended after it at index
        // 13, which gives 14 points.
        assertEquals(14, FreeCropView.points.size());
        assertEquals(new Point(10, 10), FreeCropView.points.get(13));
    }

    @Test
    public void doneWithoutOutlineAsksForOneAndSavesNothing() throws Exception {
        open(R.id.btn_echo, 200, 160);
        Bitmap picked = Globle.mBitmap;
        crop.findViewById(R.id.done).performClick();
        // Advances 2.5 s of main-looper time, so any delayed work from done has run before the
        // checks.
        AppFlow.idle(2500);
        TextView message = (TextView) crop.findViewById(R.id.snackbar_text);
        assertEquals("Please Crop it", message.getText().toString());
        assertEquals(Color.WHITE, message.getCurrentTextColor());
        // Nothing was cut: the shared bitmap is still the picked object, and no screen was
        // started.
        assertSame(picked, Globle.mBitmap);
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void doneCutsOutTheOutlineAndHandsItToTheMirrorEditor() throws Exception {
        open(R.id.btn_echo, 200, 160);
        traceSquare();
        crop.findViewById(R.id.done).performClick();
        // This is the cut-out shown in our_image right after done, before the delayed hand-off.
        Bitmap cut = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.our_image)).getDrawable()).getBitmap();
        // (110,100) lies inside the traced square (40..200 by 40..170) and keeps the picture's
        // red, while (10,400) and (300,400) lie outside it and are fully transparent.
        assertEquals(Color.RED, cut.getPixel(110, 100));
        assertEquals(0, Color.alpha(cut.getPixel(10, 400)));
        assertEquals(0, Color.alpha(cut.getPixel(300, 400)));

        // The hand-off to the next screen is due within 2 s of done.
        AppFlow.idle(2000);
        assertEquals(MirrorEditingActivity.class.getName(), nextScreen());
        View shown = crop.findViewById(R.id.rootRelative);
        // The handed-on bitmap is as wide as rootRelative and has red at the same (110,100), so it
        // uses the same screen coordinates as the outline.
        assertEquals(shown.getWidth(), Globle.mBitmap.getWidth());
        assertEquals(Color.RED, Globle.mBitmap.getPixel(110, 100));
    }

    @Test
    public void doneOnAnOpenOutlineCutsOnlyWhatItEncloses() throws Exception {
        open(R.id.btn_echo, 200, 160);
        // Seven moves with no DOWN first trace three sides of a rectangle from (150,30) round to
        // (150,180); the left side is never drawn.
        int[][] outline = {{150, 30}, {200, 30}, {250, 30}, {250, 100}, {250, 180}, {200, 180}, {150, 180}};
        for (int[] point : outline) {
            touch(MotionEvent.ACTION_MOVE, point[0], point[1]);
        }
        touch(MotionEvent.ACTION_UP, 150, 180);        // still open
        crop.findViewById(R.id.done).performClick();
        Bitmap cut = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.our_image)).getDrawable()).getBitmap();
        // (200,105) lies inside the rectangle that the open outline bounds and keeps nearly full
        // alpha, while (60,50) lies outside it and is cleared.
        assertTrue(Color.alpha(cut.getPixel(200, 105)) > 200);
        assertEquals(0, Color.alpha(cut.getPixel(60, 50)));
    }

    @Test
    public void doneForABackgroundOpensTheBackgroundScreen() throws Exception {
        open(R.id.btn_bg, 200, 160);
        traceSquare();
        crop.findViewById(R.id.done).performClick();
        AppFlow.idle(2000);
        // With isBG set, done hands on to the background screen instead of the mirror editor.
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(BGEditingActivity.class.getName(), next.getComponent().getClassName());
        BGEditingActivity background = AppFlow.open(BGEditingActivity.class, next);
        // BGEditingActivity sets its ImageView as the content view, so that view is the first
        // child of android.R.id.content.
        ImageView image = (ImageView) ((ViewGroup) background.findViewById(android.R.id.content)).getChildAt(0);
        // assertSame checks that the background screen shows the very bitmap the crop handed on.
        assertSame(Globle.mBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void resetClearsTheOutlineForANewOne() throws Exception {
        open(R.id.btn_echo, 200, 160);
        traceSquare();
        crop.findViewById(R.id.reset).performClick();
        // Reset empties the static points list, and the next DOWN starts a new outline with a
        // single point.
        assertEquals(0, FreeCropView.points.size());
        touch(MotionEvent.ACTION_DOWN, 30, 30);
        assertEquals(1, FreeCropView.points.size());
    }

    @Test
    public void rotateTurnsThePictureAQuarter() throws Exception {
        open(R.id.btn_echo, 200, 160);
        // A quarter turn swaps the container's width and height.
        int width = container().getLayoutParams().width, height = container().getLayoutParams().height;
        crop.findViewById(R.id.rotate).performClick();
        assertEquals(height, container().getLayoutParams().width);
        assertEquals(width, container().getLayoutParams().height);
    }

    @Test
    public void backAsksForARatingUntilRated() throws Exception {
        open(R.id.btn_echo, 200, 160);
        // The first back press, before any rating, opens the rating screen.
        crop.onBackPressed();
        assertEquals(RateActivity.class.getName(), nextScreen());

        // The rating screen is opened with an empty intent, since it reads nothing from it.
        RateActivity rate = AppFlow.open(RateActivity.class, new Intent());
        rate.findViewById(R.id.btn_later).performClick();
        assertEquals(FirstActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());

        rate = AppFlow.open(RateActivity.class, new Intent());
        // Rate stores posi 51 and opens the store page for this package.
        rate.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.ZalmeVia.Effect.MirrorStyle"), store.getData());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(rate).getInt("posi", 0) > 50);

        // The same crop screen, now that posi is over 50, goes straight to the start screen.
        crop.onBackPressed();
        assertEquals(FirstActivity.class.getName(), nextScreen());
    }
}
