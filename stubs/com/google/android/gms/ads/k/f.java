// Stand-in for the ads SDK's interstitial: it keeps its unit id and loads nothing, so it is never
// ready to show.
package com.google.android.gms.ads.k;

import android.content.Context;

public final class f {
    private String adUnitId;

    public f(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(d request) {
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean a() {
        return false;
    }

    public void b() {
    }
}
