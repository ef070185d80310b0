/*
 * Tests the saved-pictures list under Robolectric, reaching it the way a user does: the start
 * screen's saved button opens SavedFiles. Setup writes two pictures, an 80x60 edit saved through
 * the editor's save button and a 40x30 picture through Utils.storeFinalBitmap. It then backdates
 * the first and adds a temp subfolder beside them. The row helper lays out the RecyclerView so its
 * holders exist, and yes confirms the latest alert dialog. Each test can then click a row's image,
 * share, wallpaper or delete control and read what followed.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZalmeVia.Effect.MirrorStyle.AppFlow;
import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.tools.Utils;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
    /**
     * older is the edited picture and newer the 40x30 one, both in the folder the list shows.
     */
    private File older, newer;

    @Before
    public void saveTwoPictures() throws Exception {
        MirrorEditingActivity editor = AppFlow.open(MirrorEditingActivity.class,
                AppFlow.pick(R.id.btn_mirror, AppFlow.picture(80, 60)));
        editor.findViewById(R.id.save).performClick();
        AppFlow.idle(200);
        // Utils.filepath names the last picture written, so it is read right after each save.
        older = new File(Utils.filepath);
        // Both files are written moments apart, so moving the first back 60000 ms, one minute,
        // makes the newest-first order certain.
        older.setLastModified(older.lastModified() - 60000);
        Utils.storeFinalBitmap(editor, AppFlow.picture(40, 30));
        newer = new File(Utils.filepath);
        // A subfolder beside the pictures; the count of 2 below shows that the list skips it.
        new File(older.getParentFile(), "temp").mkdirs();
    }

    private SavedFiles openList() {
        // AppFlow.start gives the first screen, whose saved button starts SavedFiles; the list is
        // then opened from that started intent.
        android.app.Activity first = AppFlow.start();
        first.findViewById(R.id.btn_saved).performClick();
        return AppFlow.open(SavedFiles.class, shadowOf(first).getNextStartedActivity());
    }

    private ImageViewHolder row(SavedFiles list, int position) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.saved_list);
        // measure(0, 0) and a 320x2000 layout give both rows room, so
        // findViewHolderForAdapterPosition finds them. Before layout it returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 2000);
        return (ImageViewHolder) rows.findViewHolderForAdapterPosition(position);
    }

    private void yes() {
        // Confirms the latest alert dialog, then idles so the action it starts can run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(0);
    }

    @Test
    public void listsTheSavedPicturesNewestFirst() throws Exception {
        SavedFiles list = openList();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.saved_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.empty_text).getVisibility());
        ImageViewHolder first = row(list, 0);
        // The thumbnail arrives after the row itself. This loop polls up to 50 times, 100 ms
        // apart, about five seconds in all, before asserting the thumbnail is there.
        for (int i = 0; i < 50 && first.image.getDrawable() == null; i++) {
            Thread.sleep(100);
            AppFlow.idle(10);
        }
        assertNotNull(first.image.getDrawable());

        // Row 0 is the newest file, so its image opens SaveActivityNew with newer's path in the ss
        // extra.
        first.image.performClick();
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals(SaveActivityNew.class.getName(), shown.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), shown.getStringExtra("ss"));
    }

    @Test
    public void emptyFolderSaysSo() {
        // With both pictures gone only the temp subfolder is left, and the list still counts as
        // empty.
        older.delete();
        newer.delete();
        SavedFiles list = openList();
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.saved_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() {
        SavedFiles list = openList();
        // Row 1 is the older picture. Share wraps a send intent in a chooser and passes the file
        // as a content uri under the app's provider authority, ending in the file's name.
        row(list, 1).share.performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals("com.ZalmeVia.Effect.MirrorStyle.provider", picture.getAuthority());
        assertEquals(older.getName(), picture.getLastPathSegment());
    }

    @Test
    public void wallpaperIsSetAfterYes() {
        SavedFiles list = openList();
        row(list, 0).wallpaper.performClick();
        // The wallpaper is set only after Yes. Its 40 px width shows that row 0's 40x30 picture
        // was used at its own size.
        yes();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(list)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(40, wallpaper.getWidth());
    }

    @Test
    public void deleteRemovesThePictureAfterYes() {
        SavedFiles list = openList();
        // Delete also waits for Yes. Afterwards the file is gone, a toast confirms it, and the
        // list restarts itself with one row.
        row(list, 0).delete.performClick();
        yes();
        assertFalse(newer.exists());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        SavedFiles reopened = AppFlow.open(SavedFiles.class, shadowOf(list).getNextStartedActivity());
        assertEquals(1, ((RecyclerView) reopened.findViewById(R.id.saved_list)).getAdapter().getItemCount());
    }

    @Test
    public void nativeAdEntryShowsInItsOwnRow() {
        SavedFiles list = openList();
        // A list holding only an anonymous native ad, so getItemViewType(0) gives the ad row type
        // and the adapter builds and binds an ad row instead of a picture row.
        ArrayList<Object> entries = new ArrayList<Object>();
        entries.add(new UnifiedNativeAd() {
            public String getHeadline() { return "Headline"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public NativeAd.Image getIcon() { return null; }
        });
        FilesAdapter adapter = new FilesAdapter(list, entries);
        // A bare FrameLayout serves only as the parent for inflating the row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        View ad = holder.itemView;
        assertEquals("Headline", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body", ((TextView) ad.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((Button) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
        // The ad's null icon makes the row hide its icon view.
        assertEquals(View.GONE, ad.findViewById(R.id.ad_icon).getVisibility());
    }
}
