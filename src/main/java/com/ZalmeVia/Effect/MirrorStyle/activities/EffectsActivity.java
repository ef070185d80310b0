/*
 * Shows the bitmap held in Globle.mBitmap, builds a horizontal strip of filter thumbnails from it,
 * and previews whichever filter the user taps. onCreate wires the views, starts loading two
 * interstitial ads and a banner, then fills the thumbnail list. Tapping a thumbnail replaces
 * effectsBmp with a filtered copy. Saving writes effectsBmp back into Globle.mBitmap and returns
 * to MirrorEditingActivity, either directly or after an interstitial closes. Globle.mBitmap is the
 * state shared with other screens; it is read in onCreate, while binding thumbnails and on every
 * thumbnail tap.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.effects.ThumbnailCallback;
import com.ZalmeVia.Effect.MirrorStyle.effects.ThumbnailItem;
import com.ZalmeVia.Effect.MirrorStyle.effects.ThumbnailsAdapter;
import com.ZalmeVia.Effect.MirrorStyle.effects.ThumbnailsManager;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.List;

public class EffectsActivity extends Activity implements ThumbnailCallback, View.OnClickListener {
    /**
     * Banner views set up in loadBanerAd. The Facebook banner is created in code and added to
     * bottomMainLayout, and the AdMob view from the layout is loaded only when that banner fails.
     */
    RelativeLayout bottomMainLayout;
    LinearLayout fbBannerLayout;
    ImageView adImageView;
    AdView fbAdView;
    com.google.android.gms.ads.AdView admobAdView;

    static {
        // Loads the native image-processing library once, when the class is initialized, so it is
        // in place before any Filter from the filter pack is applied.
        System.loadLibrary("NativeImageProcessor");
    }

    private ImageView effectsImg;
    private ImageView effectsSave;

    private RelativeLayout effectsLay;

    private ImageView effectsBack;
    /**
     * Bitmap currently previewed and published by the save button. It starts as Globle.mBitmap and
     * is replaced by each filtered copy.
     */
    private Bitmap effectsBmp;
    private Animation slide_up;
    /**
     * interstitial uses the primary unit. interstitial2 gets the backup unit id and a load request
     * only after the primary fails to load, so until then it reports not loaded.
     */
    private InterstitialAd interstitial, interstitial2;

    /**
     * Value of the "EFFECTS" intent extra. Only "MIRROR" makes back and save start
     * MirrorEditingActivity.
     */
    private String openedFrom;

    private RecyclerView thumbListView;

    /**
     * Gives the RecyclerView a horizontal layout manager before the adapter exists, then schedules
     * the adapter binding.
     */
    private void intializeEffects() {

        thumbListView = findViewById(R.id.thumbnails);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.scrollToPosition(0);
        thumbListView.setLayoutManager(linearLayoutManager);

        bindDataToAdapter();
    }

    private void bindDataToAdapter() {
        // The Handler is created on the main thread, so posting defers thumbnail building until
        // after onCreate returns while still running on the UI thread, where setAdapter may be
        // called.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap thumbImg = Globle.mBitmap;
                Log.d("gani", String.valueOf(thumbImg));

                // Clears thumbnails queued earlier so the list holds only the items added in this
                // pass.
                ThumbnailsManager.clearThumbs();

                List<Filter> filters = FilterPack.getFilterPack(getApplicationContext());

                // Each filter is paired with the same source bitmap. With N filters in the pack, N
                // items are queued, and processThumbs turns them into the list that is shown.
                for (Filter filter : filters) {
                    ThumbnailItem thumbnailItem = new ThumbnailItem();
                    thumbnailItem.image = thumbImg;
                    thumbnailItem.filter = filter;

                    ThumbnailsManager.addThumb(thumbnailItem);

                }

                List<ThumbnailItem> thumbs = ThumbnailsManager.processThumbs(EffectsActivity.this);
                Log.d("gani", String.valueOf(thumbs.size()));

                // The activity is passed as the ThumbnailCallback, so a tap on an item reaches
                // onThumbnailClick.
                RecyclerView.Adapter adapter = new ThumbnailsAdapter(thumbs, EffectsActivity.this);

                thumbListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Starts loading the primary interstitial and installs listeners. If the primary fails, its
     * listener falls back to the backup unit. Closing either ad starts MirrorEditingActivity,
     * which is how save navigates when an ad was shown.
     */
    private void loadAdmobFullAD() {
        try {
            interstitial = new InterstitialAd(this);
            interstitial2 = new InterstitialAd(this);

            interstitial.setAdUnitId(this.getResources().getString(R.string.ADMOB_FULLAD_ID));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

        } catch (Exception e) {

        }


        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // fall back to the backup interstitial unit
                try {
                    // The backup unit is requested only here, after the primary failed, so at
                    // start only one interstitial request is made.
                    interstitial2.setAdUnitId(EffectsActivity.this.getResources().getString(R.string.ADMOB_FULLAD_BACKUP_ID));
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    interstitial2.loadAd(adRequest2);

                } catch (Exception e) {

                }


                interstitial2.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Requests a fresh backup ad once this one closes, so a later save can
                        // show the backup unit again, then opens the editor.
                        AdRequest adRequest2 = new AdRequest.Builder().build();
                        interstitial2.loadAd(adRequest2);

                        startActivity(new Intent(EffectsActivity.this, MirrorEditingActivity.class));

                    }

                });// end 2nd interstival

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Unlike the backup listener, no new primary ad is requested here before moving to
                // the editor.
                startActivity(new Intent(EffectsActivity.this, MirrorEditingActivity.class));

            }
        });

    }


    /**
     * Tries the Facebook banner first. On its error callback, or on an exception while creating
     * it, the AdMob banner from the layout is loaded instead. adImageView is visible only once the
     * Facebook banner has loaded.
     */
    private void loadBanerAd() {
        admobAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        bottomMainLayout = (RelativeLayout) findViewById(R.id.botmainlay);
        fbBannerLayout = (LinearLayout) findViewById(R.id.fb_baner_lay);
        adImageView = (ImageView) findViewById(R.id.idImageViewPic);

        // Instantiate an AdView view
        try {

            fbAdView = new AdView(getApplicationContext(), getResources().getString(R.string.FACEBOOK_BANER_AD), AdSize.BANNER_HEIGHT_50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.rightMargin = 5;
            params.leftMargin = 5;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bottomMainLayout.addView(fbAdView, params);
            fbAdView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    adImageView.setVisibility(View.GONE);

                    try {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        admobAdView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    adImageView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            // Request an ad
            fbAdView.loadAd();
        } catch (Exception e1) {
            // Creating or adding the Facebook banner threw, so the AdMob view is loaded directly.
            AdRequest request = new AdRequest.Builder()
                    .build();
            admobAdView.loadAd(request);

        }

    }

    /**
     * Shows the primary interstitial if it is ready, otherwise the backup. If neither is loaded,
     * nothing is shown.
     */
    public void callAdmobAD() {
        try {
            if (interstitial.isLoaded()) {
                displayInterstitial();
            } else if (interstitial2.isLoaded()) {

                displayInterstitial2();

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Re-checks readiness so the method can be called on its own without trying to show an
     * unloaded ad.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void displayInterstitial2() {
        if (interstitial2.isLoaded()) {
            interstitial2.show();
        }
    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so back does not finish this activity. It only
        // starts MirrorEditingActivity when openedFrom is "MIRROR".
        if (openedFrom.equals("MIRROR")) {

            startActivity(new Intent(EffectsActivity.this, MirrorEditingActivity.class));

        }


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects_editing);

        effectsImg = (ImageView) findViewById(R.id.effects_image);
        effectsBack = (ImageView) findViewById(R.id.iv_effect_Back);
        effectsSave = (ImageView) findViewById(R.id.iv_save_effect);
        effectsLay = (RelativeLayout) findViewById(R.id.effects_lay);

        slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        effectsLay.setAnimation(slide_up);

        openedFrom = getIntent().getStringExtra("EFFECTS");

        effectsBack.setOnClickListener(this);
        effectsSave.setOnClickListener(this);

        effectsLay.startAnimation(slide_up);

        // Ad loading starts before the image and thumbnails are set up.
        loadAdmobFullAD();
        loadBanerAd();


        // The preview starts unfiltered, so saving without tapping a filter writes the same bitmap
        // back.
        effectsBmp = Globle.mBitmap;

        effectsImg.setImageBitmap(effectsBmp);

        // Runs last, after effectsImg holds the bitmap. The list itself fills on the next
        // main-thread pass.
        intializeEffects();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_effect_Back:

                if (openedFrom.equals("MIRROR")) {
                    startActivity(new Intent(EffectsActivity.this, MirrorEditingActivity.class));

                }
                break;

            case R.id.iv_save_effect:
                // effectsBmp is the filtered preview shown in effectsImg, or the bitmap the screen
                // opened with when no filter was tapped.
                Globle.mBitmap = effectsBmp;

                // If an interstitial is shown, closing it starts MirrorEditingActivity from
                // onAdClosed, so it is started here only when no ad is ready.
                if (openedFrom.equals("MIRROR") && !interstitial.isLoaded() && !interstitial2.isLoaded()) {
                    startActivity(new Intent(EffectsActivity.this, MirrorEditingActivity.class));
                }

                // Runs after the direct-navigation check. When an ad is loaded it is shown here,
                // and its onAdClosed starts the editor.
                callAdmobAD();
                break;
        }
    }

    @Override
    public void onThumbnailClick(Filter filter) {

        if (filter != null || Globle.mBitmap != null) {

            try {

                // Filters a mutable ARGB_8888 copy, so Globle.mBitmap itself stays unfiltered.
                // Each tap applies one filter to the original rather than stacking on the last
                // preview. Any exception while filtering leaves the previous preview in place.
                effectsBmp = filter.processFilter(Globle.mBitmap.copy(Bitmap.Config.ARGB_8888, true));
                effectsImg.setImageBitmap(effectsBmp);
            } catch (Exception e) {

                e.printStackTrace();

            }

        }
    }
}
