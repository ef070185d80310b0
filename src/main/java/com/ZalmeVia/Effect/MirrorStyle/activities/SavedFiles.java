/*
 * Reads the echo_crazy folder once, at creation. It sorts the entries by modification time, keeps
 * only the absolute paths of plain files, and hands that list to FilesAdapter. onClickCalled takes
 * a position in the same list and opens SaveActivityNew with that path, so adapter positions must
 * follow this list's order.
 */
package com.ZalmeVia.Effect.MirrorStyle.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZalmeVia.Effect.MirrorStyle.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the saved pictures in echo_crazy/, newest first.
 */
public class SavedFiles extends Activity {
    private ArrayList<Object> files = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_files);

        File[] saved = new File(Environment.getExternalStorageDirectory() + "/echo_crazy/").listFiles();
        // listFiles returns null when the folder is missing or cannot be read. In that case the
        // list stays empty and the empty text is shown.
        if (saved != null) {
            Arrays.sort(saved, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped against the usual order, so a later time sorts
                    // first; for example, a file modified at 2000 comes before one modified at
                    // 1000.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : saved) {
                // Sub-folders are dropped after sorting, so they never take a position in the
                // list.
                if (file.isFile()) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        RecyclerView savedList = (RecyclerView) findViewById(R.id.saved_list);
        savedList.setLayoutManager(new LinearLayoutManager(this));
        savedList.setAdapter(new FilesAdapter(this, files));
        findViewById(R.id.empty_text).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onClickCalled(int position) {
        Intent intent = new Intent(this, SaveActivityNew.class);
        // The list holds Objects, so toString gives back the stored path string.
        intent.putExtra("ss", files.get(position).toString());
        startActivity(intent);
    }
}
