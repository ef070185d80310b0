/*
 * Backs the saved-images RecyclerView, whose list mixes file-path strings with UnifiedNativeAd
 * objects. getItemViewType picks the image card or the native-ad layout for each item by its
 * runtime type. Image cards load the file with Glide and offer share, set-as-wallpaper, delete and
 * open actions, each acting on the path at the bound position. Delete and wallpaper first ask for
 * confirmation in an AlertDialog. Opening calls back into the hosting SavedFiles activity.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ZalmeVia.Effect.MirrorStyle.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;

public class FilesAdapter extends RecyclerView.Adapter {

    /**
     * Items are String paths to image files or UnifiedNativeAd objects. Any other object is
     * treated as an image, and its toString() is used as the path.
     */
    private ArrayList<Object> listImages;

    private Context context;

    /**
     * bmp and path are shared by all rows. path is overwritten on every bind and by setWallPaper,
     * so it holds the last position touched, not any one row.
     */
    private Bitmap bmp;
    private String path;

    /**
     * Static, so it is shared by all adapter instances. It holds the last bitmap decoded in
     * onBindViewHolder, while Glide does the display.
     */
    static Bitmap decodedBitmap;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    private static final int IMAGE_ITEM_VIEW_TYPE = 0;

    /**
     * Keeps the caller's list by reference, so later changes to it show up once the adapter is
     * notified.
     */
    public FilesAdapter(Context ctx , ArrayList<Object>listImg) {
        this.context = ctx;
        listImages = listImg;
    }


    /**
     * The File is built before the dialog opens, so YES deletes the path that was at this position
     * when delete was tapped, even if the list changes while the dialog is open.
     */
    private void deleteImage(final int position) {

        final File file = new File(listImages.get(position).toString());

        try{
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Delete Image");
            alert.setMessage("Do you want to Delete permentely");
            alert.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            // The toast below tells whether the file is gone.
                            boolean deleted = file.delete();

                            // reopen the gallery in place of this one so the list reflects the deletion
                            try{
                                Intent intent = new Intent(context, SavedFiles.class);
                                // With CLEAR_TOP and no SINGLE_TOP flag, an existing SavedFiles
                                // instance and everything above it is finished, and SavedFiles is
                                // started again.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }catch (Exception e){

                            }

                            Toast.makeText(context, deleted ? "Deleted Successfully" : "Could not delete", Toast.LENGTH_SHORT).show();

                        }

                    });
            alert.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }

                    });
            alert.create().show();

        }catch (Exception e){

        }



    }

    @Override
    public int getItemCount() {
        return listImages.size();
    }

    /**
     * Ads get type 1, and every other item, String or not, gets type 0, which maps to the
     * card_album layout.
     */
    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = listImages.get(position);
        if (recyclerViewItem instanceof String) {
            return IMAGE_ITEM_VIEW_TYPE;
        } else if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return IMAGE_ITEM_VIEW_TYPE;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The view type is recomputed from the item, so the holder casts below match what
        // onCreateViewHolder built for this position.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case IMAGE_ITEM_VIEW_TYPE:
                ImageViewHolder imgHolder = (ImageViewHolder) holder;
                decodedBitmap = BitmapFactory.decodeFile(listImages.get(position).toString());
                path = listImages.get(position).toString();

                // Glide loads the file asynchronously, first showing a half-size thumbnail, and
                // caches both the source and the resized images on disk.
                Glide.with(context).load(new File(path)).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgHolder.image);

                // Every listener uses the position captured at bind time, so rows must be rebound
                // after items move for clicks to act on the matching file.
                imgHolder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            shareImage(position);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                imgHolder.wallpaper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            setWallPaper(position);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                imgHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            deleteImage(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                imgHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context given to the constructor must be a SavedFiles activity, or
                        // this cast throws ClassCastException on tap.
                        SavedFiles activity = (SavedFiles) context;
                        activity.onClickCalled(position);

                    }
                });

                break;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) listImages.get(position);
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());
                break;
            default:
                return;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The ad type gets the native-ad layout. Type 0 and any unknown type fall through to the
        // image card.
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View unifiedNativeLayoutView = LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.ad_unified,
                        viewGroup, false);

                return new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);
            case IMAGE_ITEM_VIEW_TYPE:
                // Fall through.
            default:
                View imageItemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.card_album, viewGroup, false);
                return new ImageViewHolder(imageItemLayoutView);
        }

    }
    /**
     * Each getter returns the child view registered on adView, so the casts assume headline and
     * body are TextViews and the call to action is a Button.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A native ad may have no icon. Its view is hidden then and made visible again otherwise,
        // because a recycled view may still carry the previous ad's state.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);


    }


    /**
     * Stores the row's path in the shared path field, then asks for confirmation. YES decodes that
     * path and passes the bitmap to WallpaperManager.setBitmap.
     */
    private void setWallPaper(final int position) {

        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

        try {

            path = listImages.get(position).toString();

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Wallapaper Image");
            alert.setMessage("Do you want to set this Image Wallpaper ");
            alert.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            // Decodes the shared path field at the moment YES is tapped, not a
                            // copy taken when the dialog opened.
                            bmp = BitmapFactory.decodeFile(path);
                            // decodeFile returns null for a missing or undecodable file. In that
                            // case setBitmap is never called and the wallpaper stays as it was.
                            if (bmp != null) {

                                try {

                                    wallpaperManager.setBitmap(bmp);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {

                                bmp = BitmapFactory.decodeFile(path);
                            }

                        }

                    });
            alert.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }

                    });
            alert.create().show();


        } catch (Exception e) {

        }


    }

    /**
     * Shares the file as a FileProvider content URI whose authority is the package name plus
     * ".provider", which must match a provider the app declares. Any exception, such as a path
     * outside that provider's roots, is caught, and nothing is shared.
     */
    private void shareImage(int position) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, "Echo Mirror App");
            share.putExtra(Intent.EXTRA_TEXT, "Find your Echo/Mirror photos using Echo Mirror App.\n Download from Play Store : https://play.google.com/store/apps/details?id=" + context.getPackageName());
            File f = new File(listImages.get(position).toString());
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", f));
            context.startActivity(Intent.createChooser(share, "Share Image via"));

        } catch (Exception e) {

        }

    }


}
