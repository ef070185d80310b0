/*
 * Casts the row's root view to a UnifiedNativeAdView, so the row layout must have that view as its
 * root or construction throws ClassCastException. The headline, body, call-to-action and icon
 * views are registered on it once per holder, which leaves binding code only to fill them.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ZalmeVia.Effect.MirrorStyle.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Holds a native ad row; the layout's views are registered on its UnifiedNativeAdView.
 */
public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
    private UnifiedNativeAdView adView;

    public UnifiedNativeAdViewHolder(View view) {
        super(view);
        adView = (UnifiedNativeAdView) view;
        adView.setHeadlineView(view.findViewById(R.id.ad_headline));
        adView.setBodyView(view.findViewById(R.id.ad_body));
        adView.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
        adView.setIconView(view.findViewById(R.id.ad_icon));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
