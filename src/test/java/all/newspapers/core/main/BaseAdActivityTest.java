/*
 * Checks how the browser screen requests and shows ads: banners in the ads container, with a
 * fallback network when the first one fails, and interstitials on link clicks. Before each start,
 * preferences are set to pick the ad type, skip the first launch or blank an ad id. A link click
 * is simulated by calling the web view client directly.
 */
package all.newspapers.core.main;

import all.newspapers.core.R;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static all.newspapers.core.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseAdActivityTest {

    @Before
    public void setUp() {
        addSites("Daily Example", "https://daily.example.com/");
    }

    private static LinearLayout ads(BrowserActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.ads);
    }

    /**
     * Calls shouldOverrideUrlLoading as a tapped link would, then idles so the work the click
     * starts can finish.
     */
    private static void clickLink(BrowserActivity activity) {
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://daily.example.com/story");
        idle();
    }

    /**
     * The first launch shows no ad, and the second start adds one.
     */
    @Test
    public void theFirstLaunchRequestsNoAd() {
        userPrefs().edit().putString("USER_ADS_TYPE", "banner").commit();
        assertEquals(0, ads(startBrowser()).getChildCount());
        assertEquals(1, ads(startBrowser()).getChildCount());
    }

    @Test
    public void aBannerShowsOnceLoadedAndTheFallbackNetworksWhenItFails() {
        // open_count 2 starts past the first launch, so the banner is requested and shows once it
        // has loaded.
        userPrefs().edit().putString("open_count", "2").putString("USER_ADS_TYPE", "banner").commit();
        LinearLayout ads = ads(startBrowser());
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());

        // An empty BANNER_ID makes the first banner fail: it is hidden, and a Facebook banner is
        // added after it.
        appPrefs().edit().putString("BANNER_ID", "").commit();
        ads = ads(startBrowser());
        assertEquals(2, ads.getChildCount());
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertTrue(ads.getChildAt(1) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void aReturningConnectionReplacesTheBannerInsteadOfAddingOne() {
        userPrefs().edit().putString("open_count", "2").putString("USER_ADS_TYPE", "banner").commit();
        BrowserActivity activity = startBrowser();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The connection drops for one click and returns for the next. The banner already present
        // is replaced rather than joined by a second one.
        shadowOf(manager).setActiveNetworkInfo(null);
        clickLink(activity);
        shadowOf(manager).setActiveNetworkInfo(network);
        clickLink(activity);
        assertEquals(1, ads(activity).getChildCount());
    }

    @Test
    public void anInterstitialShowsOnTheClickPastTheCountThenTheCountStartsAgain() {
        userPrefs().edit().putString("open_count", "2").commit();
        // With a count of 3, the first click shows the interstitial, seen through its Ad displayed
        // toast. Neither the next three clicks nor a fourth shows another.
        appPrefs().edit().putString("LINK_CLICK_COUNT_INTERSTITIAL", "3").commit();
        BrowserActivity activity = startBrowser();
        int toasts = ShadowToast.shownToastCount();
        clickLink(activity);
        assertEquals("Ad displayed", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        for (int click = 0; click < 3; click++) clickLink(activity);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        clickLink(activity);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void theFallbackInterstitialShowsWhenThePrimaryHasNoId() {
        userPrefs().edit().putString("open_count", "2").commit();
        // An id of one space counts as no id, so the fallback network's interstitial shows.
        appPrefs().edit().putString("INTERSTITIAL_ID", " ").commit();
        BrowserActivity activity = startBrowser();
        clickLink(activity);
        assertEquals("Ad displayed", ShadowToast.getTextOfLatestToast());
    }
}
