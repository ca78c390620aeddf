package all.newspapers.core.helpers;

import android.app.AlertDialog;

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
        for (int start = 1; start <= 6; start++) {
            ShadowAlertDialog.reset();
            startBrowser();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shown.add(dialog != null && "Upgrade".equals(shadowOf(dialog).getTitle().toString()));
        }
        assertEquals(Arrays.asList(false, false, true, true, false, false), shown);

        appPrefs().edit().putString("UPGRADE_APP_PACKAGE", "all.newspapers.full").commit();
        userPrefs().edit().putString("dialog", "3").commit();
        startBrowser();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=all.newspapers.full",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
