/*
 * Builds a title-less dialog with yes and no buttons over the given activity. Every click
 * dismisses it first. Only yes goes further: it restarts the start screen and finishes the owning
 * activity.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.ZalmeVia.Effect.MirrorStyle.R;

/**
 * Asks whether to leave the current mirror. Yes goes back to the start screen, no keeps editing.
 */
public class CustomDialogClass extends Dialog implements View.OnClickListener {
    private Activity activity;

    public CustomDialogClass(Activity activity, String type) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_yes) {
            Intent intent = new Intent(activity, FirstActivity.class);
            // CLEAR_TOP removes the screens above an existing start screen instead of stacking a
            // second start screen on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
