package com.facebook.ads;

/**
 * Stand-in for Audience Network's ad type (the ad network is not rebuilt here).
 */
public interface Ad {
}
