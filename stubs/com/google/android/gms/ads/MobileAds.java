package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads: there is no ad service to set up.
 */
public class MobileAds {
    /**
     * Does nothing, unlike the real call, which sets up the ads service.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
