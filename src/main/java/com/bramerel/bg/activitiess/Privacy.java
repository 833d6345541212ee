package com.bramerel.bg.activitiess;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.k.f;
import com.bramerel.background.remover.eraser.touch.remove.editor.R;

/**
 * Shows the privacy policy page in a WebView, with a banner and an interstitial.
 */
public class Privacy extends android.support.v7.app.AppCompatActivity {
    private WebView webView;
    f interstitialAd;

    public void loadInterstitialAd() {
        interstitialAd = new f(Privacy.this);
        interstitialAd.a(getResources().getString(R.string.interstial_ad_unit_id));
        interstitialAd.a(new com.google.android.gms.ads.k.d.a().a());
    }
    @Override
    public void onBackPressed() {
        // Unlike the other screens, the ad check runs before super.onBackPressed, while this
        // activity is still in front.
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
        super.onBackPressed();


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacyy);
        loadInterstitialAd();
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().a();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void d() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        webView = (WebView) findViewById(R.id.wb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The page is loaded over the network, so it needs connectivity to show.
        webView.loadUrl("https://docs.example/privacy-policy");


    }

}
