package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner: once loaded it shows as a plain solid bar of banner
 * height.
 */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize = AdSize.SMART_BANNER;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored in this stub, and the ad is decided by the ad unit id alone, unlike
     * Google Mobile Ads, which sends the request to its servers.
     */
    public void loadAd(AdRequest adRequest) {
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) return;
                if (AdStandIn.canLoad(adUnitId)) {
                    setBackgroundColor(Color.rgb(255, 193, 7));
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdStandIn.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /**
     * Empty in this stub, while the real AdView pauses its ad processing here.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
