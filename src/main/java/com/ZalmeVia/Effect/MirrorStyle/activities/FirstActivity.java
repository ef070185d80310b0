/*
 * Turns a button tap into a system picture-picker request, then decodes the chosen picture into
 * the shared Globle.mBitmap and opens the screen that matches the tapped button. The button's id
 * travels as the request code, and it is the only state that links onClick to onActivityResult.
 * The saved-pictures button skips the picker and opens the list at once. A picture that cannot be
 * read ends in a toast, and no screen is started.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.ZalmeVia.Effect.MirrorStyle.R;
import com.ZalmeVia.Effect.MirrorStyle.tools.Globle;

import java.io.File;
import java.io.InputStream;

/**
 * The start screen: picks a picture for the mirror editor or the free crop, or opens the saved
 * pictures.
 */
public class FirstActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        findViewById(R.id.btn_mirror).setOnClickListener(this);
        findViewById(R.id.btn_echo).setOnClickListener(this);
        findViewById(R.id.btn_bg).setOnClickListener(this);
        findViewById(R.id.btn_saved).setOnClickListener(this);

        // Both working folders are made on every start. mkdirs returns false without error when a
        // folder already exists, so repeated starts change nothing.
        new File(Environment.getExternalStorageDirectory() + "/echo_crazy/").mkdirs();
        new File(Environment.getExternalStorageDirectory() + "/onexEcho/").mkdirs();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_saved) {
            startActivity(new Intent(this, SavedFiles.class));
            return;
        }
        // The button's id comes back as the request code, so the result knows where to go.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, v.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no content URI, returns here and leaves the shared
        // bitmap as it was.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picture = null;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            picture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // decodeStream returns null for bytes that are not a picture, and a thrown exception also
        // leaves picture null. Both cases end here, so Globle.mBitmap keeps its old value.
        if (picture == null) {
            Toast.makeText(this, "Could not read this picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Globle.mBitmap = picture;
        // The free crop is the default. The mirror button replaces the whole intent, and echo only
        // adds a flag. Any other request code, such as btn_bg, falls to the last branch and gets
        // isBG.
        Intent intent = new Intent(this, FreeCropActivity.class);
        if (requestCode == R.id.btn_mirror) {
            intent = new Intent(this, MirrorEditingActivity.class);
        } else if (requestCode == R.id.btn_echo) {
            intent.putExtra("isEcho", true);
        } else {
            intent.putExtra("isBG", true);
        }
        startActivity(intent);
    }
}
