package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which no public registry serves: the callbacks that
 * MainActivity overrides.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
