/*
 * Runs the main editing screen: it loads a source photo into DrawView, builds filter thumbnails
 * for it, and lets the user add stickers, change the background, delete layers, apply filters,
 * save and share. Every photo source (an image shared into the app, the camera, the gallery, or an
 * earlier session) goes through one temp file, tempPhotoFile, and is decoded by loadTempPhoto into
 * sourceBitmap. If there is no such file, a bundled default asset is used instead. DrawView
 * reports back through the listener interfaces: layer selection picks which control strip is
 * shown, and processing start and end show a progress dialog and slide the filter panel out and
 * in. Banner and interstitial ads, analytics screen views and a two-press back exit are handled
 * around this flow.
 */
package com.talvetor.sketch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvetor.background.BgPickerDialog;
import com.talvetor.background.BackgroundStore;
import com.talvetor.process.ProcessListener;
import com.talvetor.process.ProgressDialogs;
import com.talvetor.image.ImageStore;
import com.talvetor.layer.ImageLayer;
import com.talvetor.layer.Layer;
import com.talvetor.layer.TextLayer;
import com.talvetor.filters.Filter;
import com.talvetor.sticker.StickerItem;
import com.talvetor.sticker.StickerLayer;
import com.talvetor.sticker.StickerPickerDialog;
import com.talvetor.text.support.TextSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.UUID;

/**
 * Acts as the listener for four sources: DrawView's processing and layer callbacks, sticker picks
 * from StickerPickerDialog, and filter picks from the ThumbnailTask carousel.
 */
public class HomeActivity extends AppCompatActivity implements ProcessListener, StickerPickerDialog.StickerListener, DrawView.LayerListener, ThumbnailTask.FilterListener {

    /**
     * Holds at most one progress dialog; onProcessStart dismisses any old one before it creates a
     * new one, and onProcessEnd sets this back to null.
     */
    protected ProgressDialog progressDialog;

    private ImageButton takeImageButton;

    private ImageButton pickImageButton;

    private ImageButton pickStickerButton;

    private LinearLayout textControl;

    private LinearLayout imageControl;

    private EditText textInput;

    private ImageButton pickBgButton;

    private ImageView iconView;

    private ImageButton deleteButton;

    /**
     * Flag that onLayerChanged toggles when the user deselects, so repeated deselects alternate
     * between showing and hiding the filter panel.
     */
    private boolean filterVisible = true;

    private boolean ready = true;

    /**
     * Two-press exit guard: when true, a back press only shows a warning and clears the flag, so
     * the next back press exits. Every toolbar button sets it to true again.
     */
    private boolean exitPending = true;

    private DrawView drawView;

    /**
     * Current decoded photo. loadTempPhoto recycles and replaces it, and onDestroy recycles it.
     */
    private Bitmap sourceBitmap;

    private ShareActionProvider shareActionProvider;

    /**
     * Path returned by the last DrawView.saveImage call. The initial value is replaced on the
     * first save.
     */
    private String sharedImagePath = "shared.png";

    private Animation filterAnimation;

    private LinearLayout filterControl;

    private LinearLayout carousel;

    private DrawerLayout drawerLayout;

    /**
     * Created on the UI thread, so runnables posted here, such as the delayed drawer navigation,
     * run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Height in pixels of the filter thumbnails. previewWidth is derived from it so the thumbnails
     * keep the photo's aspect ratio.
     */
    private int previewSize;

    private int previewWidth;

    Random random = new Random();

    private AdView adView;

    private InterstitialAd interstitialAd;

    /**
     * External storage state read once in onCreate. It decides whether the temp photo goes under
     * the app's external data directory or under getFilesDir().
     */
    private String storageState;

    private BackgroundStore backgroundStore;

    /**
     * 背景色
     */
    private int frameBgColor;

    private SharedPreferences preferences;

    /**
     * Single temp file that each photo source writes to, or that the camera is asked to write to,
     * before loadTempPhoto decodes it. It keeps the last photo between launches.
     */
    private File tempPhotoFile;

    private ImageStore imageStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The singletons and TextSupport are set up before any views, because the background
        // restore further down reads backgroundStore and preferences.
        setContentView(R.layout.ac_home);
        backgroundStore = BackgroundStore.getInstance(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        imageStore = ImageStore.getInstance(this);

        TextSupport.init(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
        actionBar.setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.navigation);
        if (navigationView != null) {
            setupNavigationDrawer(navigationView);
        }

        adView = findViewById(R.id.adView);

        // The interstitial starts loading here so it may be ready by the time showInterstitialAd
        // runs on exit.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        final AdRequest earlyRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(earlyRequest);

        // This banner request marks the emulator as a test device. The interstitial request above
        // carries no test device.
        final AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(request);
        Log.d("HomeActivity", "loadAd");

        //load views...............................................................
        drawView = findViewById(R.id.drawView);
        // This activity has to be registered as both listeners before any layer or filter work, or
        // onLayerChanged and onProcessStart/End never fire.
        drawView.setOnLayerChangeListener(this);
        drawView.setProcessListener(this);
        textControl = findViewById(R.id.textControl);
        textInput = findViewById(R.id.textInput);

        takeImageButton = findViewById(R.id.takeImage);
        takeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPending = true;
                launchCamera();
            }
        });
        pickImageButton = findViewById(R.id.pickImage);
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPending = true;
                try {
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // Request code 0 sends the result to the gallery branch of onActivityResult.
                    // If no app handles the intent, the exception is only printed.
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        pickStickerButton = findViewById(R.id.pickSticker);
        pickStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPending = true;
                FragmentManager fm = getSupportFragmentManager();
                // The tag lookup stops a second tap from stacking a second picker while one is
                // already showing.
                if (fm.findFragmentByTag("StickerPickerDialogFragment") == null) {
                    final StickerPickerDialog dialog = new StickerPickerDialog();
                    dialog.setListener(HomeActivity.this);
                    dialog.setArguments(new Bundle());
                    dialog.show(fm, "StickerPickerDialogFragment");
                }
            }
        });
        imageControl = findViewById(R.id.imageControl);
        iconView = findViewById(R.id.icon);

        pickBgButton = findViewById(R.id.pickBg);
        pickBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPending = true;
                FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag("BgPickerDialogFragment") == null) {
                    final BgPickerDialog dialog = new BgPickerDialog();
                    dialog.setListener(new BgPickerDialog.BgListener() {
                        @Override
                        public void onColorPicked(int color) {
                            // Choosing a color clears any background bitmap so the color shows.
                            // The color is saved under "frameBgColor" for the next onCreate.
                            frameBgColor = color;
                            drawView.setBg(null);
                            drawView.setBgColor(frameBgColor);
                            drawView.invalidate();
                            preferences.edit().putInt("frameBgColor", frameBgColor).apply();
                        }

                        @Override
                        public void onBgPicked(Bitmap bitmap, String filePath) {
                            Log.d("HomeActivity", "onBgPicked " + bitmap);
                            drawView.setBg(bitmap);
                            drawView.invalidate();
                            // Only the path is saved. onCreate later rebuilds the bitmap from it
                            // through BackgroundStore.getBitmap.
                            preferences.edit().putString("lastFrameBg", filePath).apply();
                        }
                    });
                    dialog.setArguments(new Bundle());
                    dialog.show(fm, "BgPickerDialogFragment");
                }
            }
        });
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPending = true;
                // Removes whichever layer DrawView has active. Once the layer list is empty, the
                // delete button and image controls are hidden, since nothing is left to act on.
                drawView.removeLayer(drawView.getActiveLayer());
                if (drawView.getLayers().isEmpty()) {
                    deleteButton.setVisibility(View.GONE);
                    imageControl.setVisibility(View.GONE);
                }
                drawView.invalidate();
            }
        });

        Log.d("HomeActivity", "loadView");
        // load image..............................................................................
        storageState = Environment.getExternalStorageState();
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();
        // An image sent to the app through ACTION_SEND takes priority: it is copied into the temp
        // file and decoded at once. Any other launch reuses the earlier temp photo.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                try {
                    if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                        // Uses <external storage>/Android/data/<package>/temp when storage is
                        // mounted, otherwise the internal files directory. launchCamera applies
                        // the same rule.
                        File sdDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + getPackageName() + File.separator + "temp");
                        if (!sdDir.exists()) {
                            sdDir.mkdirs();
                        }
                        tempPhotoFile = new File(sdDir, "temp_photo.jpg");
                    } else {
                        tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
                    }
                    final InputStream inputStream = this.getContentResolver().openInputStream(imageUri);
                    final FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoFile);
                    try {
                        // Both streams are closed in finally, so they are closed even when copying
                        // fails. An IOException then skips loadTempPhoto and is only printed.
                        copyStream(inputStream, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                        inputStream.close();
                    }
                    loadTempPhoto();
                    drawView.setBitmap(sourceBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                File sdDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + getPackageName() + File.separator + "temp");
                if (!sdDir.exists()) {
                    sdDir.mkdirs();
                }
                tempPhotoFile = new File(sdDir, "temp_photo.jpg");
            } else {
                tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
            }

            // A temp photo left by an earlier session is reloaded. Without one, the asset
            // default1.jpg is decoded and copied as a mutable ARGB_8888 bitmap.
            if (tempPhotoFile.exists()) {
                loadTempPhoto();
            } else {
                try {
                    sourceBitmap = BitmapFactory.decodeStream(getAssets().open("default1.jpg")).copy(Bitmap.Config.ARGB_8888, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
            filterControl = findViewById(R.id.filterControl);
            carousel = findViewById(R.id.carousel);
            // A saved background image path takes precedence over the saved color. The color
            // defaults to white when none is stored.
            frameBgColor = preferences.getInt("frameBgColor", Color.WHITE);
            String lastBgPath = preferences.getString("lastFrameBg", null);
            if (lastBgPath != null) {
                Bitmap bitmap = backgroundStore.getBitmap(lastBgPath);
                drawView.setBg(bitmap);
            } else {
                drawView.setBg(null);
                drawView.setBgColor(frameBgColor);
            }
            try {
                // sourceBitmap can still be null here if decoding failed, so the default asset is
                // tried before the bitmap is handed to DrawView.
                if (sourceBitmap != null) {
                    drawView.setBitmap(sourceBitmap);
                } else {
                    try {
                        sourceBitmap = BitmapFactory.decodeStream(getAssets().open("default1.jpg")).copy(Bitmap.Config.ARGB_8888, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    drawView.setBitmap(sourceBitmap);
                }
            } catch (Exception e) {
                // Any exception while setting the bitmap triggers a GC hint and one more try with
                // the default asset.
                e.printStackTrace();
                System.gc();
                try {
                    sourceBitmap = BitmapFactory.decodeStream(getAssets().open("default1.jpg")).copy(Bitmap.Config.ARGB_8888, true);
                    drawView.setBitmap(sourceBitmap);

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (sourceBitmap != null) {
                // Thumbnails are 100 px high, and their width keeps the photo's ratio with integer
                // division. For example, a 4000×3000 photo gives 100*4000/3000 = 133, so the
                // scaled copy is 133×100.
                previewSize = 100;
                previewWidth = previewSize * sourceBitmap.getWidth() / sourceBitmap.getHeight();
                final ThumbnailTask thumbnailTask
                        = new ThumbnailTask(HomeActivity.this, carousel);
                thumbnailTask.setListener(HomeActivity.this);
                thumbnailTask.execute(ImageUtils.scaleBitmap(sourceBitmap, previewWidth, previewSize));
            }
    }

    private void setupNavigationDrawer(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                menuItem.setChecked(true);
                drawerLayout.closeDrawer(GravityCompat.START);
                // The menu item is checked and the drawer starts closing right away. The action
                // itself runs 250 ms later on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigate(menuItem.getItemId());
                    }
                }, 250);
                return true;
            }
        });
    }

    private void navigate(int menuid) {
        Log.d("HomeActivity", "navigate " + menuid);
        switch (menuid) {
            case R.id.nav_share:
                try {
                    // The share text is the share_msg string with the app's Play Store web link
                    // appended. Any failure to start the chooser is silently ignored.
                    String appLink = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
                    String shareLink = this.getResources().getString(R.string.share_msg) + appLink;

                    Intent shareintent = new Intent();
                    shareintent.setAction(Intent.ACTION_SEND);
                    shareintent.putExtra(Intent.EXTRA_TEXT, shareLink);
                    shareintent.setType("text/plain");
                    shareintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(shareintent);
                } catch (Exception e) {
                }
                break;
            case R.id.nav_rate:
                String pkg = getPackageName();
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("market://details?id=" + pkg));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nav_more:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Studio\""));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                } catch (Exception e) {

                }
                break;

            case R.id.nav_fontvending:
                try {
                    String packageName = "com.example.fontvending";
                    Context context = getApplicationContext();

                    // If the font provider package is missing, the user is offered an install
                    // dialog. Otherwise, when external storage is ready, that package is asked
                    // (request code 3) to place fonts under <external
                    // storage>/Android/data/<package>/fonts.
                    if (!isPackageInstalled(context, packageName)) {
                        showInstallFontVendingDialog(packageName);
                    } else {
                        if (ImageUtils.isExternalStorageReady()) {
                            File fontdir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + getPackageName() + File.separator + "fonts");
                            Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                            intent1.setPackage("com.example.fontvending");
                            intent1.setType("font/*");
                            intent1.putExtra("com.example.fontvending.extra.CLIENT_PACKAGE", getPackageName());
                            intent1.putExtra("com.example.fontvending.extra.TARGET_PATH", fontdir.getAbsolutePath());
                            startActivityForResult(intent1, 3);
                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeActivity", "Error while starting the font picker", e);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only if PackageManager finds the package. NameNotFoundException is swallowed
     * and gives false.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    private void showInstallFontVendingDialog(final String packageName) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_fontvending)
                .setTitle(getString(R.string.dialog_install_fontsvending_title))
                .setMessage(getString(R.string.dialog_install_fontsvending))
                .setPositiveButton(getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes opens a Play Store search for the exact package name. No
                                // only closes the dialog.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        }).show();
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        // Releases the banner, recycles the source bitmap and nulls it, then releases DrawView's
        // resources before the activity goes away.
        adView.destroy();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        drawView.release();
        super.onDestroy();

    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so callers
     * close both in a finally block.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void launchCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The temp file path is chosen again with the same mounted/internal rule as onCreate, so
        // the camera result lands where loadTempPhoto reads it.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            final File sdDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + getPackageName() + File.separator + "temp");
            if (!sdDir.exists()) {
                sdDir.mkdirs();
            }
            tempPhotoFile = new File(sdDir, "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }

        try {
            String externalStorage = Environment.getExternalStorageState();
            // Storage is checked again at launch time. A file URI is only passed when storage is
            // mounted; otherwise UriConstants.NO_URI goes in EXTRA_OUTPUT.
            Uri imageUri = Environment.MEDIA_MOUNTED.equals(externalStorage) ? Uri.fromFile(tempPhotoFile) : UriConstants.NO_URI;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", true);
            // Request code 1 is handled by the camera branch of onActivityResult, which reloads
            // the temp file only on RESULT_OK.
            startActivityForResult(intent, 1);
        } catch (final ActivityNotFoundException e) {
            Log.d("HomeActivity", "cannot take picture", e);
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 is the gallery, 1 is the camera and 3 is the font provider. Codes 0 and
        // 1 both end by reloading the temp photo, updating DrawView and rebuilding the filter
        // thumbnails.
        switch (requestCode) {
            case 3: //.............fontVending..............................
                switch (resultCode) {
                    // The provider's result codes are read as 1 = fonts installed and 2 = fonts
                    // removed. Any other value, including a cancel, gets the "no font" toast.
                    case 1:
                        Toast.makeText(getApplicationContext(), "some fonts are installed", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "some fonts are removed", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "no font installed or removed", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case 0:
                //from gallery...............................................................................
                try {
                    // The picked content URI is copied over the shared temp file, replacing any
                    // earlier photo. Any exception, such as null data, is logged and the current
                    // image stays in place.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoFile);
                    try {
                        copyStream(inputStream, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                        inputStream.close();
                    }
                    loadTempPhoto();
                    drawView.setBitmap(sourceBitmap);


                    if (sourceBitmap != null) {
                        previewSize = 100;
                        // Same thumbnail sizing as in onCreate: 100 px high, width scaled by the
                        // new photo's width/height ratio.
                        previewWidth = previewSize * sourceBitmap.getWidth() / sourceBitmap.getHeight();
                        final ThumbnailTask thumbnailTask
                                = new ThumbnailTask(HomeActivity.this, carousel);
                        thumbnailTask.setListener(HomeActivity.this);
                        thumbnailTask.execute(ImageUtils.scaleBitmap(sourceBitmap, previewWidth, previewSize));
                    }

                } catch (Exception e) {
                    Log.e("HomeActivity", "Error while creating temp file", e);
                }
                break;
            case 1:
                //from camera
                if (resultCode == RESULT_OK) {
                    loadTempPhoto();
                    drawView.setBitmap(sourceBitmap);

                    if (sourceBitmap != null) {
                        previewSize = 100;
                        previewWidth = previewSize * sourceBitmap.getWidth() / sourceBitmap.getHeight();
                        final ThumbnailTask thumbnailTask
                                = new ThumbnailTask(HomeActivity.this, carousel);
                        thumbnailTask.setListener(HomeActivity.this);
                        thumbnailTask.execute(ImageUtils.scaleBitmap(sourceBitmap, previewWidth, previewSize));
                    }
                }
        }
    }


    /**
     * Decodes tempPhotoFile into sourceBitmap as ARGB_8888, then applies its EXIF rotation.
     * Decoding is tried up to three times: full size, full size again after a GC hint, then with
     * inSampleSize 3. If all three fail with OutOfMemoryError, sourceBitmap stays null.
     */
    @SuppressWarnings("deprecation")
    private void loadTempPhoto() {
        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = false;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        o.inDither = false;

        // The old bitmap is recycled before decoding to free its memory for the new one.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        try {
            sourceBitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath(), o);
        } catch (OutOfMemoryError ooe) {
            System.gc();
            try {
                sourceBitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath(), o);
            } catch (OutOfMemoryError ooe2) {
                System.gc();
                o.inSampleSize = 3;
                try {
                    sourceBitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath(), o);
                } catch (OutOfMemoryError ooe3) {
                }
            }
        }
        try {
            ExifInterface exif = new ExifInterface(tempPhotoFile.getAbsolutePath());
            // A missing orientation tag reads as ORIENTATION_NORMAL. Only the 90, 180 and 270
            // rotation values change the bitmap; flips and other values leave it unchanged.
            final int orientationExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("ExifInteface .........", "rotation =" + orientationExif);

            Log.d("orientation", "" + orientationExif);

            Matrix matrix = new Matrix();
            if (orientationExif == ExifInterface.ORIENTATION_UNDEFINED) {

            } else if (orientationExif == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.e("in orientation", "" + orientationExif);
                // createBitmap with the rotation matrix returns a new bitmap, which replaces
                // sourceBitmap; for 90 and 270 its width and height are swapped. The final true
                // turns on bilinear filtering.
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } else if (orientationExif == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.e("in orientation", "" + orientationExif);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } else if (orientationExif == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.e("in orientation", "" + orientationExif);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true); // rotating bitmap
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sketch, menu);

        MenuItem shareActionItem = menu.findItem(R.id.share);
        // The share provider keeps its own history file. Its intent is set once here from
        // DrawView's "share" image file.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareActionItem);
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                // Before the chosen app receives the intent, the current drawing is saved under
                // the name "share". Returning false lets the provider go on and launch the target.
                saveImageToSd();
                return false;
            }
        });
        File sharedImageFile = drawView.getImageFile("share");
        setShareIntent(sharedImageFile);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.save:
                // A random UUID name gives every save its own file. The media scan then makes the
                // PNG visible to gallery apps.
                final String filename = UUID.randomUUID().toString();
                sharedImagePath = drawView.saveImage(filename);
                MediaScannerConnection.scanFile(this, new String[]{sharedImagePath}, new String[]{"image/png"}, null);
                Toast.makeText(this, "File saved " + sharedImagePath, Toast.LENGTH_SHORT).show();
                break;
        }
        // Returns true for every item, including ones not listed in the switch.
        return true;
    }

    private void saveImageToSd() {
        sharedImagePath = drawView.saveImage("share");
        Log.d("HomeActivity", "saveImageToSD " + sharedImagePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setShareIntent(File sharedImageFile) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + sharedImageFile.getAbsolutePath()));
        shareActionProvider.setShareIntent(intent);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Sends a "HomeActivity" screen view each time the activity starts; this assumes the
        // Application object is an AnalyticsApp.
        AnalyticsApp app = (AnalyticsApp) getApplication();
        Tracker tracker = app.getTracker(AnalyticsApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("HomeActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The first back press (or the first after any toolbar tap) only warns. The second one may
        // show the interstitial and then finishes through super.
        if (exitPending) {
            exitPending = false;
            Toast.makeText(this, R.string.warn_exit, Toast.LENGTH_LONG).show();
        } else {
            showInterstitialAd();
            super.onBackPressed();
        }
    }

    private void showInterstitialAd() {
        long now = System.currentTimeMillis();
        // Shows the ad only when the current millisecond count is even and the ad has finished
        // loading. So roughly every other exit shows it, decided by timing.
        if ((now % 2 == 0) && (interstitialAd.isLoaded())) {
            interstitialAd.show();
        }
    }

    /**
     * The sticker is added only when a bitmap came back. It is centered on the image (for example,
     * 1080/2 = 540, 720/2 = 360 on a 1080×720 image) and logged as an analytics "Sticker" event
     * with the item's name.
     */
    @Override
    public void onStickerSelected(Bitmap bitmap, StickerItem stickerItem) {
        final StickerLayer stickerLayer = new StickerLayer();
        if (bitmap != null) {

            stickerLayer.setBitmap(bitmap);
            stickerLayer.setStickerItem(stickerItem);
            stickerLayer.setX(drawView.getImageWidth() / 2);
            stickerLayer.setY(drawView.getImageHeight() / 2);

            drawView.addLayer(stickerLayer);
            AnalyticsApp app = (AnalyticsApp) getApplication();
            Tracker tracker = app.getTracker(AnalyticsApp.TrackerId.APP_TRACKER);
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("InApp")
                            .setAction("Sticker")
                            .setLabel(stickerItem.getName())
                            .build()
            );
            drawView.invalidate();
        }
    }

    /**
     * Runs when DrawView starts processing: it replaces any visible progress dialog with a fresh
     * one and slides the filter panel away. onProcessEnd undoes both.
     */
    @Override
    public void onProcessStart() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialogs.create(this);
        progressDialog.show();
        hideFilterPanel();
    }

    private void hideFilterPanel() {
        Log.d("HomeActivity", "hideFilter");
        // The animation is loaded anew on each call. The panel becomes GONE only when the
        // slide-out animation ends, so it stays visible while it moves.
        filterAnimation = AnimationUtils.loadAnimation(this, R.anim.holder_bottom_back);
        filterControl.startAnimation(filterAnimation);
        filterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterControl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onProcessEnd() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;

        }
        // The panel is brought back once processing ends, even if it was hidden before processing
        // started.
        showFilterPanel();
    }

    private void showFilterPanel() {
        Log.d("HomeActivity", "showFilter");
        filterAnimation = AnimationUtils.loadAnimation(this, R.anim.holder_bottom);
        filterControl.startAnimation(filterAnimation);
        filterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set to VISIBLE only when the slide-in animation finishes.
                filterControl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onLayerChanged(Layer layer, int count) {
        Log.d("HomeActivity", "OnLayerChange " + layer);
        // A non-null layer is a selection: it shows the delete button plus either the text
        // controls (filled with the layer's text) or the image controls (showing its bitmap),
        // depending on the layer's type.
        if (layer != null) {
            // If the last deselect hid the panel (flag false), hidePanel runs again here, and then
            // the flag is reset to true.
            if (!filterVisible) {
                hideFilterPanel();
            }
            if (layer instanceof TextLayer) {
                deleteButton.setVisibility(View.VISIBLE);
                textControl.setVisibility(View.VISIBLE);
                imageControl.setVisibility(View.GONE);
                TextLayer textLayer = (TextLayer) layer;

                textInput.setText(textLayer.getText());
            } else if (layer instanceof ImageLayer) {
                deleteButton.setVisibility(View.VISIBLE);
                textControl.setVisibility(View.GONE);
                imageControl.setVisibility(View.VISIBLE);
                ImageLayer imageLayer = (ImageLayer) layer;
                iconView.setImageBitmap(imageLayer.getBitmap());
            }
            filterVisible = true;
        } else {
            // A null layer means deselection, which alternates the panel. For example, starting
            // from true: the first deselect shows the panel and sets false, the next hides it and
            // sets true. All layer controls are hidden.
            if (filterVisible) {
                showFilterPanel();
            } else {
                hideFilterPanel();
            }
            filterVisible = !filterVisible;
            textControl.setVisibility(View.GONE);
            imageControl.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrawStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onDrawEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void applyFilter(Filter filter) {
        // Only the filter's file name is passed to DrawView. The view is redrawn and the panel
        // slides away after the filter is chosen.
        drawView.applyFilter(filter.getFilename());
        drawView.invalidate();
        hideFilterPanel();
    }

}
