/*
 * Takes the bitmap passed in the static Globle.mBitmap, scales it to fit the screen, and places a
 * FreeCropView over it inside crop_it so the user can trace an outline. On done, the view's traced
 * points become a path that masks the image in crop; the result is shown in our_image, and two
 * seconds later rootRelative is captured back into Globle.mBitmap and the mirror or background
 * editor is opened, chosen by the intent flags. Reset and rotate rebuild the crop view through
 * setlayout, and rotate first replaces freecrop with a copy turned 90 degrees. Interstitial ads
 * are loaded when the screen is created, with a backup unit used if loading fails, and one is
 * shown after done.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.rateapp.RateActivity;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;
import com.ZalmeVia.Effect.MirrorStyle.widget.FreeCropView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

public class FreeCropActivity extends Activity implements View.OnClickListener {

	
	
	private Bitmap freecrop;
	private ProgressDialog progrssdailog;
	private FreeCropView freecropview;
	private InterstitialAd interstitial2;
	private int dia_width;
	private int dia_height;
	private int dis_width;
	private int dis_height;
	private ImageView our_image;
	private LinearLayout done, reset, rotate;

	@Override
	public void onBackPressed() {
		// The "posi" preference is read again on each back press: a value above 50 opens
		// FirstActivity, anything else opens RateActivity.
		savedPosition = prefs.getInt("posi", 0);
		if (savedPosition > 50) {
			startActivity(new Intent(FreeCropActivity.this, FirstActivity.class));
		} else {
			startActivity(new Intent(FreeCropActivity.this, RateActivity.class));
		}
	}

	private ImageView iv_reset;
	private ImageView iv_done;
	private ImageView iv_rotate;
	private ImageView CloseView;
	private ImageView show;
	LinearLayout fbBannerLayout;

	private RelativeLayout rootRelative;

	private InterstitialAd interstitial;

	RelativeLayout bottomLayout;

	private boolean echo;
	private boolean clone;

	private boolean background;
	private RelativeLayout crop_it;


	int rotateAngle = 0;
	public String innerstialIDFB = "";
	private com.facebook.ads.InterstitialAd interstitialAd_fb;
	private RelativeLayout closeView;
	SharedPreferences prefs;
	int savedPosition;

	LinearLayout bannerLayout;
	AdView adView;

	ImageView picView;
	private int width, height;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_crop);
		loadFullAd();

		// These flags choose where SaveBackround sends the result; isEcho is checked before isBG.
		echo = getIntent().getBooleanExtra("isEcho", false);
		background = getIntent().getBooleanExtra("isBG", false);
		clone = getIntent().getBooleanExtra("isClone", false);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		savedPosition = prefs.getInt("posi", 0);
		Bind();
		try {
			if (Globle.mBitmap != null) {
				freecrop = Globle.mBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If Globle.mBitmap was null, freecrop is still null here, so getWidth throws and the
		// activity finishes before any layout is built.
		try {
			width = freecrop.getWidth();
			height = freecrop.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		dis_width = metrics.widthPixels;
		dis_height = metrics.heightPixels;
		
		int maxWidth = dis_width - (int)getResources().getDisplayMetrics().density;
		// 60dp of height is kept out of the fitting area, and the width limit loses one density
		// unit.
		int maxHeight = dis_height - (int) (60 * getResources().getDisplayMetrics().density);
		
		
		// Scale the image up or down until it fits the available screen area
		if(width < maxWidth && height < maxHeight){
			// The limits are checked before each 10% step, so the last step can pass them by up to
			// 10%. For example, with maxWidth 1079 a 500-wide image grows 550, 605, 665, 731, 804,
			// 884, 972, 1069 and stops there because 1069 is not below 1019.
			while (width < maxWidth-60 && height < maxHeight) {
				width = (int)(width * 1.1);
				height = (int)(height * 1.1);
			}
		}else {
			// Each 10% shrink truncates to int, and the loop stops only when both sides are within
			// the limits.
			while (width > maxWidth || height >maxHeight) {
				width = (int)(width * .9);
				height = (int)(height * .9);
			}
		}
		
		// The scaled copy replaces freecrop, and its size is what setlayout gives to crop_it.
		freecrop = Bitmap.createScaledBitmap(freecrop, width, height, true);
		setlayout();
		
	}

	private void Bind() {

		closeView = (RelativeLayout) findViewById(R.id.closeView);
		closeView.setOnClickListener(this);

		// for Freecrop
		crop_it = (RelativeLayout) findViewById(R.id.crop_it);

		reset = (LinearLayout) findViewById(R.id.reset);
		reset.setOnClickListener(this);
		done = (LinearLayout) findViewById(R.id.done);
		done.setOnClickListener(this);
		show = (ImageView) findViewById(R.id.show);
		our_image = (ImageView) findViewById(R.id.our_image);
		// Rotation
		rotate = (LinearLayout) findViewById(R.id.rotate);
		rotate.setOnClickListener(this);

		rootRelative = (RelativeLayout) findViewById(R.id.rootRelative);
		rootRelative.setVisibility(View.GONE);
		iv_reset = (ImageView) findViewById(R.id.iv_reset);
		iv_done = (ImageView) findViewById(R.id.iv_done);
		iv_rotate = (ImageView) findViewById(R.id.iv_rotate);

		bannerLayout = (LinearLayout) findViewById(R.id.baner_lay);
		adView = (AdView) findViewById(R.id.adView);
		bottomLayout = (RelativeLayout) findViewById(R.id.botmainlay);
		fbBannerLayout = (LinearLayout) findViewById(R.id.fb_baner_lay);

		picView = (ImageView) findViewById(R.id.idImageViewPic);

	}

	/**
	 * Removes the highlight from all three tool icons, so that each button can then highlight only
	 * its own.
	 */
	private void clearAllColors() {

		iv_reset.setBackgroundColor(Color.TRANSPARENT);

		iv_rotate.setBackgroundColor(Color.TRANSPARENT);
		iv_done.setBackgroundColor(Color.TRANSPARENT);
	}

	private Bitmap getbitmap(View view) {
		// The view must already have a non-zero laid-out size, because createBitmap rejects a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	class SaveBackround implements Runnable {
		@Override
		public void run() {
			// Stores rootRelative, as drawn at this moment, in the same static field that onCreate
			// reads, which hands the result to the next editor.
			Globle.mBitmap = getbitmap(rootRelative);

			if (echo) {
				Intent in = new Intent(FreeCropActivity.this, MirrorEditingActivity.class);

				
					startActivity(in);

				

			} else if (background) {
				Intent in = new Intent(FreeCropActivity.this, BGEditingActivity.class);
				startActivity(in);
			}
			// Clears the preview and rebuilds the crop view, so the screen starts fresh when the
			// user returns to it.
			our_image.setImageBitmap(null);
			setlayout();
			clearAllColors();
		}
	}

	private void saveImage() {

		// The dialog cannot be cancelled, so it blocks input during the two-second wait.
		progrssdailog = new ProgressDialog(this);
		progrssdailog.setCancelable(false);
		progrssdailog.setTitle("Please Wait");
		progrssdailog.setMessage("Image is Loading");
		progrssdailog.show();
		Handler handler = new Handler();
		// SaveBackround runs on this thread's looper two seconds later, after our_image has been
		// given the cropped bitmap; the dialog is cancelled right after it.
		handler.postDelayed(new SaveBackround(), 2000);
		// This is posted to the same handler with the same delay after SaveBackround, so it runs
		// after SaveBackround.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				progrssdailog.cancel();
			}

		}, 2000);

	}

	private void setlayout() {
		// Sizing crop_it to the bitmap keeps the traced points in the same pixel space in which
		// crop draws freecrop at 0,0.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) crop_it.getLayoutParams();
		params.height = freecrop.getHeight();
		params.width = freecrop.getWidth();

		crop_it.setLayoutParams(params);

		// Each call replaces the FreeCropView with a new one; its points drive done and crop.
		crop_it.removeView(freecropview);
		freecropview = new FreeCropView(this, freecrop);
		crop_it.addView(freecropview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset:
			clearAllColors();
			iv_reset.setBackgroundColor(getResources().getColor(R.color.selection_color));
			// Reset keeps freecrop but rebuilds the crop view, which throws away the traced
			// points.
			our_image.setImageBitmap(null);
			setlayout();
			break;
		case R.id.closeView:

			closeView.setVisibility(View.GONE);
			break;

		case R.id.done:
			clearAllColors();
			iv_done.setBackgroundColor(getResources().getColor(R.color.selection_color));
			// rootRelative is shown even when no points exist, and in that case only a Snackbar
			// asking for a crop appears.
			rootRelative.setVisibility(View.VISIBLE);
			if (freecropview.points.size() == 0) {
				Snackbar snackbar = Snackbar.make(rootRelative, "Please Crop it", Snackbar.LENGTH_SHORT);
				TextView tvSnack = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
				tvSnack.setTextColor(Color.WHITE);
				snackbar.show();
			} else {
				// The boolean from done() tells crop whether to keep the inside or the outside of
				// the path.
				Bitmap bm = crop(freecropview.done());
				our_image.setImageBitmap(bm);
				saveImage();
				callAdmobAD();
			}
			break;

		case R.id.rotate:
			clearAllColors();
			
			iv_rotate.setBackgroundColor(getResources().getColor(R.color.selection_color));
			// The angle is always 90 and is applied to the current bitmap, so each press turns it
			// a further quarter and four presses return it to its first orientation.
			rotateAngle = 90;
			freecrop = rotateset(freecrop, rotateAngle);
			our_image.setImageBitmap(null);
			setlayout();
			break;

		default:
			break;
		}
	}

	public static Bitmap rotateset(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Rotating through a matrix gives a bitmap sized to the rotated bounds, so 90 degrees
		// swaps the sides: 800x600 becomes 600x800.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	private void loadFullAd() {

		try {
			interstitial = new InterstitialAd(FreeCropActivity.this);
			// Both ads are created here so that callAdmobAD can ask interstitial2 whether it is
			// loaded even if the backup never loads.
			interstitial2 = new InterstitialAd(FreeCropActivity.this);
			interstitial.setAdUnitId(getResources().getString(R.string.ADMOB_FULLAD_ID));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		} catch (Exception e) {
		}

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				AdRequest adRequest = new AdRequest.Builder().build();
				// Reloading after the ad is closed keeps an ad ready for the next done.
				interstitial.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				// Fall back to the backup ad unit
				try {
					// The backup unit is set up only after the primary unit fails, and it has its
					// own listener that reloads it after it is closed.
					interstitial2.setAdUnitId(getResources().getString(R.string.ADMOB_FULLAD_BACKUP_ID));
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitial2.loadAd(adRequest);
				} catch (Exception e) {
				}

				interstitial2.setAdListener(new AdListener() {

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

	public void callAdmobAD() {
		try {
			// The primary ad is preferred; if neither ad is loaded, nothing is shown.
			if (interstitial.isLoaded()) {
				displayInterstitial();
			} else if (interstitial2.isLoaded()) {
				displayInterstitial2();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

	// Masks the image with the traced path: keeps the inside when keepInside is true, the outside otherwise
	public Bitmap crop(boolean keepInside) {
		// The canvas is the size of the screen rather than the image, so any area beyond freecrop
		// stays transparent.
		Bitmap croppedBitmap = Bitmap.createBitmap(dis_width,dis_height , freecrop.getConfig());

		Canvas canvas = new Canvas(croppedBitmap);

		Paint paint = new Paint();
		// A blur radius of 40 softens the mask, so the kept area fades out across the traced edge.
		paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
		paint.setAntiAlias(true);

		Path bounds = new Path();
		// get(0) needs at least one point, which onClick checks before calling. The path is left
		// open, but the default fill style fills it as if it were closed.
		bounds.moveTo(freecropview.points.get(0).x, freecropview.points.get(0).y);
		for (int i = 0; i < freecropview.points.size(); i++) {
			bounds.lineTo(freecropview.points.get(i).x, freecropview.points.get(i).y);
		}
		System.out.println("points" + freecropview.points.size());

		canvas.drawPath(bounds, paint);

		if (keepInside) {
			// SRC_IN keeps image pixels only where the mask was drawn, and SRC_OUT keeps them only
			// where it was not.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		} else {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		}

		canvas.drawBitmap(freecrop, 0, 0, paint);
		return croppedBitmap;
	}

	public Bitmap getScreenShot() {

		Bitmap bitmap = null;
		try

		{
			// The background is made transparent before the view is drawn at its measured size,
			// and the method returns null if this fails.
			View view = findViewById(R.id.rootRelative);
			view.setBackgroundColor(Color.TRANSPARENT);

			bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

			view.draw(new Canvas(bitmap));

		} catch (Exception e) {
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
		}

		return bitmap;
	}
}
