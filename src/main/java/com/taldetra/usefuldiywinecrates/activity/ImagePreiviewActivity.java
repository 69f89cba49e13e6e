/*
 * Shows one image, given by the image_path extra and titled by file_name. A single toolbar action
 * toggles whether that path is a key in the favorites preferences that FavoriteActivity lists.
 * onCreateOptionsMenu chooses the action's label from the stored state. Each toggle invalidates
 * the menu, so the menu is rebuilt with the opposite label.
 */
package com.taldetra.usefuldiywinecrates.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.taldetra.usefuldiywinecrates.R;

/**
 * Shows the image at image_path; its one action adds it to the favourites or removes it.
 */
public class ImagePreiviewActivity extends AppCompatActivity {
    /**
     * Menu.FIRST is 1; the tests click this id directly.
     */
    private static final int ACTION_FAVORITE = Menu.FIRST;

    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        imagePath = getIntent().getStringExtra("image_path");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("file_name"));
        setSupportActionBar(toolbar);

        Picasso.with(this).load(imagePath).into((ImageView) findViewById(R.id.image));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Checked each time the menu is built, so the label always follows the stored state rather
        // than a field.
        boolean favorite = FavoriteActivity.getFavorites(this).contains(imagePath);
        menu.add(Menu.NONE, ACTION_FAVORITE, Menu.NONE, favorite ? R.string.remove_favorite : R.string.add_favorite)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != ACTION_FAVORITE) {
            return super.onOptionsItemSelected(item);
        }
        SharedPreferences favorites = FavoriteActivity.getFavorites(this);
        if (favorites.contains(imagePath)) {
            // apply() updates the in-memory preferences at once and writes to disk later. The
            // contains() made while rebuilding the menu therefore already sees the change.
            favorites.edit().remove(imagePath).apply();
        } else {
            favorites.edit().putBoolean(imagePath, true).apply();
        }
        supportInvalidateOptionsMenu();
        return true;
    }
}
