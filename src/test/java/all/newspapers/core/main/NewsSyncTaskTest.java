/*
 * Robolectric tests of newspaper sync. Most tests start a local HTTP server from AppHarness on a
 * folder of sync files, then open the browser or the settings screen, or run the config download,
 * and check the drawer, the loaded page, a dialog or the stored preferences. Each server is
 * stopped in a finally block so that a failed assertion does not leave it running into the next
 * test.
 */
package all.newspapers.core.main;

import all.newspapers.core.R;

import android.app.AlertDialog;
import android.preference.PreferenceFragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static all.newspapers.core.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsSyncTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A successful sync at start should leave four entries in drawer group 1, with Daily Example
     * first, and the web view should have loaded Daily Example's URL. That means the first
     * newspaper is opened at once.
     */
    private static void assertSyncedAtStart() {
        BrowserActivity activity = startBrowser();
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.left_drawer)).getExpandableListAdapter();
        assertEquals(4, adapter.getChildrenCount(1));
        assertEquals("Daily Example", adapter.getChild(1, 0));
        assertEquals("https://daily.example.com/", shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theFirstStartSyncsTheNewspapersAndOpensTheFirst() throws Exception {
        // The server has to be up before startBrowser, because the sync runs as the browser
        // starts.
        HttpServer server = startServer(SERVER_FILES);
        try {
            assertSyncedAtStart();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theSyncFallsBackToTheSecondUrl() throws Exception {
        // The served folder holds only sync2/us.txt, so the first sync location finds nothing. The
        // sync must get the same result from the second location.
        File mirror = new File(folder.getRoot(), "sync2");
        assertTrue(mirror.mkdir());
        Files.copy(new File(SERVER_FILES, "sync2/us.txt").toPath(), new File(mirror, "us.txt").toPath());
        HttpServer server = startServer(folder.getRoot());
        try {
            assertSyncedAtStart();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedSyncSaysSo() {
        // No server is started here, so the sync at start fails and the browser shows its error
        // dialog.
        startBrowser();
        assertEquals("Newspapers could not be synchronized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void syncNowInTheSettingsShowsTheReport() throws Exception {
        HttpServer server = startServer(SERVER_FILES);
        try {
            context();
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
            // This calls the SYNC preference's click listener directly instead of simulating a tap
            // on the screen.
            settings.findPreference("SYNC").getOnPreferenceClickListener().onPreferenceClick(settings.findPreference("SYNC"));
            // idle() lets the queued sync work finish, so the report dialog exists before it is
            // read.
            idle();
            AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
            // The report has one "name-added" line per newspaper, sorted by name, and each line
            // ends in a newline. With a fresh install, all four served newspapers count as added.
            assertEquals("Daily Example-added\nExample Herald-added\nMorning Example-added\nThe Example Times-added\n",
                    shadowOf(report).getMessage());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theConfigDownloadImportsTheAppsKeys() throws Exception {
        HttpServer server = startServer(SERVER_FILES);
        try {
            // execute() does not run the task at once, so idle() must run inside the try, while
            // the server is still answering.
            new ConfigDownloadTask(context()).execute("");
            idle();
        } finally {
            server.stop(0);
        }
        // These are checked after the server has stopped. They read the keys that the download
        // stored from the served config.
        assertEquals("interstitial", appPrefs().getString("AD_TYPE", null));
        assertEquals("11", appPrefs().getString("LINK_CLICK_COUNT_INTERSTITIAL", null));
        assertEquals("news,newspapers", appPrefs().getString("AD_KEYWORDS", null));
        assertEquals("all.newspapers.upgrade", appPrefs().getString("UPGRADE_APP_PACKAGE", null));
    }
}
