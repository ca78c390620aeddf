package all.newspapers.core.main;

import all.newspapers.core.R;
import all.newspapers.core.helpers.AppPrefs;
import all.newspapers.core.helpers.NetworkUtils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * This is a base class which shows ads.
 */
public abstract class BaseAdActivity extends AppCompatActivity {

    /**
     * Primary network views; they stay null when the fallback network is used or no ad was
     * requested.
     */
    private AdView adView;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.AdView facebookAdView;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Links clicked since the last interstitial; ad clicks subtract from it, so it can go
     * negative.
     */
    private int clickedLinksCount;
    private long lastAdShownTime;
    private final int clickLimit = 3;
    private int adsErrorCounter;
    private boolean connected = true;

    /**
     * Default constructor.
     */
    public BaseAdActivity() {
    }

    /**
     * If primary ad won't load then we try loading ad from the fallback ad network.
     */
    private void loadFallbackAd(){
        // The fallback runs only when a fallback interstitial id is configured, even when a banner
        // is to be shown.
        String fanAdId = AppPrefs.getInterstitialIdFan(this);
        if (fanAdId == null || fanAdId.trim().isEmpty() ){
            return;
        }
        final boolean isBanner = AppPrefs.isBannerAdType(this);
        if (isBanner){
            LinearLayout adsWrapper = (LinearLayout) this.findViewById(R.id.ads);
            // A banner from an earlier call is taken out and destroyed before the new one.
            if (facebookAdView != null) {
                adsWrapper.removeView(facebookAdView);
                facebookAdView.destroy();
            }
            // The banner is added to the ads container with no listener, so a failed fallback load
            // leaves an empty view there.
            facebookAdView = new com.facebook.ads.AdView(this,
                    AppPrefs.getBannerIdFan(this),
                    AdSize.BANNER_HEIGHT_50);
            adsWrapper.addView(facebookAdView);
            facebookAdView.loadAd();
        } else {
            if (facebookInterstitialAd != null) {
                facebookInterstitialAd.destroy();
            }
            facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this,
                    AppPrefs.getInterstitialIdFan(this));
            facebookInterstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                // Reloading on dismiss keeps a fresh interstitial ready for the next time the
                // click threshold is reached.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    facebookInterstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                // An ad click lowers the counter by 10, which delays the next interstitial by 10
                // more link clicks.
                @Override
                public void onAdClicked(Ad ad) {
                    reduceClickCount(10);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            facebookInterstitialAd.loadAd();
        }
    }

    /**
     * Check if it's time to show an ad.
     *
     * @return Returns true if time to show an ad.
     */
    private boolean countAppOpen(){
        // The stored count starts at "1", so the first launch only bumps it to 2 and shows no ads;
        // later launches return true without writing again.
        String openCount = AppPrefs.getPref(getApplicationContext(), "open_count", "1");
        // A stored value that is not an integer throws NumberFormatException here.
        int openCountInt = Integer.valueOf(openCount);
        if (openCountInt > 1){
            return true;
        } else {
            AppPrefs.setPref(getApplicationContext(), "open_count", String.valueOf(openCountInt + 1));
            return false;
        }
    }

    /**
     * Test if we can show an ad or not.
     *
     * @return Returns true if ad can be shown as it's been enough time since last ad shown.
     */
    private boolean canShowInterstitial(){
        // Both conditions must hold: strictly more clicks than the configured threshold, and over
        // 4 minutes (1000*60*4 = 240000 ms) since the last ad.
        return this.clickedLinksCount > AppPrefs.getLinkClickCountInterstitial(this) &&
                System.currentTimeMillis() - this.lastAdShownTime > 1000*60*4;

    }

    /**
     * Load ads. If primary ad won't load then we try to load ads from the fallback ad network.
     */
    protected void loadAds() {
        // Ads load only from the second launch on; see countAppOpen.
        boolean showAd = this.countAppOpen();
        if (!showAd){
            return;
        }
        String interstitialId = AppPrefs.getInterstitialId(this);
        // With no primary interstitial id the fallback network is tried straight away, whatever
        // the ad type.
        if (interstitialId == null || interstitialId.trim().isEmpty()){
            this.loadFallbackAd();
            return;
        }
        // When offline nothing is requested; checkConnection calls loadAds again when the
        // connection returns.
        if(connected) {
            AdRequest.Builder adReqBuilder = new AdRequest.Builder();
            AppPrefs.addAdKeywords(this, adReqBuilder);
            final AdRequest adRequest = adReqBuilder.build();
            if (AppPrefs.isBannerAdType(this)) {
                LinearLayout adsWrapper = (LinearLayout) this.findViewById(R.id.ads);
                // A banner from an earlier call is taken out and destroyed before the new one.
                if (adView != null) {
                    adsWrapper.removeView(adView);
                    adView.destroy();
                }
                adView = new AdView(this);
                adView.setAdUnitId(AppPrefs.getBannerId(this));
                adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                adView.loadAd(adRequest);
                // The banner stays hidden until it loads, so a failed load takes no space before
                // the fallback is tried.
                adView.setVisibility(View.GONE);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        loadFallbackAd();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }
                });
                adsWrapper.addView(adView);
            } else {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(AppPrefs.getInterstitialId(this));
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // The same request is reused so an interstitial is preloaded again after
                        // each close.
                        interstitialAd.loadAd(adRequest);
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        loadFallbackAd();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        // Leaving the app through the ad counts as an ad click and pushes the next
                        // interstitial 10 clicks further away.
                        reduceClickCount(10);
                    }
                });
            }
        }
    }

    /**
     * Subtract value from counter, which keeps track of how much time user clicked links, after
     * that counter gets reset and ad shown.
     *
     * @param value Value which gets subtracted from counter.
     */
    protected void reduceClickCount(int value){
        this.clickedLinksCount = this.clickedLinksCount - value;
    }

    /**
     * Check device connection.
     */
    protected void checkConnection(){
        // loadAds runs only on an offline-to-online change; the field is set first so loadAds sees
        // the connected state.
        boolean connected = NetworkUtils.isConnected(this);
        if (!this.connected && connected){
            this.connected = connected;
            this.loadAds();
        }
        this.connected = connected;
    }

    /**
     * Get invoked when user clicks link on the page.
     */
    protected void onLinkClicked(){
        // The counter goes up before the check, so the click that passes the threshold is the one
        // that shows the ad.
        this.clickedLinksCount++;
        if (this.interstitialAd != null && this.interstitialAd.isLoaded() && this.canShowInterstitial()) {
            this.interstitialAd.show();
            this.clickedLinksCount = 0;
            this.lastAdShownTime = System.currentTimeMillis();
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.ad_displayed),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The fallback interstitial is tried only when the primary one was not shown.
            if (this.facebookInterstitialAd != null && this.facebookInterstitialAd.isAdLoaded() &&
                    this.canShowInterstitial()){
                this.facebookInterstitialAd.show();
                this.clickedLinksCount = 0;
                this.lastAdShownTime = System.currentTimeMillis();
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.ad_displayed),
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Resets before an overflow to a negative value on the next increment.
        if (this.clickedLinksCount == Integer.MAX_VALUE){
            this.clickedLinksCount = 0;
        }
    }

    /**
     * Executed when activity is being created.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the counter begins at the threshold, so one more link click is enough
        // once the time condition also holds.
        if (savedInstanceState == null){
            this.clickedLinksCount = AppPrefs.getLinkClickCountInterstitial(this);
        } else {
            // These values are restored with the keys that onSaveInstanceState writes.
            this.clickedLinksCount = savedInstanceState.getInt("clickedLinksCnt");
            this.adsErrorCounter = savedInstanceState.getInt("adsErrorCounter");
            this.connected = savedInstanceState.getBoolean("isConnected");
        }
    }

    /**
     * Executed when activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (facebookAdView != null){
            facebookAdView.destroy();
        }
        if (facebookInterstitialAd != null){
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Executed when activity is paused.
     */
    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }


    /**
     * Executed when activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            adView.resume();
        }
    }

    /**
     * Save application state when orientation change occurs.
     *
     * @param savedInstanceState Bundle where data should be saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("clickedLinksCnt", this.clickedLinksCount);
        savedInstanceState.putInt("adsErrorCounter", this.adsErrorCounter);
        savedInstanceState.putBoolean("isConnected", this.connected);
    }

}
