/*
 * Tests the effects screen as it is reached from the mirror editor. The setup runs the whole
 * pick-and-edit flow with an 80 by 60 picture, keeps the original bitmap, and opens the intent
 * that the editor's effects button sends. The tests then read the thumbnail list and the shown
 * image's bitmap to check filtering, saving and going back. filterCount, the size of the filter
 * pack, is the expected number of thumbnails.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZalmeVia.Effect.MirrorStyle.AppFlow;
import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.effects.ThumbnailItem;
import com.ZalmeVia.Effect.MirrorStyle.effects.ThumbnailsManager;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;
import com.zomato.photofilters.FilterPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {
    private EffectsActivity effects;
    private Bitmap original;
    private int filterCount;

    @Before
    public void openFromTheMirrorEditor() throws Exception {
        MirrorEditingActivity editor = AppFlow.open(MirrorEditingActivity.class,
                AppFlow.pick(R.id.btn_mirror, AppFlow.picture(80, 60)));
        // The picture is kept before any tap, so tests can check that filtering never replaced or
        // changed it.
        original = Globle.mBitmap;
        editor.findViewById(R.id.effects).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals("MIRROR", intent.getStringExtra("EFFECTS"));
        effects = AppFlow.open(EffectsActivity.class, intent);
        filterCount = FilterPack.getFilterPack(effects).size();
    }

    private RecyclerView thumbnails() {
        RecyclerView list = (RecyclerView) effects.findViewById(R.id.thumbnails);
        // measure and layout are run by hand to give the list a 2000 by 200 size, so it binds
        // holders for the rows that fit. findViewHolderForAdapterPosition only finds rows that are
        // bound.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        return list;
    }

    private Bitmap shown() {
        // This assumes the image view holds a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) ((ImageView) effects.findViewById(R.id.effects_image)).getDrawable()).getBitmap();
    }

    private void tap(int filter) {
        // Clicks the whole row view at that position. The row must be bound first, which
        // thumbnails() makes sure of through layout.
        thumbnails().findViewHolderForAdapterPosition(filter).itemView.performClick();
    }

    private void assertOpened(Intent intent) {
        assertEquals(MirrorEditingActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void opensWithThePictureAndOneThumbnailPerFilter() {
        assertSame(original, shown());
        assertEquals(filterCount, thumbnails().getAdapter().getItemCount());
    }

    @Test
    public void tapShowsThatFilterOnTheOriginal() {
        tap(2);                                           // Mono
        // Pixel (5,5) is in the red quarter, and after a mono filter its red and green channels
        // are equal.
        int grey = shown().getPixel(5, 5);
        assertEquals(Color.red(grey), Color.green(grey));
        tap(0);                                           // Bright, from the original red
        // The second filter is checked against the red original: a result still uneven in red and
        // green was not applied on top of the grey.
        int bright = shown().getPixel(5, 5);
        assertNotEquals(Color.RED, bright);
        assertNotEquals(Color.red(bright), Color.green(bright));
        // The shared picture is still pure red, so taps filter copies and not Globle.mBitmap.
        assertEquals(Color.RED, Globle.mBitmap.getPixel(5, 5));
    }

    @Test
    public void saveHandsTheChosenFilterToTheEditor() {
        tap(2);
        effects.findViewById(R.id.iv_save_effect).performClick();
        // assertSame checks that after saving, the shared bitmap is the very object on screen, not
        // another copy.
        assertSame(shown(), Globle.mBitmap);
        assertOpened(shadowOf(effects).getNextStartedActivity());
    }

    @Test
    public void saveWithoutAFilterKeepsThePicture() {
        effects.findViewById(R.id.iv_save_effect).performClick();
        // With no tap, saving hands back the original object unchanged.
        assertSame(original, Globle.mBitmap);
        assertOpened(shadowOf(effects).getNextStartedActivity());
    }

    @Test
    public void backReturnsToTheEditor() {
        effects.findViewById(R.id.iv_effect_Back).performClick();
        assertOpened(shadowOf(effects).getNextStartedActivity());
        // The back view and the system back both open the editor.
        effects.onBackPressed();
        assertOpened(shadowOf(effects).getNextStartedActivity());
    }

    @Test
    public void thumbnailsAreFilteredCopiesAndListedOncePerVisit() {
        ThumbnailItem item = new ThumbnailItem();
        item.image = Globle.mBitmap;
        item.filter = FilterPack.getFilterPack(effects).get(2);
        // The list is cleared first because it is static and may still hold the items the screen
        // built on creation.
        ThumbnailsManager.clearThumbs();
        ThumbnailsManager.addThumb(item);
        // An 80 by 60 picture gives a 120 by 90 thumbnail, so pixel (5,5) still falls in the red
        // quarter, which is now grey with red equal to blue.
        int grey = ThumbnailsManager.processThumbs(effects).get(0).image.getPixel(5, 5);
        assertEquals(Color.red(grey), Color.blue(grey));
        // processThumbs filtered a scaled copy, so the shared red picture is unchanged.
        assertEquals(Color.RED, Globle.mBitmap.getPixel(5, 5));

        // Reopening with the same intent must not append a second set, so the count stays at
        // filterCount.
        EffectsActivity again = AppFlow.open(EffectsActivity.class, effects.getIntent());
        RecyclerView list = (RecyclerView) again.findViewById(R.id.thumbnails);
        assertEquals(filterCount, list.getAdapter().getItemCount());
    }
}
