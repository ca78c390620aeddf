/*
 * Counts browser starts to see on which ones the upgrade dialog appears. It then presses the
 * upgrade button to check which address opens: the store's market link, or the store's web page
 * when only a browser can take links.
 */
package all.newspapers.core.helpers;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static all.newspapers.core.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    @Test
    public void theUpgradeDialogShowsOnTheThirdAndFourthStartAndOpensTheUpgrade() {
        addSites("Daily Example", "https://daily.example.com/");
        List<Boolean> shown = new ArrayList<>();
        // Each start resets the shadow dialogs first, so only a dialog shown by that start is
        // seen.
        for (int start = 1; start <= 6; start++) {
            ShadowAlertDialog.reset();
            startBrowser();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shown.add(dialog != null && "Upgrade".equals(shadowOf(dialog).getTitle().toString()));
        }
        assertEquals(Arrays.asList(false, false, true, true, false, false), shown);

        appPrefs().edit().putString("UPGRADE_APP_PACKAGE", "all.newspapers.full").commit();
        // Setting the stored dialog value back to 3 makes the next start show the upgrade dialog
        // again. UPGRADE_APP_PACKAGE sets the package named in the link.
        userPrefs().edit().putString("dialog", "3").commit();
        startBrowser();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=all.newspapers.full",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // With no app store on the device only a browser takes the link, so the store's web page opens.
        String web = "https://play.google.com/store/apps/details?id=all.newspapers.full";
        // A browser registered for the web address only, so that is the one intent that resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // From here on, starting an intent with no matching activity fails, so the market link has
        // no taker and the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        userPrefs().edit().putString("dialog", "3").commit();
        startBrowser();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
