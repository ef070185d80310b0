/*
 * Keeps the image view and the share, wallpaper and delete icons of one RecyclerView row, found by
 * id once when the holder is built, so the adapter can bind them without searching again.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZalmeVia.Effect.MirrorStyle.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
   public ImageView image;
    public ImageView share;
    public ImageView wallpaper;
    public ImageView delete;

    public ImageViewHolder(View view) {
        super(view);
        this.image = (ImageView) view.findViewById(R.id.view_img);
        this.share = (ImageView) view.findViewById(R.id.view_share);
        this.wallpaper = (ImageView) view.findViewById(R.id.view_walp);
        this.delete = (ImageView) view.findViewById(R.id.view_delete);
    }
}
