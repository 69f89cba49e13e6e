package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: MainActivity only declares a field of this type.
 */
public class VideoController {
}
