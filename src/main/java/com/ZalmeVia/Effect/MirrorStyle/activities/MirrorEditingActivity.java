/*
 * Shows one picture from a shared global as a mirrored or tiled layout, lets the user pick a
 * layout with buttons, drag the cropped part of the picture, and save the result, with Facebook
 * and AdMob banner and interstitial ads around it. onCreate reads the picture, measures the
 * screen, builds the inner MirrorView and starts the ads. In MirrorView, createMatrix,
 * createRectX, createRectY and createRectXY fill shared matrices, rects and drag codes, and
 * createModes then turns them into MirrorMode objects; reset repeats that chain in the same order.
 * Saving posts SaveBackground, which has saveBitmap render an off-screen bitmap, stores it and
 * opens SaveActivityNew. Both classes share the activity's bitmaps, flip matrices, ratio and
 * offset fields.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;
import com.ZalmeVia.Effect.MirrorStyle.tools.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MirrorEditingActivity extends FragmentActivity {
    /**
     * Tag for the log lines written while saving.
     */
    private static final String TAG = MirrorEditingActivity.class.getSimpleName();
    Context context = this;
    /**
     * Static, so it is shared by every instance; SaveBackground sets it to the last rendered
     * result before storing it.
     */
    static Bitmap resultBitmap;
    /**
     * Number of selectable layout buttons and the length of mirrorBackgrounds; the buttons pass
     * indices 0 to 15 to setMirrorMode.
     */
    int mirrorCount = 16;
    private ImageView mMirror, mEffect, mSave;
    private View mViewGroup;
    private LinearLayout mirrorOptions;
    /**
     * True while the layout button panel is shown; the mirrors button flips it after each toggle.
     */
    private boolean viewGroupIsVisible = true;
    RelativeLayout mirrorContainer;
    ViewFlipper viewFlipper;
    LinearLayout fbBannerLayout;
    AdView facebookAdView;
    com.google.android.gms.ads.AdView adMobAdView;
    ImageView adPlaceholder;

    MirrorView mirrorView;
    /**
     * Copied from Globle.mBitmap in onCreate; MirrorView's constructor reads its width and height,
     * so it must be set before the view is built.
     */
    Bitmap sourceBitmap;
    /**
     * When non-null, drawing and saving use this bitmap in place of sourceBitmap.
     */
    Bitmap editedBitmap;

    //get screen size
    int screenHeight, screenWidth;
    /**
     * Pixel sizes of 92dp and 140dp, set in onCreate; the plain layout fits the picture below
     * topOffset and above a strip of bottomBarHeight.
     */
    float topOffset, bottomBarHeight;

    /**
     * Aspect of the whole mirrored area as ratioX:ratioY; with both at 16 the area is square, and
     * the rect builders only use their quotient.
     */
    float ratioX = 16, ratioY = 16;
    /**
     * The three flip matrices are rebuilt by createMatrix for the current size and handed to every
     * MirrorMode; plainMatrix is never changed and stays identity.
     */
    Matrix flipXMatrix = new Matrix();
    Matrix flipYMatrix = new Matrix();
    Matrix flipXYMatrix = new Matrix();
    Matrix plainMatrix = new Matrix();

    /**
     * Filled on the first call to setMirrorButtonBg and reused after that.
     */
    RelativeLayout[] mirrorBackgrounds;

    RelativeLayout bottomLayout;
    /**
     * Added to the top of every destination rect; 0 here, so the areas are centred on the view.
     */
    int yOffset = 0;

    /**
     * interstitial uses the main ad unit; interstitial2 gets the backup unit and is loaded only
     * after the main one fails to load.
     */
    private InterstitialAd interstitial, interstitial2;

    Activity hostActivity = this;
    int selectedIndex = -1;
    String pendingPath = null;

    /**
     * Renders the current layout, hands it to Utils.storeFinalBitmap, and on success removes the
     * temp folder and opens SaveActivityNew with the stored path under "ss" and "advalue" false;
     * on failure it shows a toast.
     */
    class SaveBackground implements Runnable {
        @Override
        public void run() {
            // saveBitmap with true also writes its own JPEG copy; passing the screen size lets it
            // rebuild the live geometry after rendering at save size.
            resultBitmap = mirrorView.saveBitmap(true,screenWidth, screenHeight);
            if (Utils.storeFinalBitmap(MirrorEditingActivity.this, resultBitmap)) {
                // A failed delete is only printed, and the next screen still opens.
                File dir = new File(Environment.getExternalStorageDirectory() + "/echo_crazy/temp/");
                try {
                    FileUtils.deleteDirectory(dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Utils.filepath is read only after storeFinalBitmap has returned true.
                String targetPath = Utils.filepath;
                Intent intent = new Intent(MirrorEditingActivity.this, SaveActivityNew.class);
                intent.putExtra("ss", targetPath);
                intent.putExtra("advalue", false);
                startActivity(intent);
            } else {
                Toast.makeText(MirrorEditingActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void callActivity() {
        // Runs 100 ms later on the thread that made the Handler, so the click handler returns and
        // callAdmobAD runs before the render starts.
        new Handler().postDelayed(new MirrorEditingActivity.SaveBackground(), 100);
    }

    /**
     * Tries a Facebook banner first, added to bottomLayout centred with 5 px side margins; if it
     * reports an error, or building it throws, the AdMob banner from the layout is loaded in its
     * place.
     */
    private void loadBanerAd() {
        adMobAdView = findViewById(R.id.adView);
        bottomLayout = findViewById(R.id.botmainlay);
        fbBannerLayout = findViewById(R.id.fb_baner_lay);
        adPlaceholder = findViewById(R.id.idImageViewPic);
        try {
            facebookAdView = new AdView(getApplicationContext(), getResources().getString(R.string.FACEBOOK_BANER_AD), AdSize.BANNER_HEIGHT_50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 5;
            params.leftMargin = 5;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bottomLayout.addView(facebookAdView, params);
            facebookAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The placeholder image is hidden when the Facebook banner fails and shown
                    // only when it loads.
                    adPlaceholder.setVisibility(View.GONE);
                    try {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobAdView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adPlaceholder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            facebookAdView.loadAd();
        } catch (Exception e) {

            // Reached when creating or adding the Facebook view throws; AdMob is loaded directly.
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobAdView.loadAd(adRequest);
        }
    }

    // method to load full add

    private void loadFullAd() {

        // Both interstitial objects are created here, but only the main one gets an ad unit and a
        // request now; any exception during setup is swallowed.
        try {
            interstitial = new InterstitialAd(this);
            interstitial2 = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.ADMOB_FULLAD_ID));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

        } catch (Exception e) {

        }
        // Closing the main ad reloads it, so a later callAdmobAD can show it again; a failed load
        // switches to configuring and loading the backup unit.
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {

                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
                try {
                    // Exceptions while setting up or loading the backup are swallowed, and the
                    // listener below is still attached.
                    interstitial2.setAdUnitId(getResources().getString(R.string.ADMOB_FULLAD_BACKUP_ID));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial2.loadAd(adRequest);
                } catch (Exception e) {

                }
                // Closing the backup ad reloads it; its failures are only passed to the
                // superclass.
                interstitial2.setAdListener(new com.google.android.gms.ads.AdListener() {


                    @Override
                    public void onAdClosed() {

                        super.onAdClosed();
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitial2.loadAd(adRequest);

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLoaded() {


                    }
                });
            }

            @Override
            public void onAdLoaded() {

            }


        });
    }

    /**
     * Clears the highlight on all mirrorCount layouts, then highlights the one at index if it lies
     * in 0..mirrorCount-1; an index such as -1 leaves all of them plain.
     */
    private void setMirrorButtonBg(int index) {
        if (null == mirrorBackgrounds) {
            // The array length comes from mirrorCount, but the sixteen slots are filled one by one
            // below, so both must change together or the clearing loop meets a null entry.
            mirrorBackgrounds = new RelativeLayout[mirrorCount];
            mirrorBackgrounds[0] = findViewById(R.id.mirrorBg_m0);
            mirrorBackgrounds[1] = findViewById(R.id.mirrorBg_m1);
            mirrorBackgrounds[2] = findViewById(R.id.mirrorBg_m2);
            mirrorBackgrounds[3] = findViewById(R.id.mirrorBg_m3);
            mirrorBackgrounds[4] = findViewById(R.id.mirrorBg_m4);
            mirrorBackgrounds[5] = findViewById(R.id.mirrorBg_m5);
            mirrorBackgrounds[6] = findViewById(R.id.mirrorBg_m6);
            mirrorBackgrounds[7] = findViewById(R.id.mirrorBg_m7);
            mirrorBackgrounds[8] = findViewById(R.id.mirrorBg_m8);
            mirrorBackgrounds[9] = findViewById(R.id.mirrorBg_m9);
            mirrorBackgrounds[10] = findViewById(R.id.mirrorBg_m10);
            mirrorBackgrounds[11] = findViewById(R.id.mirrorBg_m11);
            mirrorBackgrounds[12] = findViewById(R.id.mirrorBg_m12);
            mirrorBackgrounds[13] = findViewById(R.id.mirrorBg_m13);
            mirrorBackgrounds[14] = findViewById(R.id.mirrorBg_m14);
            mirrorBackgrounds[15] = findViewById(R.id.mirrorBg_m15);
        }

        for (int i = 0; i < mirrorCount; i++) {
            mirrorBackgrounds[i].setBackground(null);
        }
        if (index >= 0 && index < mirrorCount) {
            mirrorBackgrounds[index].setBackgroundResource(R.color.selection_color);
        }
    }

    /**
     * Changing the layout turns the overlay off and calls reset at screen size, which replaces
     * every MirrorMode, so any crop dragged in the old layout is lost before the redraw is posted.
     */
    private void setMirrorMode(int mode) {
        mirrorView.setCurrentMode(mode);
        mirrorView.overlayEnabled = false;
        mirrorView.reset(screenWidth, screenHeight, true);
        setMirrorButtonBg(mode);
    }

    /**
     * Shows the main interstitial if it has loaded, else the backup if that has loaded, else
     * nothing; any exception is only printed.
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
     * isLoaded is checked again so each display method can be called on its own.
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


    /**
     * Handles every bottom-bar and layout button by view id; the layout buttons m0 to m15 map
     * one-to-one to layout indices 0 to 15.
     */
    public void myClickHandler(View view) {
        switch (view.getId()) {
            case R.id.mirrors:
                // Hides the panel and clears the mirrors highlight when it is shown; otherwise
                // highlights mirrors only and shows the panel.
                if (viewGroupIsVisible) {

                    mMirror.setBackgroundColor(Color.TRANSPARENT);

                    // INVISIBLE hides the panel but keeps its space in the layout.
                    mViewGroup.setVisibility(View.INVISIBLE);
                } else {

                    mEffect.setBackgroundColor(Color.TRANSPARENT);

                    mMirror.setBackgroundColor(getResources().getColor(R.color.selection_color));

                    mSave.setBackgroundColor(Color.TRANSPARENT);

                    mViewGroup.setVisibility(View.VISIBLE);
                }
                viewGroupIsVisible = !viewGroupIsVisible;
                break;

            case R.id.effects:
                mMirror.setBackgroundColor(Color.TRANSPARENT);

                mEffect.setBackgroundColor(getResources().getColor(R.color.selection_color));
                mSave.setBackgroundColor(Color.TRANSPARENT);
                // Opens EffectsActivity with "EFFECTS" set to "MIRROR", then tries to show an
                // interstitial.
                Intent intent = new Intent(this, EffectsActivity.class);
                intent.putExtra("EFFECTS", "MIRROR");
                startActivity(intent);
                callAdmobAD();

                break;


            case R.id.save:

                mMirror.setBackgroundColor(Color.TRANSPARENT);

                mSave.setBackgroundColor(getResources().getColor(R.color.selection_color));

                mEffect.setBackgroundColor(Color.TRANSPARENT);

                // The save is only scheduled here, so the interstitial request on the next step
                // happens before the render.
                callActivity();

                callAdmobAD();


                break;

            case R.id.button_m0:
                // Index 0 draws the whole picture fitted to the screen instead of a mirrored
                // layout.
                setMirrorMode(0);
                break;
            case R.id.button_m1:
                setMirrorMode(1);
                break;
            case R.id.button_m2:
                setMirrorMode(2);
                break;
            case R.id.button_m3:
                setMirrorMode(3);
                break;
            case R.id.button_m4:
                setMirrorMode(4);
                break;
            case R.id.button_m5:
                setMirrorMode(5);
                break;
            case R.id.button_m6:
                setMirrorMode(6);
                break;
            case R.id.button_m7:
                setMirrorMode(7);
                break;
            case R.id.button_m8:
                setMirrorMode(8);
                break;
            case R.id.button_m9:
                setMirrorMode(9);
                break;
            case R.id.button_m10:
                setMirrorMode(10);
                break;
            case R.id.button_m11:
                setMirrorMode(11);
                break;
            case R.id.button_m12:
                setMirrorMode(12);
                break;
            case R.id.button_m13:
                setMirrorMode(13);
                break;
            case R.id.button_m14:
                setMirrorMode(14);
                break;
            case R.id.button_m15:
                setMirrorMode(15);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Shows a CustomDialogClass with "ERASE_MIRROR" over a transparent window background;
        // super.onBackPressed is not called, so Back does not finish the activity here.
        Dialog dialog = new CustomDialogClass(MirrorEditingActivity.this, "ERASE_MIRROR");
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets up the window, reads the picture, measures the screen, builds the mirror view and
        // views, then starts the ads.
        super.onCreate(savedInstanceState);
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window requests come before setContentView; requestWindowFeature throws if called
        // after the content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If no picture was left in Globle, a toast is shown and the activity finishes; the return
        // keeps MirrorView, which reads the bitmap size, from being built.
        sourceBitmap = Globle.mBitmap;
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context, "Could not load the image",
                    Toast.LENGTH_LONG);
            // Halves the toast's default offsets while centring it.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // getMetrics gives the screen size used for all later geometry; the display size below
        // only replaces a value that is zero or negative.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;


        // Use Android supported API to get real screen size
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int deviceWidth, deviceHeight;
        // getSize exists from API 13; older devices use the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
            deviceHeight = size.y;
        } else {
            deviceWidth = display.getWidth();
            deviceHeight = display.getHeight();
        }

        // Now set the views size
        float _92dp = 92 * displayMetrics.density;
        float _140dp = 140 * displayMetrics.density;

        // For example, at density 3 these are 276 px and 420 px, which leaves a 1920 px screen a
        // 1500 px tall area for the plain layout.
        topOffset = _92dp;
        bottomBarHeight = _140dp;

        if (screenWidth <= 0) {
            screenWidth = deviceWidth;
        }
        if (screenHeight <= 0) {
            screenHeight = deviceHeight;
        }

        // Built with the screen size, not the container size, before the layout is inflated; it is
        // added into the container afterwards.
        mirrorView = new MirrorView(context, screenWidth, screenHeight);
        setContentView(R.layout.activity_mirror_editing);

        mirrorContainer = findViewById(R.id.layout_mirror_activity);
        mMirror = findViewById(R.id.mirrors);
        mEffect = findViewById(R.id.effects);
        mSave = findViewById(R.id.save);
        mViewGroup = findViewById(R.id.mirror_combinations);
        mirrorOptions = findViewById(R.id.mirror_options);

        mirrorContainer.addView(mirrorView);

        viewFlipper = findViewById(R.id.mirror_view_flipper);
        // The flipper is brought to the front because the mirror view was just added to the
        // container and would otherwise draw over it.
        viewFlipper.bringToFront();

        loadBanerAd();
        loadFullAd();

    }

    /**
     * Custom view that keeps the layout geometry: each MirrorMode pairs one crop of the picture
     * with two or four destination rects and flip matrices. onDraw draws the current mode,
     * onTouchEvent drags its crop, and saveBitmap renders it at save size.
     */
    class MirrorView extends View {
        /**
         * Starting layout index, so the view opens on modes[1], not the plain picture.
         */
        final int defaultMode = 1;
        /**
         * Holds 21 slots filled by createModes, while the buttons reach only 0 to 15.
         */
        MirrorMode[] modes = new MirrorMode[21];
        int currentModeIndex = defaultMode;
        Bitmap overlayBitmap, frameBitmap;
        boolean overlayEnabled = false;
        /**
         * Opaque light grey, set as bitmapPaint's colour in the constructor.
         */
        int overlayColor = 0xFFDDDDDD;
        boolean hasBorder = false;
        boolean showGrid = false;
        Paint paint = new Paint(), bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF mapRect = new RectF();

        MirrorMode modeLeftMirrored, modeRightMirrored, modeTopMirrored, modeBottomMirrored, modeTopLeftMirrored,
                modeTopRightMirrored, modeBottomLeftMirrored, modeBottomRightMirrored, modeRepeatedX, modeRepeatedY,
                modeLeftRotated, modeTopRotated, modeRowsMirrored, modeCheckerTopLeftPlain, modeCheckerTopRightPlain,
                modeStripsOddPlain, modeStripsEvenPlain, modeStripsLeftPlain, modeStripsRightPlain, modeStripsOuterPlain;
        /**
         * Maps bitmap pixels to the picture fitted and centred between topOffset and the bottom
         * strip; used by layout 0 and for its frame.
         */
        Matrix fitMatrix; // to reverse to normal view mode

        /**
         * Destination rects in view pixels, rebuilt by the createRect methods for each size.
         */
        RectF rectTopHalf, rectLeftHalf, rectBottomRight, rectTopLeft, rectTopRight, rectRightHalf, rectBottomHalf, rectBottomLeft;
        /**
         * The src rects are crops in bitmap pixels, which the drag moves.
         */
        RectF srcRectY, rectAreaX, rectAreaY, srcRectXY, rectAreaXY;
        RectF srcRectX, srcRectStrips, rectQuarter1, rectQuarter2, rectQuarter3, rectQuarter4;

        /**
         * Set on ACTION_DOWN from the screen halves; moveRect uses them to choose the drag
         * direction.
         */
        boolean touchedTopHalf, touchedLeftHalf;
        /**
         * Drag code for the quadrant layouts; moveRect treats 1, 4 and 6 as horizontal and 0, 3
         * and 5 as vertical, with 3 and 4 starting inverted.
         */
        int dragDirectionXY;

        /**
         * Identity matrix, reset in createMatrix; the base transform for live drawing and the
         * unflipped parts of each layout.
         */
        final Matrix viewMatrix = new Matrix();
        /**
         * Scratch matrices reused by drawMode for the combined flip and base transforms, so
         * drawing allocates no new matrices.
         */
        Matrix tempMatrixA = new Matrix();
        Matrix tempMatrixB = new Matrix();
        Matrix tempMatrixC = new Matrix();
        int dragDirectionX, dragDirectionY;
        int bitmapWidth;
        int bitmapHeight;
        int viewWidth;
        int viewHeight;
        float lastTouchX, lastTouchY;

        public MirrorView(Context context, int w, int h) {
            super(context);
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
            viewWidth = w;
            viewHeight = h;
            createMatrix(viewWidth, viewHeight);
            createRectX(viewWidth, viewHeight);
            createRectY(viewWidth, viewHeight);
            createRectXY(viewWidth, viewHeight);
            createModes();

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            bitmapPaint.setColor(overlayColor);

            float displayWidth = viewWidth;
            float displayHeight = viewHeight - bottomBarHeight;
            // Fits the whole picture into the area below topOffset. E.g. a 1000x800 picture in
            // 1080x1920 with a 420 px strip: displayHeight 1500, scale min(1.08, 1.875) = 1.08, dx
            // 0, dy 276 + (1500 - 864) / 2 = 594.
            float scale = Math.min(displayWidth / bitmapWidth, displayHeight / bitmapHeight);
            float dx = (displayWidth - bitmapWidth * scale) / 2f;
            float dy = topOffset + (displayHeight - bitmapHeight * scale) / 2f;

            if (null == fitMatrix) {
                fitMatrix = new Matrix();
            }
            fitMatrix.reset();
            fitMatrix.postScale(scale, scale);
            fitMatrix.postTranslate(dx, dy);

        }

        /**
         * flipX maps x to w - x, flipY maps y to h - y, flipXY does both, all about the centre of
         * a w by h area. With w 1080, a rect at x 0..540 lands at 540..1080, reversed.
         */
        private void createMatrix(int w, int h) {
            viewMatrix.reset();

            // These are activity fields, so rebuilding them here changes the matrices every
            // existing MirrorMode holds.
            flipXMatrix.reset();
            flipXMatrix.postScale(-1f, 1f);
            flipXMatrix.postTranslate(w, 0);

            flipYMatrix.reset();
            flipYMatrix.postScale(1f, -1f);
            flipYMatrix.postTranslate(0, h);

            flipXYMatrix.reset();
            flipXYMatrix.postScale(-1f, -1f);
            flipXYMatrix.postTranslate(w, h);

        }

        /**
         * Builds two side-by-side halves whose union has aspect ratioX:ratioY, capped to the view
         * height and centred. E.g. 1080x1920 with equal ratios: half width 540, height 1080, top
         * (1920 - 1080) / 2 = 420, rectLeftHalf (0,420,540,1500) and rectRightHalf
         * (540,420,1080,1500).
         */
        private void createRectX(int w, int h) // vertical plane - flipX
        {
            float width = w / 2f;
            float height = w * ratioY / ratioX;
            float left = 0f;
            float top = yOffset;

            if (height > h) {
                width = (h * ratioX / ratioY) / 2f;
                left = (w / 2f) - width;
                height = h;
            }
            top += (h - height) / 2f;
            float right = left + width;
            float bottom = top + height;
            rectLeftHalf = new RectF(left, top, right, bottom);
            rectRightHalf = new RectF(right, top, right + width, bottom);
            rectAreaX = new RectF(left, top, left + width * 2f, bottom);

            // The source crop has the half's aspect, width:height = ratioX:2*ratioY, centred in
            // the bitmap. dragDirectionX becomes 5 only when the image is taller than that, and
            // the crop then spans the full width. E.g. 1000x800: crop (300,0,700,800), and
            // srcRectStrips is its left half (300,0,500,800).
            dragDirectionX = 1;
            if (ratioX * bitmapHeight > 2f * ratioY * bitmapWidth) {
                // x+2
                dragDirectionX = 5;
                left = 0;
                top = (bitmapHeight - 2 * bitmapWidth * (ratioY / ratioX)) / 2f;
                right = bitmapWidth;
                bottom = top + 2 * bitmapWidth * (ratioY / ratioX);
            } else {
                // x+1 - default
                left = (bitmapWidth - bitmapHeight * (ratioX / ratioY) / 2f) / 2f;
                top = 0;
                right = left + bitmapHeight * (ratioX / ratioY) / 2f;
                bottom = bitmapHeight;
            }
            srcRectX = new RectF(left, top, right, bottom);
            srcRectStrips = new RectF(left, top, left + (right - left) / 2f, bottom);

            // quarters
            rectQuarter1 = new RectF(rectLeftHalf.left, rectLeftHalf.top, rectLeftHalf.left + width / 2f,
                    rectLeftHalf.bottom);
            // The four quarters are consecutive strips each width/2 wide across rectAreaX; for a
            // 1080 wide area they start at x 0, 270, 540 and 810.
            rectQuarter2 = new RectF(rectQuarter1.right, rectLeftHalf.top, rectQuarter1.right + width / 2f,
                    rectLeftHalf.bottom);
            rectQuarter3 = new RectF(rectQuarter2.right, rectLeftHalf.top, rectQuarter2.right + width / 2f,
                    rectLeftHalf.bottom);
            rectQuarter4 = new RectF(rectQuarter3.right, rectLeftHalf.top, rectQuarter3.right + width / 2f,
                    rectLeftHalf.bottom);
        }

        /**
         * Builds two stacked halves each w wide and half as tall as the full area. E.g. 1080x1920
         * with equal ratios: height 540, top 420, rectTopHalf (0,420,1080,960), rectBottomHalf
         * (0,960,1080,1500).
         */
        private void createRectY(int w, int h) // horizontal plane - flipY
        {
            float width = w;
            float height = w * ratioY / ratioX / 2f;
            float left = 0f;
            float top = yOffset;
            if (height > h) {
                width = (h * ratioX / ratioY) / 2f;
                left = (w / 2f) - width;
                height = h;
            }
            top += (h - height * 2f) / 2f;
            float right = left + width;
            float bottom = top + height;
            rectTopHalf = new RectF(left, top, right, bottom);
            rectBottomHalf = new RectF(left, bottom, right, bottom + height);
            rectAreaY = new RectF(left, top, right, bottom + height);

            // The crop aspect is 2*ratioX:ratioY, centred. It spans the full width unless the
            // image is wider than that; then dragDirectionY becomes 6 and the crop spans the full
            // height. E.g. 1000x800: (0,150,1000,650).
            dragDirectionY = 0;
            if (ratioX * 2f * bitmapHeight > ratioY * bitmapWidth) {
                // y+1 - default
                left = 0;
                top = ((bitmapHeight - (bitmapWidth / 2f) * (ratioY / ratioX)) / 2f);
                right = bitmapWidth;
                bottom = top + (bitmapWidth / 2f) * (ratioY / ratioX);
            } else {
                // y+2
                dragDirectionY = 6;
                left = (bitmapWidth - 2 * bitmapHeight * (ratioX / ratioY)) / 2f;
                top = 0;
                right = left + 2 * bitmapHeight * (ratioX / ratioY);
                bottom = bitmapHeight;

            }
            srcRectY = new RectF(left, top, right, bottom);

        }

        /**
         * Builds four quadrants of the centred area, with rectAreaXY covering all four. E.g.
         * 1080x1920: rectTopLeft (0,420,540,960), rectTopRight (540,420,1080,960), rectBottomLeft
         * (0,960,540,1500), rectBottomRight (540,960,1080,1500).
         */
        private void createRectXY(int w, int h) // self-symmetry, flipXY
        {
            float height = w / 2f * ratioY / ratioX;
            float width = w / 2f;
            float left = 0f;
            float top = yOffset;
            if (height > h) {
                width = (h * ratioX / ratioY) / 2f;
                left = (w / 2f) - width;
                height = h;
            }
            top += (h - height * 2f) / 2f;
            float bottom = top + height;
            rectTopLeft = new RectF(left, top, left + width, bottom);
            rectTopRight = new RectF(left + width, top, left + width * 2f, bottom);
            rectBottomLeft = new RectF(left, bottom, left + width, bottom + height);
            rectBottomRight = new RectF(left + width, bottom, left + width * 2f, bottom + height);
            rectAreaXY = new RectF(left, top, left + width * 2f, bottom + height);

            // The crop has aspect ratioX:ratioY, centred. dragDirectionXY becomes 1 when the image
            // is not taller than that aspect, and the crop then spans the full height. E.g.
            // 1000x800: dragDirectionXY 1, crop (100,0,900,800).
            dragDirectionXY = 0;

            float left1 = 0;
            float top1 = (bitmapHeight - bitmapWidth * (ratioY / ratioX)) / 2f;
            float right1 = bitmapWidth;
            float bottom1 = top1 + bitmapWidth * (ratioY / ratioX);

            if (ratioX * bitmapHeight <= bitmapWidth * ratioY) {
                dragDirectionXY = 1;
                left1 = (bitmapWidth - bitmapHeight * (ratioX / ratioY)) / 2f;
                top1 = 0;
                right1 = left1 + bitmapHeight * (ratioX / ratioY);
                bottom1 = bitmapHeight;
            }
            srcRectXY = new RectF(left1, top1, right1, bottom1);
        }

        /**
         * Must run after createMatrix and the three createRect methods, because it reads their
         * rects, matrices, dragDirectionX, dragDirectionY and dragDirectionXY. Each call makes new
         * MirrorMode objects, so earlier crops are dropped.
         */
        private void createModes() {
            // Rows: the XY crop goes to both left quadrants, and the extra parts are drawn with
            // flipX, which reflects them across the vertical centre line.
            modeRowsMirrored = new MirrorMode(4, srcRectXY, rectTopLeft, rectTopLeft, rectBottomLeft,
                    rectBottomLeft, flipXMatrix, viewMatrix, flipXMatrix, dragDirectionXY, rectAreaXY);
            modeCheckerTopLeftPlain = new MirrorMode(4, srcRectXY, rectTopLeft, rectBottomRight,
                    rectTopLeft, rectBottomRight, flipXMatrix, flipXMatrix, viewMatrix, dragDirectionXY, rectAreaXY);

            modeCheckerTopRightPlain = new MirrorMode(4, srcRectXY, rectBottomLeft, rectTopRight, rectBottomLeft, rectTopRight,
                    flipXMatrix, flipXMatrix, viewMatrix, dragDirectionXY, rectAreaXY);

            // The top-left quadrant drawn with no flip, then with flipX, flipY and flipXY, fills
            // all four quadrants with reflections about the centre; this works because the area is
            // centred in the view.
            modeTopLeftMirrored = new MirrorMode(4, srcRectXY, rectTopLeft, rectTopLeft, rectTopLeft,
                    rectTopLeft, flipXMatrix, flipYMatrix, flipXYMatrix, dragDirectionXY, rectAreaXY);
            // The drag code keeps 0, vertical, or becomes 4, horizontal with the sign inverted;
            // the bottom-left and bottom-right modes below swap codes in the same way using 3 for
            // inverted vertical.
            modeTopRightMirrored = new MirrorMode(4, srcRectXY, rectTopRight, rectTopRight, rectTopRight, rectTopRight,
                    flipXMatrix, flipYMatrix, flipXYMatrix, dragDirectionXY == 0 ? 0 : 4, rectAreaXY);
            modeBottomLeftMirrored = new MirrorMode(4, srcRectXY, rectBottomLeft, rectBottomLeft, rectBottomLeft,
                    rectBottomLeft, flipXMatrix, flipYMatrix, flipXYMatrix, dragDirectionXY == 1 ? 1 : 3,
                    rectAreaXY);
            modeBottomRightMirrored = new MirrorMode(4, srcRectXY, rectBottomRight, rectBottomRight, rectBottomRight,
                    rectBottomRight, flipXMatrix, flipYMatrix, flipXYMatrix, dragDirectionXY == 0 ? 3 : 4,
                    rectAreaXY);
            // modes using half planes
            modeLeftMirrored = new MirrorMode(2, srcRectX, rectLeftHalf, rectLeftHalf, flipXMatrix,
                    dragDirectionX, rectAreaX);
            modeRightMirrored = new MirrorMode(2, srcRectX, rectRightHalf, rectRightHalf, flipXMatrix,
                    (dragDirectionX == 0 ? 0 : (dragDirectionX == 5 ? 5 : 4)), rectAreaX);
            modeTopMirrored = new MirrorMode(2, srcRectY, rectTopHalf, rectTopHalf, flipYMatrix,
                    dragDirectionY, rectAreaY);
            modeBottomMirrored = new MirrorMode(2, srcRectY, rectBottomHalf, rectBottomHalf, flipYMatrix,
                    dragDirectionY == 1 ? 1 : (dragDirectionY == 6 ? 6 : 3), rectAreaY);

            // The repeat layouts draw the crop twice with the identity matrix, side by side or
            // stacked, without reflection.
            modeRepeatedX = new MirrorMode(2, srcRectX, rectLeftHalf, rectRightHalf, plainMatrix,
                    dragDirectionX, rectAreaX);

            modeRepeatedY = new MirrorMode(2, srcRectY, rectTopHalf, rectBottomHalf, plainMatrix,
                    dragDirectionY, rectAreaY);

            // flipXYMatrix turns the second copy by half a turn about the view centre.
            modeLeftRotated = new MirrorMode(2, srcRectX, rectLeftHalf, rectLeftHalf, flipXYMatrix,
                    dragDirectionX, rectAreaX);

            modeTopRotated = new MirrorMode(2, srcRectY, rectTopHalf, rectTopHalf, flipXYMatrix,
                    dragDirectionY, rectAreaY);

            // Strip layouts draw the half-width crop srcRectStrips into the four quarters, with
            // flipX on some of the extra parts.
            modeStripsOuterPlain = new MirrorMode(4, srcRectStrips, rectQuarter1, rectQuarter2, rectQuarter3,
                    rectQuarter4, flipXMatrix, flipXMatrix, viewMatrix, dragDirectionX, rectAreaX);

            modeStripsOddPlain = new MirrorMode(4, srcRectStrips, rectQuarter1, rectQuarter3, rectQuarter3,
                    rectQuarter1, viewMatrix, flipXMatrix, flipXMatrix, dragDirectionX, rectAreaX);

            modeStripsEvenPlain = new MirrorMode(4, srcRectStrips, rectQuarter2, rectQuarter4, rectQuarter2,
                    rectQuarter4, viewMatrix, flipXMatrix, flipXMatrix, dragDirectionX, rectAreaX);

            modeStripsLeftPlain = new MirrorMode(4, srcRectStrips, rectQuarter1, rectQuarter2, rectQuarter2,
                    rectQuarter1, viewMatrix, flipXMatrix, flipXMatrix, dragDirectionX, rectAreaX);

            modeStripsRightPlain = new MirrorMode(4, srcRectStrips, rectQuarter4, rectQuarter3, rectQuarter3,
                    rectQuarter4, viewMatrix, flipXMatrix, flipXMatrix, dragDirectionX, rectAreaX);

            // Indices 0 and 1 share one mode. Index 0 is never drawn through it, because drawMode
            // shows the plain fitted image for index 0. modeBottomMirrored sits at both 4 and 16, and
            // the buttons reach 0 to 15.
            modes[0] = modeLeftMirrored;
            modes[1] = modeLeftMirrored;
            modes[2] = modeRightMirrored;
            modes[3] = modeTopMirrored;
            modes[4] = modeBottomMirrored;
            modes[5] = modeTopLeftMirrored;
            modes[6] = modeTopRightMirrored;
            modes[7] = modeBottomLeftMirrored;
            modes[8] = modeBottomRightMirrored;
            modes[9] = modeRepeatedX;
            modes[10] = modeRepeatedY;
            modes[11] = modeLeftRotated;
            modes[12] = modeTopRotated;
            modes[13] = modeRowsMirrored;
            modes[14] = modeCheckerTopLeftPlain;
            modes[15] = modeCheckerTopRightPlain;
            modes[16] = modeBottomMirrored;
            modes[17] = modeStripsOddPlain;
            modes[18] = modeStripsEvenPlain;
            modes[19] = modeStripsLeftPlain;
            modes[20] = modeStripsRightPlain;
        }

        /**
         * Draws the current layout, then an enabled overlay over the layout's total area, then a
         * frame over either the fitted picture or that area.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (editedBitmap == null)
                drawMode(canvas, sourceBitmap, modes[currentModeIndex], viewMatrix);
            else
                drawMode(canvas, editedBitmap, modes[currentModeIndex], viewMatrix);

            if (overlayEnabled) {
                if (null != overlayBitmap && !overlayBitmap.isRecycled()) {
                    // drawMode leaves the canvas at its last flip matrix, so the base matrix is
                    // set again before each extra bitmap.
                    canvas.setMatrix(viewMatrix);
                    canvas.drawBitmap(overlayBitmap, null, modes[currentModeIndex].totalArea, paint);
                }
            }

            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                if (currentModeIndex == 0) {
                    // The frame covers the picture's on-screen bounds; with the constructor's
                    // example these are (0,594,1080,1458).
                    mapRect.set(0, 0, bitmapWidth, bitmapHeight);
                    fitMatrix.mapRect(mapRect);

                    canvas.setMatrix(viewMatrix);
                    canvas.drawBitmap(frameBitmap, null, mapRect, paint);
                } else {
                    canvas.setMatrix(viewMatrix);
                    canvas.drawBitmap(frameBitmap, null, modes[currentModeIndex].totalArea, paint);
                }
            }
            super.onDraw(canvas);
        }

        /**
         * Returning true keeps move events coming; each event posts a redraw even when nothing
         * moved.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The halves come from the screen size with integer division, e.g. x below 540
                    // on a 1080 wide screen.
                    touchedLeftHalf = x < screenWidth / 2;
                    touchedTopHalf = y < screenHeight / 2;

                    lastTouchX = x;
                    lastTouchY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastTouchX, dy = y - lastTouchY;
                    // Only moves change the crop; each move uses the delta since the last event,
                    // then updateBitmapSrc is called on the mode.
                    moveRect(modes[currentModeIndex].getSrcRect(), dx, dy);
                    modes[currentModeIndex].updateBitmapSrc();
                    lastTouchX = x;
                    lastTouchY = y;
                    break;
            }
            postInvalidate();
            return true;
        }

        /**
         * Shifts the crop in bitmap pixels along one axis chosen by the drag code, clamped to the
         * bitmap. E.g. code 1 with a touch in the left half: a finger move of +10 becomes dx -10;
         * with left at 300, a dx of -350 is cut to -300. Codes outside both groups leave the crop
         * unchanged.
         */
        void moveRect(RectF rect, float dx, float dy) {
            // drag the half only, not rotate and flip
            if (modes[currentModeIndex].dragDirection == 1 || modes[currentModeIndex].dragDirection == 4
                    || modes[currentModeIndex].dragDirection == 6) {
                // 4 and 3 start inverted; a touch in the left or top half flips the sign again,
                // except for codes 6 and 5.
                float scaleX = (modes[currentModeIndex].dragDirection == 4 ? -1f : 1f);
                if (touchedLeftHalf && modes[currentModeIndex].dragDirection != 6)
                    scaleX *= -1;
                dx *= scaleX;

                if (rect.left + dx < 0f)
                    dx = -rect.left;
                if (rect.right + dx >= bitmapWidth)
                    dx = bitmapWidth - rect.right;
                rect.left += dx;
                rect.right += dx;
            } else if (modes[currentModeIndex].dragDirection == 0 || modes[currentModeIndex].dragDirection == 3
                    || modes[currentModeIndex].dragDirection == 5) {
                float scaleY = (modes[currentModeIndex].dragDirection == 3 ? -1f : 1f);
                if (touchedTopHalf && modes[currentModeIndex].dragDirection != 5)
                    scaleY *= -1;
                dy *= scaleY;

                if (rect.top + dy < 0f)
                    dy = -rect.top;
                if (rect.bottom + dy >= bitmapHeight)
                    dy = bitmapHeight - rect.bottom;
                rect.top += dy;
                rect.bottom += dy;
            }
        }

        /**
         * Layout 0 draws the whole picture through fitMatrix. Other layouts draw the crop into
         * firstRect with the base matrix, then into the other rects with each part's matrix
         * followed by the base matrix; postConcat applies the flip first.
         */
        private void drawMode(Canvas canvas, Bitmap bitmap, MirrorMode mode, Matrix matrix) {
            canvas.setMatrix(matrix);
            // draw original/initial view
            if (currentModeIndex == 0) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, fitMatrix, paint);
                }
            } else {
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, mode.getDrawBitmapSrc(), mode.firstRect, paint);
                }
                tempMatrixA.set(mode.secondMatrix);
                tempMatrixA.postConcat(matrix);
                canvas.setMatrix(tempMatrixA);
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, mode.getDrawBitmapSrc(), mode.secondRect, paint);
                }

                // Third and fourth parts are drawn only for four-part modes.
                if (mode.partCount == 4) {
                    tempMatrixB.set(mode.thirdMatrix);
                    tempMatrixB.postConcat(matrix);
                    canvas.setMatrix(tempMatrixB);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, mode.getDrawBitmapSrc(), mode.thirdRect, paint);
                    }

                    tempMatrixC.set(mode.fourthMatrix);
                    tempMatrixC.postConcat(matrix);
                    canvas.setMatrix(tempMatrixC);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, mode.getDrawBitmapSrc(), mode.fourthRect, paint);
                    }
                }
            }
        }

        /**
         * Rebuilds matrices, rects and modes for a w by h area in the order createModes needs;
         * every mode is new, with its default crop.
         */
        private void reset(int w, int h, boolean redraw) {
            createMatrix(w, h);
            createRectX(w, h);
            createRectY(w, h);
            createRectXY(w, h);
            createModes();

            if (redraw) {
                postInvalidate();
            }
        }

        /**
         * The copy is made before disabling the cache, since disabling it releases the cached
         * bitmap.
         */
        public Bitmap getBitmap() {
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
            return bitmap;
        }

        /**
         * No range check; the buttons only pass 0 to 15.
         */
        private void setCurrentMode(int mode) {
            currentModeIndex = mode;
        }

        public MirrorMode getCurrentMirrorMode() {
            return modes[currentModeIndex];
        }

        /**
         * The parameters viewWidth and viewHeight shadow the fields of the same names; the
         * layout-0 branch reads the fields through this. The crop is saved first because reset
         * replaces every mode.
         */
        private Bitmap saveBitmap(boolean need_add_to_gallery, int viewWidth, int viewHeight) {
            Matrix shaderMatrix = new Matrix();
            RectF draggedSrc = modes[currentModeIndex].getSrcRect();

            Bitmap btm;
            Canvas canvas;
            Log.e(TAG, "currentModeIndex " + currentModeIndex);
            // draw original/initial view
            if (currentModeIndex == 0) {
                float sWidth = bitmapWidth;
                float sHeight = bitmapHeight;
                float dWidth = this.viewWidth;
                // The height is cut to a whole number of pixels before fitting.
                float dHeight = (int) (this.viewHeight - bottomBarHeight);
                float scale = Math.min(dWidth / sWidth, dHeight / sHeight);
                float dx = (dWidth - sWidth * scale) / 2f;
                float dy = topOffset + (dHeight - sHeight * scale) / 2f;

                int btmWidth = (int) (sWidth * scale);
                int btmHeight = (int) (sHeight * scale);

                // Scales the fitted picture so its longer side matches Utility.maxSizeForSave.
                // E.g. with 1080x864 on screen and a result of 2160, btmScale 2 gives 2160x1728.
                float btmScale = ((float) Utility.maxSizeForSave()) / Math.max(btmHeight, btmWidth);
                Log.e(TAG, "btmScale " + btmScale);

                int newBtmWidth = (int) (btmWidth * btmScale);
                int newBtmHeight = (int) (btmHeight * btmScale);
                // A computed size of zero or less keeps the on-screen size instead.
                if (newBtmWidth <= 0) {
                    Log.e(TAG, "newBtmWidth");
                } else {
                    btmWidth = newBtmWidth;
                }
                if (newBtmHeight <= 0) {
                    Log.e(TAG, "newBtmHeight");
                } else {
                    btmHeight = newBtmHeight;
                }
                btm = Bitmap.createBitmap(btmWidth, btmHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(btm);
                shaderMatrix.reset();

                // Moving by -dx, -dy puts the fitted picture's corner at the origin, and the scale
                // then grows it to fill the new bitmap.
                shaderMatrix.postTranslate(-dx, -dy);
                shaderMatrix.postScale(btmScale, btmScale);

                canvas.setMatrix(shaderMatrix);
                MirrorMode mode = modes[currentModeIndex];
                if (editedBitmap == null || editedBitmap.isRecycled())
                    drawMode(canvas, sourceBitmap, mode, shaderMatrix);
                else
                    drawMode(canvas, editedBitmap, mode, shaderMatrix);

            } else {
                // Scales from the shorter screen side; a taller aspect scales down further, and a
                // non-positive result falls back to 1.
                float btmScale = ((float) Utility.maxSizeForSave()) / Math.min(viewWidth, viewHeight);

                if (ratioY > ratioX) {
                    btmScale *= ratioX / ratioY;
                }
                if (btmScale <= 0)
                    btmScale = 1f;
                // E.g. a 1080x1920 screen with btmScale 2 gives a 2160x3840 area.
                int btmWidth = Math.round(viewWidth * btmScale);
                int btmHeight = Math.round(viewHeight * btmScale);

                // The dragged crop is read before reset replaces the modes, then set on the new
                // mode before drawing.
                RectF srcRect = modes[currentModeIndex].getSrcRect();
                // Geometry is rebuilt at save size without a redraw; mirrorView is the activity's
                // instance of this view, so the next lines read the modes just built.
                reset(btmWidth, btmHeight, false);

                int bWidth = Math.round(mirrorView.getCurrentMirrorMode().totalArea.width());
                int bHeight = Math.round(mirrorView.getCurrentMirrorMode().totalArea.height());
                // Odd sizes are rounded down to even, e.g. 2161 becomes 2160.
                if (bWidth % 2 == 1){
                    bWidth--;
                }
                if (bHeight % 2 == 1){
                    bHeight--;
                }
                btm = Bitmap.createBitmap(bWidth, bHeight,
                        Bitmap.Config.ARGB_8888);
                canvas = new Canvas(btm);
                shaderMatrix.reset();
                Log.e(TAG, "btmWidth " + bWidth);
                Log.e(TAG, "btmHeight " + bHeight);

                // The total area is centred in the larger area, so shifting by half the difference
                // moves it to the origin. E.g. a 2160x2160 square in 2160x3840 shifts up by 840.
                shaderMatrix.postTranslate(-(btmWidth - bWidth) / 2f, -(btmHeight - bHeight) / 2f);

                MirrorMode mode = modes[currentModeIndex];
                mode.setSrcRect(srcRect);

                if (editedBitmap == null)
                    drawMode(canvas, sourceBitmap, mode, shaderMatrix);
                else
                    drawMode(canvas, editedBitmap, mode, shaderMatrix);

                // An enabled overlay is drawn over the total area with the same shift; layout 0
                // gets no overlay.
                if (overlayEnabled) {
                    if (null != overlayBitmap && !overlayBitmap.isRecycled()) {
                        canvas.setMatrix(shaderMatrix);
                        canvas.drawBitmap(overlayBitmap, null, modes[currentModeIndex].totalArea, paint);
                    }
                }
            }
            // The frame uses the same shift as the picture: over the fitted bounds for layout 0,
            // otherwise over the total area.
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                if (currentModeIndex == 0) {
                    RectF fRect = new RectF();
                    fRect.set(0, 0, bitmapWidth, bitmapHeight);
                    fitMatrix.mapRect(fRect);

                    canvas.setMatrix(shaderMatrix);
                    canvas.drawBitmap(frameBitmap, null, fRect, paint);
                } else {
                    RectF fRect = new RectF();
                    fRect.set(modes[currentModeIndex].totalArea);

                    canvas.setMatrix(shaderMatrix);
                    canvas.drawBitmap(frameBitmap, null, fRect, paint);
                }
            }
            if(need_add_to_gallery) {
                // Writes a JPEG at quality 90, named after the current time in milliseconds. If
                // the file cannot be written, the IOException is only logged and the bitmap is
                // still returned.
                String path = Environment.getExternalStorageDirectory().toString() +"/onexEcho/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                try {
                    FileOutputStream fOut = new FileOutputStream(path);
                    btm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Rebuilds matrices, rects and modes at the screen size so the live view draws as
            // before. This again replaces every mode with a new one at its default crop, so the
            // dragged crop is put back on the current one.
            reset(viewWidth, viewHeight, false);
            modes[currentModeIndex].setSrcRect(draggedSrc);
            // The returned bitmap has the save size, while the view itself is back at screen size.
            return btm;
        }
    }
}
