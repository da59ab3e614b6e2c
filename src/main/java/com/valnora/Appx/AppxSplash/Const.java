package com.valnora.Appx.AppxSplash;

/**
 * Store links used by share, rate us and more apps.
 */
public class Const {
    public static final String share_string = "Play the piano on your phone: ";
    public static final String package_name = "market://details?id=com.valnora.bestpianokeyboard";
    public static final String account_string = "market://search?q=pub:Valnora";
}
