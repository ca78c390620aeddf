package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner sizes: a height in dp.
 */
public final class AdSize {

    /**
     * Always 50 dp here; real smart banners change height with the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
