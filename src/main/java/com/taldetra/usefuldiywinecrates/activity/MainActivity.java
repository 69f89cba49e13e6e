/*
 * Builds the home screen: it loads button and background images from assets, wires three gallery
 * buttons and a favorites button, starts a banner ad, four interstitial ads and background music,
 * and after one second builds an image slider. Each button click either shows its own preloaded
 * interstitial or opens its screen directly. When a shown interstitial closes, its listener calls
 * showActivity with the same id, so the screen still opens after the ad. The shared firstTime flag
 * makes the first navigation skip the ad. The slider copies asset images to the public Pictures
 * folder, so it needs storage permission, which is requested with code 73 and retried in
 * onRequestPermissionsResult.
 */
package com.taldetra.usefuldiywinecrates.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.taldetra.usefuldiywinecrates.R;
import com.taldetra.usefuldiywinecrates.utils.AudioPlayer;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Tag for the interstitial listener's failure log.
     */
    private static String LOG_TAG = "MainActivity";

    /**
     * Three gallery buttons and the favorites button; onCreate sets their images from assets.
     */
    ImageView tombol1,tombol2,tombol3,tombolFavorit;
    ConstraintLayout background;
    /**
     * Titles sent as the "title" extra to GalleryActivity, read from string resources in onCreate.
     */
    String galeriSatu,galeriDua,galeriTiga;
    /**
     * Stays true until the first navigation from any button, and while true a click skips the
     * interstitial even if one is loaded. All four buttons share it, so after any one navigation
     * every button may show its ad.
     */
    boolean firstTime = true;

    /**
     * Created and started in onCreate, stopped in onPause, onStop and onDestroy, and resumed in
     * onResume.
     */
    AudioPlayer mp;

    // Interstitial load use to call again when the ads is failed to load
    int interstitialFailed1 = 0;
    /**
     * Each counter goes from 0 to 1 on its ad's first reported load failure, so each ad is
     * reloaded at most once.
     */
    int interstitialFailed2 = 0;
    int interstitialFailed3 = 0;
    int interstitialFailed4 = 0;

    // Interstitials
    InterstitialAd interstitialTombol1;
    /**
     * One interstitial per button, all with the same unit id, so each button has its own loaded
     * state.
     */
    InterstitialAd interstitialTombol2;
    InterstitialAd interstitialTombol3;
    InterstitialAd interstitialTombol4;

    // Banners ads
    AdView adView;
    VideoController videoController;

    /**
     * setBackground, used below for the background asset, needs API 16, which this annotation
     * declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Google Mobile Ads
        String appId = getResources().getString(R.string.app_id);

        // The ads SDK is initialized only when the app_id resource is non-empty; the ad requests
        // below are built either way.
        if (!appId.isEmpty()) {
            MobileAds.initialize(this, appId);
        }

        // Set as the action bar, so the menu from onCreateOptionsMenu appears on this toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setSubtitle(getResources().getString(R.string.publisher_name));
        setSupportActionBar(toolbar);

        background = findViewById(R.id.background);
        tombol1 = findViewById(R.id.tombol_satu);
        tombol2 = findViewById(R.id.tombol_dua);
        tombol3 = findViewById(R.id.tombol_tiga);
        tombolFavorit = findViewById(R.id.tombol_favorit);

        galeriSatu = getResources().getString(R.string.tombol_satu);
        galeriDua = getResources().getString(R.string.tombol_dua);
        galeriTiga = getResources().getString(R.string.tombol_tiga);

        // The .png asset is loaded first; a .jpg asset, if present, replaces it
        try {
            // A missing asset makes open throw. If only tombol_1.png exists, the jpg load in the
            // finally block throws inside its own try, so the png bitmap set here stays. If
            // neither exists, the layout's image stays.
            tombol1.setImageBitmap(getBitmapFromAsset("tombol_1.png"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                tombol1.setImageBitmap(getBitmapFromAsset("tombol_1.jpg"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        try {
            tombol2.setImageBitmap(getBitmapFromAsset("tombol_2.png"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                tombol2.setImageBitmap(getBitmapFromAsset("tombol_2.jpg"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        try {
            tombol3.setImageBitmap(getBitmapFromAsset("tombol_3.png"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                tombol3.setImageBitmap(getBitmapFromAsset("tombol_3.jpg"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        try {
            tombolFavorit.setImageBitmap(getBitmapFromAsset("tombol_favorit.png"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                tombolFavorit.setImageBitmap(getBitmapFromAsset("tombol_favorit.jpg"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // The background uses the same png-then-jpg order, and try-with-resources closes each
        // stream.
        try (InputStream in = getAssets().open("background.png")) {
            background.setBackground(Drawable.createFromStream(in, null));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try (InputStream in = getAssets().open("background.jpg")) {
                background.setBackground(Drawable.createFromStream(in, null));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        tombol1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                        // The listener is set on every click and carries id 1, so onAdClosed opens
                        // gallery 1 after the ad.
                        interstitialTombol1.setAdListener(getInterstitialAdListener(1));
                    // The ad is shown only when loaded and this is not the first navigation.
                    // Otherwise GalleryActivity opens directly, with gallery_id passed as the
                    // string "1", not an int.
                    if (interstitialTombol1.isLoaded() && firstTime == false) {
                        interstitialTombol1.show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                        intent.putExtra("title", galeriSatu);
                        intent.putExtra("gallery_id", "1");
                        startActivity(intent);
                        firstTime = false;
                    }
                } catch (Exception e) {
                    // Any exception from the ad calls falls back to the same direct navigation, so
                    // the click still opens the gallery.
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", galeriSatu);
                    intent.putExtra("gallery_id", "1");
                    startActivity(intent);
                    firstTime = false;
                }

            }
        });

        tombol2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                        // Same pattern as the first button, with id 2 and galeriDua.
                        interstitialTombol2.setAdListener(getInterstitialAdListener(2));
                        if (interstitialTombol2.isLoaded() && firstTime == false) {
                            interstitialTombol2.show();
                        } else {
                            Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                            intent.putExtra("title", galeriDua);
                            intent.putExtra("gallery_id", "2");
                            startActivity(intent);
                            firstTime = false;
                        }
                } catch (Exception e) {
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", galeriDua);
                    intent.putExtra("gallery_id", "2");
                    startActivity(intent);
                    firstTime = false;
                }

            }
        });

        tombol3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                        // Same pattern, with id 3 and galeriTiga.
                        interstitialTombol3.setAdListener(getInterstitialAdListener(3));
                        if (interstitialTombol3.isLoaded() && firstTime == false) {
                            interstitialTombol3.show();
                        } else {
                            Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                            intent.putExtra("title", galeriTiga);
                            intent.putExtra("gallery_id", "3");
                            startActivity(intent);
                            firstTime = false;
                        }
                } catch (Exception e) {
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    intent.putExtra("title", galeriTiga);
                    intent.putExtra("gallery_id", "3");
                    startActivity(intent);
                    firstTime = false;
                }

            }
        });
        tombolFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                        // The favorites button uses id 4 and opens FavoriteActivity with no
                        // extras.
                        interstitialTombol4.setAdListener(getInterstitialAdListener(4));
                        if (interstitialTombol4.isLoaded() && firstTime == false) {
                            interstitialTombol4.show();
                        } else {
                            Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                            startActivity(intent);
                            firstTime = false;
                        }

                } catch (Exception e) {
                    Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                    startActivity(intent);
                    firstTime = false;
                }

            }
        });

        // The banner is forced visible and loaded once; the lifecycle methods below pause, resume
        // and destroy it.
        adView = findViewById(R.id.ad_view);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Load interstitial once!
        AdRequest interstitial = new AdRequest.Builder().build();
        // One AdRequest and one unit id are shared by all four interstitials. Loading runs in the
        // background, so a click before it finishes finds isLoaded false and navigates directly.
        String idInterstitial = getResources().getString(R.string.ads_unit_id_interstitial);
        interstitialTombol1 = new InterstitialAd(MainActivity.this);
        interstitialTombol1.setAdUnitId(idInterstitial);
        interstitialTombol1.loadAd(interstitial);

        interstitialTombol2 = new InterstitialAd(MainActivity.this);
        interstitialTombol2.setAdUnitId(idInterstitial);
        interstitialTombol2.loadAd(interstitial);

        interstitialTombol3 = new InterstitialAd(MainActivity.this);
        interstitialTombol3.setAdUnitId(idInterstitial);
        interstitialTombol3.loadAd(interstitial);

        interstitialTombol4 = new InterstitialAd(MainActivity.this);
        interstitialTombol4.setAdUnitId(idInterstitial);
        interstitialTombol4.loadAd(interstitial);

        // The slider is built one second later; a Handler created with no arguments posts to the
        // current thread's looper, here the main thread, so view calls in initSlider run on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Init Slider
                initSlider();
            }
        }, 1000);


        // Music Play
        mp = new AudioPlayer(this);
        // Music starts here, and onResume calls resumeMusic right after creation as well.
        mp.startMusic();

    }


    /**
     * galleryId chooses both which interstitial to reload on failure and which screen onAdClosed
     * opens.
     */
    private AdListener getInterstitialAdListener(final int galleryId) {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Ad failed to load

                Log.d(LOG_TAG, "Ad failed to load, code : " + errorCode);
                // Worked case: ad 2 fails, its counter goes from 0 to 1 and it reloads. If it
                // fails again, the counter is 1, so only the log runs, isLoaded stays false, and
                // later clicks on button 2 navigate directly.
                AdRequest interstitial = new AdRequest.Builder().build();
                if (galleryId == 1 && interstitialFailed1 == 0) {
                    interstitialFailed1++;
                    interstitialTombol1.loadAd(interstitial);
                } else if (galleryId == 2 && interstitialFailed2 == 0) {
                    interstitialFailed2++;
                    interstitialTombol2.loadAd(interstitial);

                } else if (galleryId == 3 && interstitialFailed3 == 0) {
                    interstitialFailed3++;
                    interstitialTombol3.loadAd(interstitial);

                } else if (galleryId == 4 && interstitialFailed4 == 0) {
                    interstitialFailed4++;
                    interstitialTombol4.loadAd(interstitial);
                }
            }

            @Override
            public void onAdClosed() {
                // When the user dismisses the ad, the screen the click was for opens, so the ad
                // only delays navigation.
                showActivity(galleryId);
            }
        };
    }

    /**
     * Ids 1 to 3 open GalleryActivity with the matching title and a string gallery_id, and 4 opens
     * FavoriteActivity. Ids of 0 or less do nothing. Ids above 4 pass the check but only clear
     * firstTime.
     */
    private void showActivity(int id) {
        if (id > 0) {

            if (id == 1) {
                Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                intent.putExtra("title", galeriSatu);
                intent.putExtra("gallery_id", "1");
                startActivity(intent);
            } else if (id == 2) {
                Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                intent.putExtra("title", galeriDua);
                intent.putExtra("gallery_id", "2");
                startActivity(intent);
            } else if (id == 3) {
                Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                intent.putExtra("title", galeriTiga);
                intent.putExtra("gallery_id", "3");
                startActivity(intent);

            } else if (id == 4) {
                Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                startActivity(intent);
            }
            firstTime = false;

        }
    }

    /**
     * Tries the Play Store app's market: search for the publisher first. If no app handles that
     * URI, ActivityNotFoundException leads to the same search on the web.
     */
    public void moreApps() {
        String pub_name = getResources().getString(R.string.publisher_name);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + pub_name)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + pub_name)));
        }
    }

    @Override
    public void onBackPressed() {

        // Back press asks for confirmation instead of closing. Yes finishes the activity and then
        // ends the process with System.exit(0); No only dismisses the dialog.
        new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Closing Application")
                    .setMessage("Are you sure you want to close this application?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();

    }


    /**
     * Handles the about and more-apps items and returns true for them; any other item goes to the
     * superclass and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_about){

            // Shown if the package lookup throws NameNotFoundException.
            String version = "1.0";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("About Application")
                    .setMessage(getResources().getString(R.string.app_name) + " version : " + version)
                    .setNegativeButton("Ok", null)
                    .show();

        } else if (item.getItemId() == R.id.action_more_app){
            moreApps();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    /**
     * open throws IOException when the asset is missing, and callers rely on that to detect
     * absence. decodeStream returns null for data it cannot decode, and setImageBitmap(null) then
     * clears the image.
     */
    public Bitmap getBitmapFromAsset(String strName) throws Exception {
        AssetManager assetManager = getAssets();
        InputStream istr = assetManager.open(strName);
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        return bitmap;
    }

    /**
     * Runs only once storage permission is held. Otherwise checkStorageGroupPermission requests
     * it, and onRequestPermissionsResult calls this method again on a grant.
     */
    private void initSlider(){
        if (checkStorageGroupPermission()) {
            SliderLayout mSliderLayout = findViewById(R.id.slider);

            ArrayList<ItemModel> arrayItems = new ArrayList<>();

            AssetManager assetManager = getAssets();
            String[] listFile = null;
            try {
                // Lists the file names under assets/items. An IOException leaves arrayItems empty,
                // so the slider is never configured.
                listFile = assetManager.list("items");

                for (int i = 0; i < listFile.length; i++){
                    ItemModel itemModel = new ItemModel();
                    itemModel.setImage(listFile[i]);
                    arrayItems.add(itemModel);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (arrayItems.size() > 0){
                // Show at most the first 10 images
                for (int i = 0; i < 10; i++){
                    // With 4 items, i from 4 to 9 fails this check and is skipped.
                    if (arrayItems.size() > i){
                        String pathFile = "items/" + arrayItems.get(i).getImage();
                        try {
                            Bitmap bitmap = getBitmapFromAsset(pathFile);
                            // The slider loads from a File, so each asset is re-encoded as JPEG
                            // into Pictures/<app name> under the asset's own file name, whatever
                            // its original extension.
                            File file = saveBitmap(bitmap,arrayItems.get(i).getImage());

                            DefaultSliderView defaultSliderView = new DefaultSliderView(MainActivity.this);
                            defaultSliderView
                                    .image(file)
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);

                            // The bundle carries the asset URI and file name to the click
                            // listener, which forwards them to ImagePreiviewActivity. The preview
                            // receives the asset path, not the saved file.
                            defaultSliderView.bundle(new Bundle());
                            defaultSliderView.getBundle().putString("image_path","file:///android_asset/items/" + arrayItems.get(i).getImage());
                            defaultSliderView.getBundle().putString("file_name",arrayItems.get(i).getImage());
                            defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    try {
                                        Intent intent = new Intent(MainActivity.this, ImagePreiviewActivity.class);
                                        intent.putExtra("image_path", slider.getBundle().get("image_path").toString());
                                        intent.putExtra("file_name", slider.getBundle().get("file_name").toString());
                                        startActivity(intent);

                                    } catch (Exception e){

                                    }

                                }
                            });
                            mSliderLayout.addSlider(defaultSliderView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Transition, indicator and 4000 ms slide duration are applied once, after all
                // slides are added.
                mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                mSliderLayout.setDuration(4000);

            }
        }

    }

    private File saveBitmap(Bitmap bitmap, String fileName) {
        // Target folder is Pictures/<app_name> in shared external storage. mkdirs also returns
        // false when the folder already exists, so this log appears on every call after the first.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));

        if (!path.mkdirs()) {
            Log.e("ImageSaver", "Directory not created");
        }
        File imageFile = new File(path, fileName);
        // The File is returned whether or not the write succeeded; the JPEG uses quality 100.
        try {
                FileOutputStream fout = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true. On 23 and later it
     * requests whichever of write and read are missing, using code 73, and returns false so the
     * caller stops until the result arrives.
     */
    private boolean checkStorageGroupPermission (){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> listPermissionNeeded = new ArrayList<>();
            if (writePermission != PackageManager.PERMISSION_GRANTED){
                listPermissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED){
                listPermissionNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!listPermissionNeeded.isEmpty()){
                ActivityCompat.requestPermissions(this,listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]),73);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 73 : {
                // Only the first result is checked. If both permissions were asked for and only
                // write was granted, initSlider runs again, re-checks both, and requests read
                // again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    initSlider();

                }

            } break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // The banner and music pause while the activity is not in the foreground.
        if (adView != null) {
            adView.pause();
        }
        mp.stopMusic();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        mp.resumeMusic();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner's resources before the activity is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        mp.stopMusic();
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause has already stopped the music, so this is the second stopMusic call on the way
        // to the stopped state.
        mp.stopMusic();

    }


}
