/*
 * Shows the shared Globle.mBitmap in one full-screen ImageView whose plain background colour sits
 * behind the picture, so transparent parts of a cut-out show that colour.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;

/**
 * Shows the cut-out handed on by the free crop over a plain background.
 */
public class BGEditingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView cutOut = new ImageView(this);
        cutOut.setBackgroundResource(R.color.plain_background);
        // The shared picture is read once, at creation, so a later change to Globle.mBitmap is not
        // picked up by this screen.
        cutOut.setImageBitmap(Globle.mBitmap);
        setContentView(cutOut);
    }
}
