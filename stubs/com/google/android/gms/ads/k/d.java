// Stand-in for the ads SDK's interstitial request and its builder: it carries nothing.
package com.google.android.gms.ads.k;

public final class d {
    public static final class a {
        public d a() {
            return new d();
        }
    }
}
