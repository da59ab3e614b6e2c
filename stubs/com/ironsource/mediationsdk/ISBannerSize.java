// Stand-in for the IronSource SDK's banner size (the SDK can't be had here).
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();
}
