/*
 * Decodes the file at the path in the intent extra straight into a full-screen ImageView. A file
 * that cannot be decoded gives null and leaves the view empty.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows a saved picture full size, read from the path in the extra "ss".
 */
public class SaveActivityNew extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView savedImage = new ImageView(this);
        savedImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("ss")));
        setContentView(savedImage);
    }
}
