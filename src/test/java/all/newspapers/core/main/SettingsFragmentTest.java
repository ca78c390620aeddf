/*
 * Robolectric tests of the settings screen. setUp adds one site, builds SettingsActivity and takes
 * its PreferenceFragment from android.R.id.content. The change and click helpers call each
 * preference's listeners directly, as a user's edit or tap would. The tests check that each change
 * is stored where AppPrefs reads it, that the home newspaper list is built from the sites, and
 * which intents the link preferences start.
 */
package all.newspapers.core.main;

import all.newspapers.core.helpers.AppPrefs;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

import static all.newspapers.core.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private SettingsActivity activity;
    private PreferenceFragment settings;

    @Before
    public void setUp() {
        // The site is added before the activity is built, and the home newspaper test expects to
        // find it among the list entries.
        addSites("Daily Example", "https://daily.example.com/");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * This returns the listener's own result. Under the Preference contract, false means the
     * preference does not persist the value itself, so a passing getter check shows that the
     * listener stored the value.
     */
    private boolean change(String key, Object value) {
        Preference preference = settings.findPreference(key);
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private Intent click(String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // getNextStartedActivity removes the intent it returns, so each click sees only the intent
        // that it started. It gives null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachChangeStoresWhatItsGetterReadsAndRestarts() {
        Context context = context();
        assertFalse(change("USER_ADS_TYPE", "banner"));
        assertTrue(AppPrefs.isBannerAdType(context));
        assertFalse(change("FONT_SIZE", "2"));
        assertEquals(2, AppPrefs.getFontSize(context));
        assertFalse(change("HARDWARE_ACCELERATION", false));
        assertFalse(AppPrefs.isHardwareAccelerated(context));
        assertFalse(change("REQUEST_DESKTOP_SITE", true));
        assertTrue(AppPrefs.isRequestDesktopSite(context));
        // The shadow only records the kill, so the test keeps running after one of the four
        // changes asked for a process restart.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The theme change returns true, so the preference stores it itself. The listener also
        // marks THEME_CHANGE, finishes this screen and starts SettingsActivity again.
        assertTrue(change("APP_THEME", "GreenTheme"));
        assertEquals("THEME_CHANGE", AppPrefs.getSettingsAction(context));
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back in the browser the theme change restarts the app.
        startBrowser();
        // On start, the browser acts on THEME_CHANGE by scheduling an alarm, and it leaves the
        // action as an empty string.
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals("", AppPrefs.getSettingsAction(context));
    }

    @Test
    public void theHomeNewspaperListOffersTheBlankPageAndEverySite() {
        ListPreference home = (ListPreference) settings.findPreference("HOME_NEWSPAPER");
        // The lists are compared in order. "Blank page" with the value BLANK_PAGE comes first,
        // then each site, shown with the "Newspapers - " prefix and valued by its URL.
        assertEquals(Arrays.asList("Blank page", "Newspapers - Daily Example"), Arrays.asList(home.getEntries()));
        assertEquals(Arrays.asList("BLANK_PAGE", "https://daily.example.com/"), Arrays.asList(home.getEntryValues()));
        // setValue persists under HOME_NEWSPAPER, and AppPrefs.getHomeNewspaper reads the same
        // value back.
        home.setValue("https://daily.example.com/");
        assertEquals("https://daily.example.com/", AppPrefs.getHomeNewspaper(context()));
    }

    @Test
    public void theLinksOpenTheMarketOrShare() {
        assertEquals("market://details?id=all.newspapers.upgrade", click("UPGRADE").getDataString());
        assertEquals("market://details?id=all.newspapers.core", click("APP_RATE").getDataString());
        assertEquals("market://search?q=pub:Developer", click("DEV_PAGE").getDataString());
        assertEquals("fb://page/example", click("FACEBOOK_LIKE").getDataString());
        // APP_SHARE starts a chooser, and Intent.createChooser places the real share intent under
        // EXTRA_INTENT.
        Intent share = click("APP_SHARE").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Newspapers", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
