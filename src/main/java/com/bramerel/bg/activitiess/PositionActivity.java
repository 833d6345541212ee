/*
 * Lets the user place a picture over a chosen background and save or share the result as a PNG.
 * onCreate reads the "imagePath" extra and decodes that image, down-sampled to about two thirds of
 * the screen width. It wraps the image in an OverlayView sized to the area between the top and
 * bottom bars and adds it to mainLayout. Every thumbnail and button goes through onClick.
 * Thumbnails swap mainLayout's background drawable, the gallery button hands off to ImagePicker
 * whose result returns in onActivityResult, and save or share write out mainLayout's drawing
 * cache. After each chance to show the interstitial, the interstitial object is replaced by a
 * newly requested one.
 */
package com.bramerel.bg.activitiess;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.background.remover.eraser.touch.remove.editor.R;
import image.touch.widget.view.overlay.OverlayView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class PositionActivity extends Activity implements View.OnClickListener {
    /**
     * Root layout whose background drawable is the chosen backdrop and which hosts the overlay;
     * its drawing cache is what save and share write to disk.
     */
    RelativeLayout mainLayout;
    /**
     * Background thumbnails; in onClick, frameN sets the drawable bgN, for N from 1 to 20.
     */
    ImageView frame1;
    ImageView frame2;
    ImageView frame3;
    ImageView frame4;
    ImageView frame5;
    ImageView frame6;
    ImageView frame7;
    ImageView frame8;
    ImageView frame9;
    ImageView frame10;
    ImageView frame11;
    ImageView frame12;
    ImageView frame13;
    ImageView frame14;

    ImageView frame15;
    ImageView frame16;
    ImageView frame17;
    ImageView frame18;
    ImageView frame19;
    ImageView frame20;

    ImageView galleryButton;
    ImageView saveButton;
    ImageView shareButton;
    ImageView noBgButton;
    InterstitialAd interstitialAd;
    /**
     * Bitmap from the last gallery pick, shown in bodyImage.
     */
    Bitmap processedBitmap;

    ImageView bodyImage;
    private String imagePath;
    OverlayView overlay;
    /**
     * Display density and the pixel sizes derived from it in onCreate; contentHeight is the screen
     * height left after both bars and sets the overlay's height.
     */
    double density;
    int topBarHeight, bottomBarHeight;
    int contentHeight;
    int screenWidth;

    private Intent launchIntent;
    private ContentResolver contentResolver;
    /**
     * Down-sampled image from imagePath that is handed to the overlay; null when decoding failed.
     */
    private Bitmap sourceBitmap;
    /**
     * Folder and file of the most recent save or share; each of those calls overwrites both
     * fields.
     */
    File saveDir;
    File savedFile;
    /**
     * MediaStore Uri of the last shared image, or null when the insert returned nothing.
     */
    Uri sharedUri;
    AdView bannerAdView;

    /**
     * Decodes the image in two passes over two streams: the first reads only its size, the second
     * decodes with a power-of-two inSampleSize. The exponent is log base one half of maxDimen over
     * the larger side, rounded to the nearest integer, so the result can land somewhat above or
     * below maxDimen. Example: maxDimen 720 and a 4000 by 3000 image give 720/4000 = 0.18, an
     * exponent of about 2.47, rounded to 2, scale 4, so 1000 by 750 is decoded. Any exception
     * inside the try is printed and null is returned.
     */
    private Bitmap loadScaledBitmap(String imagePath, int maxDimen) {
        Uri imageUri = pathToUri(imagePath);
        try {
            InputStream input = contentResolver.openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Size only: no pixel memory is allocated, and outWidth and outHeight are filled in.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            int scale;
            // An image with both sides at or under maxDimen is decoded at full size.
            if (options.outHeight > maxDimen || options.outWidth > maxDimen) {
                scale = (int) Math.pow(2, (int) Math.round(Math.log(maxDimen / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            } else {
                scale = 1;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            // The first pass consumed the stream, so a new one is opened for the real decode.
            input = contentResolver.openInputStream(imageUri);
            Bitmap b = BitmapFactory.decodeStream(input, null, options2);
            input.close();
            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Uri pathToUri(String imagePath) {
        return Uri.fromFile(new File(imagePath));
    }

    /**
     * Registers the written file with MediaStore by its absolute path so gallery apps list it. The
     * scanner does it, as MediaStore refuses a path in an insert under scoped storage.
     */
    private void addToGallery(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
    }


    /**
     * Writes mainLayout's current look to a new PNG in the "Background Changer" folder on external
     * storage. It then shows a toast, adds the file to the gallery and offers an interstitial. The
     * saveimg branch of onClick clears OverlayView.showControls before calling this.
     */
    private void saveImage() {

        Calendar calendar = Calendar.getInstance();
        // The name is the time in milliseconds, so a later save never replaces an earlier one.
        long time = calendar.getTimeInMillis();
        String imageName = "img" + time + ".png";

        // Enabling the cache makes getDrawingCache render mainLayout and its children into a
        // bitmap. The cache is turned off again only after that bitmap has been written, or when
        // the file could not be opened.
        mainLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = mainLayout.getDrawingCache();

        // mkdirs also creates missing parent folders. Its result is not checked, so a folder that
        // could not be made surfaces as the FileNotFoundException below.
        saveDir = new File(Environment.getExternalStorageDirectory(), "Background Changer");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        savedFile = new File(saveDir.getAbsolutePath() + File.separator + imageName);

        FileOutputStream fout = null;


        try {
            fout = new FileOutputStream(savedFile);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Nothing was written: there is no file to close, announce or add to the gallery.
            mainLayout.setDrawingCacheEnabled(false);
            return;
        }
        try {
            fout.flush();
            fout.close();
            Toast.makeText(getApplicationContext(), "Image Saved To Background Changer", Toast.LENGTH_SHORT).show();
            mainLayout.setDrawingCacheEnabled(false);
            addToGallery(savedFile);
            // The ad is shown only if it finished loading; either way, loadInterstitialAd then
            // replaces the object with a newly requested one.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            loadInterstitialAd();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures mainLayout the same way saveImage does, writes it under a temp folder and offers it
     * through an ACTION_SEND chooser.
     */
    private void shareImage() {
        Calendar calendar = Calendar.getInstance();
        int time = calendar.get(Calendar.MILLISECOND);
        String imageName = "img" + time + ".png";

        mainLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = mainLayout.getDrawingCache();

        // Unlike saveImage, the file goes to a temp folder and is not passed to the media scanner,
        // and no ad is offered.
        saveDir = new File(Environment.getExternalStorageDirectory(), "/temp/");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        savedFile = new File(saveDir.getAbsolutePath() + File.separator + imageName);

        FileOutputStream fout = null;


        try {
            fout = new FileOutputStream(savedFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
            // The share sends the MediaStore Uri from insertImage, not the file just written to
            // /temp/. That also adds the image to the gallery under the title "title". It is null
            // when the gallery refuses the image, and then nothing is shared.
            String insertedUri = MediaStore.Images.Media.
                    insertImage(getContentResolver(), bitmap, "title", null);
            sharedUri = insertedUri == null ? null : Uri.parse(insertedUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mainLayout.setDrawingCacheEnabled(false);
            return;
        }
        try {
            fout.flush();
            fout.close();
            mainLayout.setDrawingCacheEnabled(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (sharedUri == null) {
            return;
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, sharedUri);
        share.setType("image/PNG");
        // Lets the receiving app read the content Uri without holding a storage permission of its
        // own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "send"));
    }

    /**
     * Replaces the previous interstitial with a new one for the ad unit in the string resource and
     * starts loading it. Loading is asynchronous, so callers check isLoaded before show.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(PositionActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Looks up the twenty thumbnails and the action views and makes this activity the click
     * listener of each, so every tap ends in onClick. It uses findViewById, so it must run after
     * setContentView.
     */
    public void bindViews() {
        frame1 = (ImageView) findViewById(R.id.xframe1);
        frame2 = (ImageView) findViewById(R.id.xframe2);
        frame3 = (ImageView) findViewById(R.id.xframe3);
        frame4 = (ImageView) findViewById(R.id.xframe4);
        frame5 = (ImageView) findViewById(R.id.xframe5);
        frame6 = (ImageView) findViewById(R.id.xframe6);
        frame7 = (ImageView) findViewById(R.id.xframe7);
        frame8 = (ImageView) findViewById(R.id.xframe8);
        frame9 = (ImageView) findViewById(R.id.xframe9);
        frame10 = (ImageView) findViewById(R.id.xframe10);
        frame11 = (ImageView) findViewById(R.id.xframe11);
        frame12 = (ImageView) findViewById(R.id.xframe12);
        frame13 = (ImageView) findViewById(R.id.xframe13);
        frame14 = (ImageView) findViewById(R.id.xframe14);

        frame15 = (ImageView) findViewById(R.id.xframe15);
        frame16 = (ImageView) findViewById(R.id.xframe16);
        frame17 = (ImageView) findViewById(R.id.xframe17);
        frame18 = (ImageView) findViewById(R.id.xframe18);
        frame19 = (ImageView) findViewById(R.id.xframe19);
        frame20 = (ImageView) findViewById(R.id.xframe20);


        bodyImage = (ImageView) findViewById(R.id.body);
        bodyImage.setOnClickListener(this);

        galleryButton = (ImageView) findViewById(R.id.gal);
        galleryButton.setOnClickListener(this);

        noBgButton = (ImageView) findViewById(R.id.nobg);
        noBgButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.saveimg);
        saveButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.shareimg);
        shareButton.setOnClickListener(this);

        frame1.setOnClickListener(this);
        frame2.setOnClickListener(this);
        frame3.setOnClickListener(this);
        frame4.setOnClickListener(this);
        frame5.setOnClickListener(this);
        frame6.setOnClickListener(this);
        frame7.setOnClickListener(this);
        frame8.setOnClickListener(this);
        frame9.setOnClickListener(this);
        frame10.setOnClickListener(this);
        frame11.setOnClickListener(this);
        frame12.setOnClickListener(this);
        frame13.setOnClickListener(this);
        frame14.setOnClickListener(this);
        frame15.setOnClickListener(this);
        frame16.setOnClickListener(this);
        frame17.setOnClickListener(this);
        frame18.setOnClickListener(this);
        frame19.setOnClickListener(this);
        frame20.setOnClickListener(this);
    }

    /**
     * Handles the result of the picker that the gal button starts. When ImagePicker turns the
     * result into a bitmap, bodyImage shows it and the background goes back to the plain bg
     * drawable. The stream ImagePicker returns for the same result is only closed here. Both calls
     * run for any request code, and the super call comes last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        processedBitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, returnedIntent);
        if (processedBitmap != null) {
            bodyImage.setVisibility(View.VISIBLE);
            bodyImage.setImageBitmap(processedBitmap);
            mainLayout.setBackgroundResource(R.drawable.bg);
        }
        InputStream is = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, returnedIntent);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity before the ad check, so a loaded ad appears as this screen
        // closes.
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();

    }

    /**
     * Single dispatcher for the views bound in bindViews, chosen by view id. Each thumbnail sets
     * its backdrop and hides bodyImage, and thumbnails 4, 8, 14 and 20 also offer an interstitial.
     * nobg restores the plain bg drawable, gal opens the picker, and saveimg and shareimg capture
     * the screen.
     */
    @Override
    public void onClick(View v) {
        int value = v.getId();
        switch (value) {
            case R.id.eraseButton:
                findViewById(R.id.eraser_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.xframe1:
                mainLayout.setBackgroundResource(R.drawable.bg1);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe2:
                mainLayout.setBackgroundResource(R.drawable.bg2);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe3:
                mainLayout.setBackgroundResource(R.drawable.bg3);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe4:
                mainLayout.setBackgroundResource(R.drawable.bg4);
                bodyImage.setVisibility(View.GONE);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                loadInterstitialAd();
                break;
            case R.id.xframe5:
                mainLayout.setBackgroundResource(R.drawable.bg5);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe6:
                mainLayout.setBackgroundResource(R.drawable.bg6);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe7:
                mainLayout.setBackgroundResource(R.drawable.bg7);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe8:
                mainLayout.setBackgroundResource(R.drawable.bg8);
                bodyImage.setVisibility(View.GONE);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                loadInterstitialAd();
                break;
            case R.id.xframe9:
                mainLayout.setBackgroundResource(R.drawable.bg9);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe10:
                mainLayout.setBackgroundResource(R.drawable.bg10);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe11:
                mainLayout.setBackgroundResource(R.drawable.bg11);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe12:
                mainLayout.setBackgroundResource(R.drawable.bg12);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe13:
                mainLayout.setBackgroundResource(R.drawable.bg13);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe14:
                mainLayout.setBackgroundResource(R.drawable.bg14);
                bodyImage.setVisibility(View.GONE);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                loadInterstitialAd();
                break;
            case R.id.xframe15:
                mainLayout.setBackgroundResource(R.drawable.bg15);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe16:
                mainLayout.setBackgroundResource(R.drawable.bg16);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe17:
                mainLayout.setBackgroundResource(R.drawable.bg17);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe18:
                mainLayout.setBackgroundResource(R.drawable.bg18);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe19:
                mainLayout.setBackgroundResource(R.drawable.bg19);
                bodyImage.setVisibility(View.GONE);
                break;
            case R.id.xframe20:
                mainLayout.setBackgroundResource(R.drawable.bg20);
                bodyImage.setVisibility(View.GONE);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                loadInterstitialAd();
                break;


            case R.id.nobg:
                mainLayout.setBackgroundResource(R.drawable.bg);
                bodyImage.setVisibility(View.GONE);
                break;

            case R.id.gal:
                ImagePicker.pickImage(this, "Select your image:");
                break;

            case R.id.saveimg:
                // OverlayView.showControls is cleared before the capture. The overlay is removed
                // and added back, which makes it mainLayout's last child, drawn on top, and
                // requests a new layout. The flag is static, so it applies to every OverlayView,
                // and nothing in this class sets it back to true.
                mainLayout.removeView(overlay);
                OverlayView.showControls = false;
                mainLayout.addView(overlay);
                saveImage();
                break;
            case R.id.shareimg:
                mainLayout.removeView(overlay);
                OverlayView.showControls = false;
                mainLayout.addView(overlay);
                shareImage();
                break;
        }
    }

    /**
     * Order matters: setContentView comes before any findViewById, and contentResolver and
     * mainLayout are set before loadScaledBitmap and addView use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position);
        loadInterstitialAd();

        final AdView adView = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is made visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Found by the same id as adView, so this issues a second load on the same banner and sets
        // its listener again; only onAdLoaded has a body.
        bannerAdView = (AdView) findViewById(R.id.adView1);
        AdRequest bannerAdRequest = new AdRequest.Builder()
                .build();
        bannerAdView.loadAd(bannerAdRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {


            }

            @Override
            public void onAdLeftApplication() {


            }

            @Override
            public void onAdOpened() {
            }
        });


        ImagePicker.setImageSize(600, 600);
        contentResolver = getContentResolver();
        launchIntent = getIntent();
        // Path passed in by the launching activity under the "imagePath" extra.
        imagePath = launchIntent.getStringExtra("imagePath");
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        density = getResources().getDisplayMetrics().density;
        // 110 and 60 dp converted to pixels. At density 3 they are 330 and 180, so a
        // 2340-pixel-tall screen leaves a contentHeight of 1830.
        topBarHeight = (int) (110 * density);
        bottomBarHeight = (int) (60 * density);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        contentHeight = getResources().getDisplayMetrics().heightPixels - topBarHeight - bottomBarHeight;


        // maxDimen is two thirds of the screen width; a 1080-pixel screen gives 720.
        sourceBitmap = loadScaledBitmap(imagePath, (2 * screenWidth) / 3);


        // The overlay takes the full width and contentHeight and is added after mainLayout's
        // existing children, so it draws above them.
        overlay = new OverlayView(PositionActivity.this, sourceBitmap, screenWidth, contentHeight);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, contentHeight));
        mainLayout.addView(overlay);
        bindViews();
    }

}
