/*
 * Lists the favourite images in a grid, taking their addresses from the keys of the private
 * "favorites" preferences, which the preview screen changes through getFavorites. onCreate
 * connects one ImageAdapter to the grid and keeps the list it holds; onResume empties that same
 * list, refills it and notifies the adapter. The grid therefore shows whatever the preferences
 * held when the screen last came to the front, and the empty view shows when none are left.
 */
package com.taldetra.usefuldiywinecrates.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.taldetra.usefuldiywinecrates.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The favourite images, kept as the keys of the "favorites" preferences: each is an image_path.
 */
public class FavoriteActivity extends AppCompatActivity {
    ArrayList<String> imagePaths = new ArrayList<>();
    ImageAdapter adapter;

    public static SharedPreferences getFavorites(Context context) {
        return context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.favorite));
        setSupportActionBar(toolbar);

        adapter = new ImageAdapter(this, imagePaths);
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(adapter);
        grid.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a favourite removed in the preview is gone.
        imagePaths.clear();
        // TreeSet sorts the keys alphabetically, which gives the grid a stable order. The stored
        // values are never read, so only the presence of a key makes an image a favourite.
        imagePaths.addAll(new TreeSet<>(getFavorites(this).getAll().keySet()));
        adapter.notifyDataSetChanged();
    }
}
