/*
 * Checks the static helpers in AppPrefs: URL checks and prefixes, and values read from the two
 * preference stores. The user's settings come before the app's, and an unknown or unusable value
 * falls back to a default.
 */
package all.newspapers.core.helpers;

import all.newspapers.core.R;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static all.newspapers.core.AppHarness.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    /**
     * Only http and https addresses without spaces pass. A scheme is added only when it is
     * missing. normalizeUrl leaves text without a dot, such as news, untouched, and getHostFromUrl
     * gives an empty string when there is no scheme.
     */
    @Test
    public void urlsAreCheckedAndPrefixed() {
        assertTrue(AppPrefs.isHttpUrl("https://example.com/a?b=c"));
        assertFalse(AppPrefs.isHttpUrl("http://not a url"));
        assertFalse(AppPrefs.isHttpUrl("ftp://example.com"));
        assertEquals("http://example.com", AppPrefs.ensureHttpPrefix("example.com"));
        assertEquals("https://example.com", AppPrefs.ensureHttpPrefix("https://example.com"));
        assertEquals("news", AppPrefs.normalizeUrl("news"));
        assertEquals("http://example.com", AppPrefs.normalizeUrl("example.com"));
        assertEquals("example.com", AppPrefs.getHostFromUrl("https://example.com/a"));
        assertEquals("", AppPrefs.getHostFromUrl("example.com"));
    }

    /**
     * An unset value gives 11, and so does -1, so a negative count is not used.
     */
    @Test
    public void theLinkClickCountFallsBackToElevenWhenNotANumber() {
        Context context = context();
        assertEquals(11, AppPrefs.getLinkClickCountInterstitial(context));
        appPrefs().edit().putString("LINK_CLICK_COUNT_INTERSTITIAL", "5").commit();
        assertEquals(5, AppPrefs.getLinkClickCountInterstitial(context));
        appPrefs().edit().putString("LINK_CLICK_COUNT_INTERSTITIAL", "-1").commit();
        assertEquals(11, AppPrefs.getLinkClickCountInterstitial(context));
    }

    /**
     * With nothing set, the ad is an interstitial. The app's AD_TYPE makes it a banner until the
     * user's USER_ADS_TYPE says otherwise.
     */
    @Test
    public void theUsersAdTypeComesBeforeTheAppsAndInterstitialIsTheDefault() {
        Context context = context();
        assertFalse(AppPrefs.isBannerAdType(context));
        appPrefs().edit().putString("AD_TYPE", "banner").commit();
        assertTrue(AppPrefs.isBannerAdType(context));
        userPrefs().edit().putString("USER_ADS_TYPE", "interstitial").commit();
        assertFalse(AppPrefs.isBannerAdType(context));
    }

    /**
     * Engine names must match exactly, case included, so bing falls back to the Google news
     * search.
     */
    @Test
    public void theSearchEngineIsChosenByItsExactName() {
        Context context = context();
        assertEquals("https://www.google.com/search?tbm=nws&q=", AppPrefs.getSearchUrl(context));
        userPrefs().edit().putString("SEARCH_ENGINE", "Bing").commit();
        assertEquals("https://www.bing.com/news/search?q=", AppPrefs.getSearchUrl(context));
        userPrefs().edit().putString("SEARCH_ENGINE", "Yandex").commit();
        assertEquals("https://news.yandex.ru/yandsearch?rpt=nnews2&text=", AppPrefs.getSearchUrl(context));
        userPrefs().edit().putString("SEARCH_ENGINE", "bing").commit();
        assertEquals("https://www.google.com/search?tbm=nws&q=", AppPrefs.getSearchUrl(context));
    }

    /**
     * A name with no matching style gives AppTheme.
     */
    @Test
    public void eachThemeNameMapsToItsStyleAndAnUnknownOneToTheDefault() {
        Context context = context();
        userPrefs().edit().putString("APP_THEME", "VioletTheme").commit();
        assertEquals(R.style.VioletTheme, AppPrefs.getAppThemeResId(context));
        userPrefs().edit().putString("APP_THEME", "NoSuchTheme").commit();
        assertEquals(R.style.AppTheme, AppPrefs.getAppThemeResId(context));
    }

    @Test
    public void importSettingsTakesOnlyTheBlockOfThisApp() {
        // Blocks are split by -!- and each starts with a package name; only the
        // all.newspapers.core block is applied. AD_KEYWORDS=a=b stores a, so a value ends at the
        // next equals sign.
        AppPrefs.importSettings("all.newspapers.other\nAD_TYPE=banner\nOTHER_KEY=1\n-!-\n"
                + "all.newspapers.core\nAD_TYPE=interstitial\nAD_KEYWORDS=a=b\n", context());
        assertEquals("interstitial", appPrefs().getString("AD_TYPE", null));
        assertEquals("a", appPrefs().getString("AD_KEYWORDS", null));
        assertFalse(appPrefs().contains("OTHER_KEY"));
    }
}
