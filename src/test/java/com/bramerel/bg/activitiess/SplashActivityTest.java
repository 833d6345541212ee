/*
 * Tests the splash screen's buttons by clicking each one and reading the next activity Robolectric
 * recorded, and tests the privacy screen's web view. The rate button is exercised with activity
 * resolution both unchecked and checked, so its web-link and toast fallbacks run.
 */
package com.bramerel.bg.activitiess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up splash
     * screen.
     */
    private final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

    /**
     * Returns null when the click started no activity.
     */
    private Intent click(int id) {
        splash.findViewById(id).performClick();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startAndPrivacyOpenTheirScreens() {
        assertEquals(Start.class.getName(), click(R.id.start).getComponent().getClassName());
        assertEquals(Privacy.class.getName(), click(R.id.privacy).getComponent().getClassName());
        // No banner loads, as the unit ids are placeholders.
        assertEquals(View.GONE, splash.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void rateOpensTheMarket() {
        assertEquals(Uri.parse("market://details?id=" + splash.getPackageName()), click(R.id.rate).getData());
    }

    @Test
    public void rateFallsBackToTheWebThenToAToast() {
        // With checks on, starting an intent that nothing resolves throws. Only the registered
        // https handler resolves, so the market link fails and the web link is the one started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("https://market.android.com/details?id=" + splash.getPackageName(), click(R.id.rate).getDataString());

        // Once the browser is removed neither link resolves, and the test expects a toast instead
        // of an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(browser);
        splash.findViewById(R.id.rate).performClick();
        assertEquals("No Application Found to open link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyLoadsThePolicyAndLeavesOnBack() {
        Privacy privacy = Robolectric.setupActivity(Privacy.class);
        WebView webView = privacy.findViewById(R.id.wb);
        assertEquals("https://docs.example/privacy-policy", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // A back press is expected to finish the privacy screen.
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
    }
}
