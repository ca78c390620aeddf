/*
 * Drives the rate dialog through fresh starts of the browser, with the launch count and install
 * date stored beforehand. It then checks when the dialog shows and what each of its three buttons
 * stores or opens.
 */
package all.newspapers.core.helpers;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static all.newspapers.core.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * One day in milliseconds, used to back-date the install date.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        addSites("Daily Example", "https://daily.example.com/");
        // Past the upgrade dialog's starts.
        userPrefs().edit().putString("dialog", "6").commit();
    }

    /**
     * Stores the launch count from before this start and an install date that many days ago,
     * starts the browser, and returns the dialog it showed, or null. Resetting first stops a
     * dialog from an earlier start from being returned.
     */
    private static AlertDialog dialogAfterLaunches(int launchesBefore, long installedDaysAgo) {
        appPrefs().edit().putInt("rta_launch_times", launchesBefore)
                .putLong("rta_install_date", System.currentTimeMillis() - installedDaysAgo * DAY).commit();
        ShadowAlertDialog.reset();
        startBrowser();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void theRateDialogComesAfterTenLaunchesAndThreeDays() {
        // Eight stored launches after four days are too few, and twenty after two days are too
        // soon. Nine after three days, with this start making ten, bring the dialog.
        assertNull(dialogAfterLaunches(8, 4));
        assertNull(dialogAfterLaunches(20, 2));
        AlertDialog dialog = dialogAfterLaunches(9, 3);
        assertEquals("Rate this app", shadowOf(dialog).getTitle());
    }

    @Test
    public void rateOpensTheMarketAndNeverAsksAgain() {
        press(dialogAfterLaunches(9, 3), AlertDialog.BUTTON_POSITIVE);
        assertTrue(appPrefs().getBoolean("rta_opt_out", false));
        assertEquals("market://details?id=all.newspapers.core",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterStartsTheCountAgainAndNoStopsIt() {
        // Later removes the launch count without opting out. No opts out, after which even thirty
        // launches after thirty days show nothing.
        press(dialogAfterLaunches(9, 3), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(appPrefs().contains("rta_launch_times"));
        assertFalse(appPrefs().getBoolean("rta_opt_out", false));
        press(dialogAfterLaunches(9, 3), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(appPrefs().getBoolean("rta_opt_out", false));
        assertNull(dialogAfterLaunches(30, 30));
    }
}
