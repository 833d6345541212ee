// Stand-in for the ads SDK's listener: the callbacks that the app overrides, each doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded; the stand-in never calls it. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }

    public void e() {
    }
}
