/*
 * Shows each ThumbnailItem's image in a list_thumbnail_item row and forwards a tap to the callback
 * with that item's filter. The list is held as given, not copied, so later changes to it show only
 * after the adapter is notified.
 */
package com.ZalmeVia.Effect.MirrorStyle.effects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZalmeVia.Effect.MirrorStyle.R;

import java.util.List;

/**
 * One row per filter thumbnail; a tap hands that row's filter to the callback.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsViewHolder> {
    private List<ThumbnailItem> thumbs;
    private ThumbnailCallback callback;

    public ThumbnailsAdapter(List<ThumbnailItem> thumbs, ThumbnailCallback callback) {
        this.thumbs = thumbs;
        this.callback = callback;
    }

    @Override
    public ThumbnailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_thumbnail_item, parent, false);
        return new ThumbnailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailsViewHolder holder, int position) {
        // item is final so that the click listener built below can capture it. The listener is
        // replaced on every bind, so a recycled row reports the filter of its current item, not of
        // an earlier one.
        final ThumbnailItem item = thumbs.get(position);
        holder.thumbnail.setImageBitmap(item.image);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onThumbnailClick(item.filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the held list each time, so it follows additions made to that
        // list.
        return thumbs.size();
    }

    static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        ThumbnailsViewHolder(View view) {
            super(view);
            // The thumbnail view is looked up once per holder and reused on every bind.
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }
}
