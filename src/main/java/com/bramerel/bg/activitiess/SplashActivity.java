/*
 * Entry screen with start, privacy and rate buttons and two banners that stay hidden until their
 * ads load. Start and privacy launch their screens, then show the interstitial if it is ready and
 * request the next one. Rate opens this app's store listing.
 */
package com.bramerel.bg.activitiess;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.background.remover.eraser.touch.remove.editor.R;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {
    ImageView startButton;
    ImageView privacyButton;
    ImageView rateButton;
    InterstitialAd interstitialAd;

    /**
     * Replaces any earlier interstitial with a new one and starts loading it; show is only called
     * after isLoaded confirms the load finished.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(SplashActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadInterstitialAd();
        // Two separate banners, adView1 and adView, each made visible by its own listener when its
        // ad arrives.
        final AdView adView1 = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adView1.loadAd(adRequest1);
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView1.setVisibility(View.VISIBLE);
            }
        });
        startButton = (ImageView) findViewById(R.id.start);
        privacyButton = (ImageView) findViewById(R.id.privacy);
        rateButton = (ImageView) findViewById(R.id.rate);
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, Start.class);
                // startActivity comes first, so a ready interstitial is shown as the Start screen
                // opens.
                startActivity(intent);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
               loadInterstitialAd();

            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, Privacy.class);
                startActivity(intent);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                loadInterstitialAd();

            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tries the store app's market scheme. If no app can handle it, the
                // exception sends control to the store's web page for the same package id.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri
                            .parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        Uri uri = Uri
                                .parse("https://market.android.com/details?id="
                                        + getPackageName());
                        Intent myAppLinkToMarket = new Intent(
                                Intent.ACTION_VIEW, uri);
                        startActivity(myAppLinkToMarket);
                    } catch (Exception e2) {
                        // Reached only when neither the store app nor any browser can open the
                        // link.
                        Toast.makeText(SplashActivity.this,
                                "No Application Found to open link",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
