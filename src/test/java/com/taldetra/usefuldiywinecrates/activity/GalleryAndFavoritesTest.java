/*
 * Drives the gallery, preview and favourites screens under Robolectric and checks how they
 * connect. It covers paging in the gallery grid, the intent that a tap sends to the preview, and a
 * favourite that is added and then removed in the preview showing up in, and then leaving, the
 * favourites grid. The static helpers build an activity from string extras, fetch its toolbar and
 * check the next intent started from a screen.
 */
package com.taldetra.usefuldiywinecrates.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.taldetra.usefuldiywinecrates.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndFavoritesTest {
    /**
     * Extras come as name, value pairs, so an odd count would fail at extras[i + 1]. The main
     * looper is idled before returning, so work posted during setup has run by the time the test
     * looks.
     */
    static <T extends Activity> T show(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    static void assertOpensPreview(Activity from, String imagePath, String fileName) {
        // Returns the oldest start recorded for the activity and removes it, so each call checks a
        // new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ImagePreiviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(imagePath, intent.getStringExtra("image_path"));
        assertEquals(fileName, intent.getStringExtra("file_name"));
    }

    @Test
    public void galleryLoadsMoreAtTheEndAndOpensThePreview() {
        GalleryActivity gallery = show(GalleryActivity.class, "title", "Crate Racks", "gallery_id", "1");
        assertEquals("Crate Racks", toolbar(gallery).getTitle());
        GridView grid = gallery.findViewById(R.id.grid);
        // The first page holds twelve items, the page size of GalleryActivity.
        assertEquals(12, grid.getCount());
        // Selecting the last loaded item brings the end of the grid into view, and the scroll
        // listener loads the next page. Because the count stops at 15 rather than 24, the folder
        // is expected to hold exactly fifteen files.
        grid.setSelection(11);
        ShadowLooper.idleMainLooper();
        assertEquals(15, grid.getCount());

        // Position 14 is the last item, the fifteenth file in listing order.
        grid.performItemClick(null, 14, 14);
        assertOpensPreview(gallery, "file:///android_asset/gallery_1/crate_15.png", "crate_15.png");
    }

    @Test
    public void previewTogglesAFavoriteThatTheFavoritesScreenLists() throws Exception {
        // The favourites screen stays alive for the whole test. Later pause and resume calls rerun
        // its onResume reload.
        ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        GridView grid = favorites.get().findViewById(R.id.grid);
        View empty = favorites.get().findViewById(R.id.empty);
        // Each test starts with empty favourites preferences, so the grid has no items and shows
        // its empty view.
        assertEquals(View.VISIBLE, empty.getVisibility());

        String path = "file:///android_asset/items/slide_2.png";
        ImagePreiviewActivity preview = show(ImagePreiviewActivity.class, "image_path", path, "file_name", "slide_2.png");
        assertEquals("slide_2.png", toolbar(preview).getTitle());
        // Picasso decodes off the main thread. Up to twenty rounds of sleeping and idling the
        // looper give the image about a second to arrive before the drawable is required.
        for (int i = 0; i < 20 && ((ImageView) preview.findViewById(R.id.image)).getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(((ImageView) preview.findViewById(R.id.image)).getDrawable());
        assertEquals("Add to favorites", toolbar(preview).getMenu().getItem(0).getTitle());

        // Menu.FIRST is the id of the preview's only action; the idle lets the menu rebuild before
        // its label is read.
        shadowOf(preview).clickMenuItem(Menu.FIRST);
        ShadowLooper.idleMainLooper();
        assertEquals("Remove from favorites", toolbar(preview).getMenu().getItem(0).getTitle());
        // The favourites screen rereads the preferences only in onResume, so it is cycled to pick
        // up the change.
        favorites.pause().resume();
        assertEquals(1, grid.getCount());
        assertEquals(View.GONE, empty.getVisibility());
        grid.performItemClick(null, 0, 0);
        assertOpensPreview(favorites.get(), path, "slide_2.png");

        // A second click removes the key, so after the next resume the grid and empty view are
        // back to their starting state.
        shadowOf(preview).clickMenuItem(Menu.FIRST);
        favorites.pause().resume();
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
