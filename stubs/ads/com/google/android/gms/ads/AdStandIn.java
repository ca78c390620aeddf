package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the Google Mobile Ads stand-in: no network and no real ad. A load answers later on the
 * main thread, as the real one does: it succeeds when an ad unit id is set and fails otherwise.
 */
final class AdStandIn {

    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdStandIn() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static boolean canLoad(String adUnitId) {
        return adUnitId != null && !adUnitId.trim().isEmpty();
    }
}
