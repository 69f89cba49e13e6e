/*
 * Shows the images of one assets folder, picked by the gallery_id extra, in a grid that grows in
 * pages of twelve. listFile holds every file name in the folder and imagePaths the asset addresses
 * shown so far. onLoadMore appends the next slice of listFile, so imagePaths is always a prefix of
 * the folder in listing order. The scroll listener calls it again whenever the last loaded row is
 * in view and files remain.
 */
package com.taldetra.usefuldiywinecrates.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.AbsListView;
import android.widget.GridView;

import com.taldetra.usefuldiywinecrates.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The images of the assets folder gallery_<gallery_id>, a page at a time: scrolling to the end of
 * the grid loads the next page.
 */
public class GalleryActivity extends AppCompatActivity implements OnLoadMoreListener {
    private static final int PAGE_SIZE = 12;

    String folder;
    String[] listFile = new String[0];
    ArrayList<String> imagePaths = new ArrayList<>();
    ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);

        folder = "gallery_" + getIntent().getStringExtra("gallery_id");
        try {
            // If listing fails, listFile keeps its empty array, so the paging arithmetic still
            // works and the grid stays empty.
            listFile = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        adapter = new ImageAdapter(this, imagePaths);
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(adapter);
        // The first page goes in before the scroll listener, which is called at once.
        onLoadMore();
        final OnLoadMoreListener onLoadMoreListener = this;
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 12 loaded, items 0 to 11 visible, 15 files: 0+12 >= 12 and 12 < 15, so
                // a page loads. Afterwards 15 < 15 is false, so the end of the folder stops
                // further loads.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount < listFile.length) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Continues from the count already shown. With 12 shown and 15 files, end = min(24, 15) =
        // 15, so three addresses are added.
        int end = Math.min(imagePaths.size() + PAGE_SIZE, listFile.length);
        for (int i = imagePaths.size(); i < end; i++) {
            imagePaths.add("file:///android_asset/" + folder + "/" + listFile[i]);
        }
        adapter.notifyDataSetChanged();
    }
}
