/*
 * Shows the entries of a "Background Changer" folder on external storage as a grid, and opens
 * ViewImage for the tapped one. onCreate builds an array of absolute paths from the folder listing
 * and hands it to AlbumAdapter for the grid. The click listener sends that same array plus the
 * tapped position to ViewImage. A banner ad appears once it loads, and an interstitial is loaded
 * at start and shown, if ready, when the user leaves with back.
 */
package com.bramerel.bg.activitiess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import java.io.File;

public class AlbumActivity extends AppCompatActivity
{
    AlbumAdapter adapter;
    InterstitialAd interstitialAd;
    private File[] files;
    GridView gridView;
    /**
     * Absolute paths in listFiles order, which Java does not guarantee; it stays null when the
     * folder is missing. Grid positions and the position sent to ViewImage both index into this
     * array.
     */
    private String[] imagesPathList;
    File mediaStorageDir;
    
    public void loadInterstitialAd() {
        (this.interstitialAd = new InterstitialAd(this)).setAdUnitId(this.getResources().getString(R.string.interstial_ad_unit_id));
        this.interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is shown only if it has finished loading; either way a new InterstitialAd is then
        // requested, replacing the field.
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
        this.loadInterstitialAd();
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to be called before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_album);
        this.loadInterstitialAd();
        final AdView adView = (AdView)this.findViewById(R.id.adView1);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // The banner keeps the visibility the layout gives it until an ad actually arrives.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // In any other state mediaStorageDir stays null, so the check below also fails and both
        // toasts appear.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        else {
            this.mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Background Changer");
        }
        int i = 0;
        if (this.mediaStorageDir != null && this.mediaStorageDir.isDirectory()) {
            this.files = this.mediaStorageDir.listFiles();
            // listFiles gives null when the folder can't be read, e.g. without storage permission.
            if (this.files == null) {
                this.files = new File[0];
            }
            this.imagesPathList = new String[this.files.length];
            // Every entry gets a path, including subfolders and non-image files; nothing is
            // filtered here.
            while (i < this.files.length) {
                this.imagesPathList[i] = this.files[i].getAbsolutePath();
                ++i;
            }
        }
        else {
            Toast.makeText(this, "No Album Created", Toast.LENGTH_SHORT).show();
        }
        this.gridView = (GridView)this.findViewById(R.id.gridview);
        // imagesPathList is still null here when the folder is missing; the adapter then shows an
        // empty grid.
        this.adapter = new AlbumAdapter(this, this.imagesPathList);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                final Intent intent = new Intent(AlbumActivity.this, ViewImage.class);
                // The whole array goes along, not just the tapped path, so the viewer gets every
                // image and the index to start at.
                intent.putExtra("filepath", AlbumActivity.this.imagesPathList);
                intent.putExtra("position", position);
                AlbumActivity.this.startActivity(intent);
            }
        });
    }
}
