/*
 * Shows the privacy policy page in a WebView, with a banner that becomes visible once an ad loads.
 * An interstitial is requested in onCreate. On back, it is shown if ready before super finishes
 * the activity, and no new one is requested.
 */
package com.bramerel.bg.activitiess;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.background.remover.eraser.touch.remove.editor.R;

public class Privacy extends android.support.v7.app.AppCompatActivity {
    private WebView webView;
    InterstitialAd interstitialAd;

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(Privacy.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacyy);
        loadInterstitialAd();
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        webView = (WebView) findViewById(R.id.wb);
        // JavaScript is enabled so that scripted content on the fixed web page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl("https://docs.example/privacy-policy");


    }

}
