/*
 * Both buttons start the next screen and then finish this one, so the rating screen never stays on
 * the back stack.
 */
package com.ZalmeVia.Effect.MirrorStyle.rateapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.activities.FirstActivity;

/**
 * Asks the user to rate the app. Rate opens the store page and raises "posi" above 50, so that
 * later backs from the free crop go home; Later goes home now.
 */
public class RateActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_rate) {
            // apply updates the in-memory preferences at once, so a back press right after this
            // already reads 51.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("posi", 51).apply();
            // The market: URI names this app by its own package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } else {
            startActivity(new Intent(this, FirstActivity.class));
        }
        finish();
    }
}
