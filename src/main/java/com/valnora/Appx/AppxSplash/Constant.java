/*
 * Names the interstitial ad placement as one shared constant string.
 */
package com.valnora.Appx.AppxSplash;

public class Constant {
    public static final String interstitialAdPlacement = "Interstitial_Android";
}
