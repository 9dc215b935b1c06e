/*
 * Stand-in for the ad SDK's InterstitialAd (no registry here serves the ad SDK): only a field's
 * type in NewGuideActivity.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
