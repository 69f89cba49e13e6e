/*
 * Checks the main screen from the outside under Robolectric. It covers the toolbar, button images
 * and banner; the slider and its storage permission request; the three gallery buttons with their
 * interstitial ads; the favourites button; the about and more-apps menu actions; the confirmation
 * on back; and music that follows the screen's lifecycle. start() builds the activity, with or
 * without storage granted, and idles a second of looper time. The other helpers read views,
 * private fields and Robolectric registries for the assertions.
 */
package com.taldetra.usefuldiywinecrates.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.taldetra.usefuldiywinecrates.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.res.android.Registries;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions, either granted to the application or reported together in a
     * permission result sent by hand.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // Every data source gets an empty MediaInfo, so ShadowMediaPlayer can prepare the music
        // file the screen plays.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * The grant must come before setup(), because onCreate, onStart and onResume all run inside
     * it.
     */
    void start(boolean storageAllowed) {
        if (storageAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // One second of main-looper time lets delayed tasks posted during startup run before
        // anything is asserted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    SliderLayout slider() {
        return activity.findViewById(R.id.slider);
    }

    MediaPlayer music() {
        // Reads the private mediaPlayer field of activity.mp by reflection. The lifecycle test
        // expects null here while the screen is stopped.
        return ReflectionHelpers.getField(activity.mp, "mediaPlayer");
    }

    static int openAssetStreams() {
        // Counts the native asset handles that Robolectric's registry still tracks. Comparing the
        // count before and after start shows whether startup left any asset stream open.
        return ReflectionHelpers.<Map<?, ?>>getField(Registries.NATIVE_ASSET_REGISTRY, "nativeObjToIdMap").size();
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenShowsTitlesButtonsBackgroundAndBanner() {
        // The count is taken before start, so only streams opened by this startup are compared.
        int open = openAssetStreams();
        start(true);
        assertEquals("every asset stream is closed", open, openAssetStreams());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Useful DIY Wine Crates", toolbar.getTitle());
        assertEquals("Taldetra", toolbar.getSubtitle());
        assertNotNull(activity.tombol1.getDrawable());
        assertNotNull(activity.tombol2.getDrawable());
        assertNotNull(activity.tombol3.getDrawable());
        assertNotNull(activity.tombolFavorit.getDrawable());
        assertNotNull(activity.background.getBackground());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void sliderShowsItemsSavedToPictures() {
        start(true);
        // The pager indicator has one child per slide, so three children mean three slides. The
        // same three files are expected in a folder under the public Pictures directory.
        assertEquals(3, slider().getPagerIndicator().getChildCount());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Useful DIY Wine Crates");
        assertEquals(3, saved.list().length);
    }

    @Test
    public void sliderWaitsForStoragePermission() {
        start(false);
        // Without storage access, the test expects a permission request with code 73 and no
        // slides.
        assertEquals(73, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, slider().getPagerIndicator().getChildCount());

        // A denial leaves the slider empty. Slides appear only once the permission is really
        // granted and the result reports it as granted.
        activity.onRequestPermissionsResult(73, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, slider().getPagerIndicator().getChildCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(73, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(3, slider().getPagerIndicator().getChildCount());
    }

    @Test
    public void slideTapOpensPreview() {
        start(true);
        // Clicking the current slide's view should start the preview with that slide's asset
        // address under items/.
        slider().getCurrentSlider().getView().performClick();
        Intent intent = nextStarted();
        assertEquals(ImagePreiviewActivity.class.getName(), intent.getComponent().getClassName());
        String name = intent.getStringExtra("file_name");
        assertTrue(name.startsWith("slide_"));
        assertEquals("file:///android_asset/items/" + name, intent.getStringExtra("image_path"));
    }

    @Test
    public void galleryButtonsOpenAtOnceThenAfterTheInterstitial() {
        start(true);
        View[] buttons = {activity.tombol1, activity.tombol2, activity.tombol3};
        String[] titles = {"Crate Racks", "Crate Tables", "Crate Shelves"};
        InterstitialAd[] ads = {activity.interstitialTombol1, activity.interstitialTombol2, activity.interstitialTombol3};
        // Buttons, titles, ad fields and the gallery_id values 1 to 3 are matched by index.
        for (int i = 0; i < 3; i++) {
            buttons[i].performClick();
            Intent intent = nextStarted();
            assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertEquals(String.valueOf(i + 1), intent.getStringExtra("gallery_id"));
            // The first tap of all opens at once; each later one uses its loaded ad up first.
            assertEquals(i > 0, !ads[i].isLoaded());
        }
        // The ad is used up, so the next tap opens the gallery at once.
        activity.tombol1.performClick();
        assertEquals("1", nextStarted().getStringExtra("gallery_id"));
    }

    @Test
    public void failedInterstitialIsLoadedAgainOnce() {
        start(true);
        // The replacement has no ad unit id, so loadAd marks it not loaded and posts a failure
        // callback. That callback reaches whatever listener is set when it runs. The test expects
        // that tapping button 2 and idling raises only interstitialFailed2 to 1.
        activity.interstitialTombol2 = new InterstitialAd(activity);
        activity.interstitialTombol2.loadAd(null);
        activity.tombol2.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.interstitialFailed2);
        assertEquals(0, activity.interstitialFailed1);
    }

    @Test
    public void favoriteButtonOpensFavorites() {
        start(true);
        // A gallery tap comes first so the favourites tap is not the first tap of all. The test
        // then expects interstitialTombol4 not to be loaded afterwards.
        activity.tombol1.performClick();
        // Takes the gallery start off the queue, so the next read sees the favourites start.
        nextStarted();
        activity.tombolFavorit.performClick();
        assertFalse(activity.interstitialTombol4.isLoaded());
        Intent intent = nextStarted();
        assertEquals(FavoriteActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        start(true);
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title view id comes from appcompat because the dialog is an appcompat AlertDialog,
        // not a platform one.
        assertEquals("About Application", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Useful DIY Wine Crates version : 1.1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void moreAppsOpensTheStoreOrElseTheWebPage() {
        start(true);
        shadowOf(activity).clickMenuItem(R.id.action_more_app);
        // With no activity checks, the first click's store link is recorded even though nothing
        // handles it.
        assertEquals(Uri.parse("market://search?q=pub:Taldetra"), nextStarted().getData());

        Uri web = Uri.parse("http://play.google.com/store/search?q=pub:Taldetra");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checks on, startActivity throws for intents that nothing resolves. The
        // store link now fails while the web link registered above resolves, and the test expects
        // the web page as the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_more_app);
        assertEquals(web, nextStarted().getData());
    }

    @Test
    public void backAsksBeforeClosing() {
        start(true);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button only dismisses the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Allows every permission check except exit, which throws. A System.exit in the positive
        // button's handler then ends in a SecurityException the test can catch, instead of
        // stopping the test JVM.
        SecurityManager exitRefused = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitRefused);
        try {
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            fail("the application did not exit");
        } catch (SecurityException e) {
            // The exit must use status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later tests run without the exit block even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        // The exception stops the handler at the exit call, so finish must already have been
        // called before it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicPlaysWhileTheScreenIsShown() {
        start(true);
        assertTrue(music().isPlaying());
        // Pausing and stopping must release the player, and starting and resuming must create a
        // new one that plays.
        controller.pause().stop();
        assertNull(music());
        controller.start().resume();
        assertTrue(music().isPlaying());
    }
}
