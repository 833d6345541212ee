/*
 * Home screen from which the user picks a photo to edit. onCreate requests the storage and camera
 * permissions if any of them is missing, sets up two banners and an interstitial, and wires the
 * buttons. The gallery and camera buttons open the same ImagePicker chooser. Its result returns in
 * onActivityResult, which halves the picked bitmap into the static scaledBitmap and opens
 * EraserActivity. The creations button opens AlbumActivity and then offers the interstitial.
 */
package com.bramerel.bg.activitiess;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import java.io.IOException;
import java.io.InputStream;

public class Start extends android.support.v7.app.AppCompatActivity {
    ImageView galleryButton;
    ImageView cameraButton;
    ImageView creationButton;
    InterstitialAd interstitialAd;
    Bitmap selectedBitmap;
    /**
     * Last picked image at half size; as a public static field it is shared across the process and
     * outlives this activity.
     */
    public static Bitmap scaledBitmap;
    int permissionRequestCode = 1;

    /**
     * Returns false at the first permission not granted, and true otherwise. Below Android M there
     * are no runtime permissions, so it returns true at once, as it does for a null context, a
     * null array or no permissions. Example: on Android M or later with storage granted but camera
     * denied, the loop returns false at CAMERA.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }



    private void pickImage() {
        ImagePicker.pickImage(this, "Select your image:");
    }

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(Start.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        selectedBitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, returnedIntent);
        if (selectedBitmap != null) {

            Intent i = new Intent(Start.this, EraserActivity.class);
            // Integer halving turns 600 by 450 into 300 by 225; filter false means no bilinear
            // filtering. The field is set before startActivity is called.
            scaledBitmap = Bitmap.createScaledBitmap(selectedBitmap, selectedBitmap.getWidth()/2, selectedBitmap.getHeight()/2, false);
            startActivity(i);
        }
        // Asked for the same result only so the stream can be closed; a close failure is ignored.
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
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start);
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (!hasPermissions(this, PERMISSIONS)) {
            // The request is asynchronous: onCreate carries on whether or not the user grants it,
            // and the answer comes back under request code 1.
            ActivityCompat.requestPermissions(this, PERMISSIONS, permissionRequestCode);
        }
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        loadInterstitialAd();

        final AdView adView1 = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adView1.loadAd(adRequest1);
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView1.setVisibility(View.VISIBLE);
            }
        });


        galleryButton = (ImageView) findViewById(R.id.gallery);
        cameraButton = (ImageView) findViewById(R.id.cameraa);
        creationButton = (ImageView) findViewById(R.id.mycreation);
        ImagePicker.setImageSize(600, 600);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker as the gallery button.
                pickImage();
            }
        });

        creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Start.this, AlbumActivity.class);
                startActivity(intent);
                // AlbumActivity is launched first, then a ready interstitial is shown and a new
                // one is requested.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                loadInterstitialAd();

            }
        });


    }
}
