package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ads are fetched or drawn. */
public class AdError {
}
