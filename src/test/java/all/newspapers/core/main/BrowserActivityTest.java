/*
 * Drives the main browser screen as a user would. It covers the drawer's two groups of sites,
 * opening a site inside or outside the app, the search field and the back button. It also covers
 * the drawer's context menu for adding, editing, deleting and favoriting sites, the overflow menu,
 * full screen video and the geolocation prompt. Two sites are stored before each start, dialogs
 * and toasts are read back through Robolectric's shadows, and drawer checks first let the slide
 * finish.
 */
package all.newspapers.core.main;

import all.newspapers.core.R;

import all.newspapers.core.model.ContextMenuItem;
import all.newspapers.core.model.dao.NewsSiteDao;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static all.newspapers.core.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String DAILY = "https://daily.example.com/";
    private static final String HERALD = "https://herald.example.org/";

    @Before
    public void setUp() {
        // Stored in this order, Daily Example is child 0 and Example Herald is child 1 of the
        // Newspapers group.
        addSites("Daily Example", DAILY, "Example Herald", HERALD);
    }

    private static WebView webView(BrowserActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    private static ExpandableListView drawerList(BrowserActivity activity) {
        return (ExpandableListView) activity.findViewById(R.id.left_drawer);
    }

    /**
     * The drawer reaches its end state only once the window has been drawn, so frames are drawn
     * before asking.
     */
    private static boolean drawerOpen(BrowserActivity activity) {
        settle(activity);
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void startShowsTheTwoGroupsOpensTheHomePageAndTheDrawerPerSetting() {
        // HOME_NEWSPAPER picks the page loaded at start. Without DRAWER_STATE the drawer starts
        // open; setting it to false keeps the drawer closed.
        userPrefs().edit().putString("HOME_NEWSPAPER", HERALD).commit();
        BrowserActivity activity = startBrowser();

        ExpandableListAdapter adapter = drawerList(activity).getExpandableListAdapter();
        // Group 0 holds favorites and group 1 the newspapers; every packed position used later
        // relies on this layout.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Favorites", adapter.getGroup(0));
        assertEquals("Newspapers", adapter.getGroup(1));
        assertEquals("Daily Example", adapter.getChild(1, 0));
        assertEquals(HERALD, shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(drawerOpen(activity));

        userPrefs().edit().putBoolean("DRAWER_STATE", false).commit();
        assertFalse(drawerOpen(startBrowser()));
    }

    @Test
    public void openingASiteLoadsItThenTheExternalBrowserTakesOverWhenSet() {
        BrowserActivity activity = startBrowser();
        ExpandableListView list = drawerList(activity);
        // The group must be expanded for getFlatListPosition to find a flat position for its
        // children.
        list.expandGroup(1);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 1);
        idle();
        assertEquals(HERALD, shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(drawerOpen(activity));

        // With EXTERNAL_BROWSER on, the site goes out as an ACTION_VIEW intent and the web view
        // keeps the page it had.
        userPrefs().edit().putBoolean("EXTERNAL_BROWSER", true).commit();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(DAILY, intent.getDataString());
        assertEquals(HERALD, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void theSearchFieldLoadsAnAddressOrSearchesTheChosenEngineEncoded() {
        BrowserActivity activity = startBrowser();
        EditText searchField = (EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.search_field);

        // Text with a dot is taken as an address and given an http prefix.
        searchField.setText("example.com");
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://example.com", shadowOf(webView(activity)).getLastLoadedUrl());

        // Other text goes to the chosen engine, here Google by default, with the space encoded as
        // %20 and the ampersand as %26. A toast names the engine.
        searchField.setText("news & sport");
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://www.google.com/search?tbm=nws&q=news%20%26%20sport", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("News search - Google", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesThroughTheSiteHistoryThenAsksAgainThenExits() {
        BrowserActivity activity = startBrowser();
        // startBrowser leaves the drawer open, so the first back only closes it.
        activity.onBackPressed();
        assertFalse(drawerOpen(activity));
        WebView webView = webView(activity);
        shadowOf(webView).pushEntryToHistory(DAILY);
        shadowOf(webView).pushEntryToHistory(DAILY + "story");
        // With history to return to, back steps the web view back once.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // The next back warns with a toast and opens the drawer without finishing. One more back
        // then finishes and clears the web view's cache.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(drawerOpen(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    /**
     * Calls onCreateContextMenu directly, with menu info holding the packed group or child
     * position. The menu appears as an AlertDialog whose list items are ContextMenuItems.
     */
    private static AlertDialog contextMenu(BrowserActivity activity, long packedPosition) {
        activity.onCreateContextMenu(null, drawerList(activity),
                new ExpandableListView.ExpandableListContextMenuInfo(null, packedPosition, 0));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks each item whose title matches exactly; if none matches, nothing is clicked.
     */
    private static void chooseFromContextMenu(BrowserActivity activity, long packedPosition, String title) {
        AlertDialog menu = contextMenu(activity, packedPosition);
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((ContextMenuItem) items.getItem(i)).getTitle().equals(title)) shadowOf(menu).clickOnItem(i);
        }
        idle();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Fills in the name, and the URL unless it is null, in the latest dialog, then confirms it.
     */
    private static void fillSiteDialog(String name, String url) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        if (url != null) ((EditText) dialog.findViewById(R.id.url)).setText(url);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static List<String> sitesOf(BrowserActivity activity, int group) {
        ExpandableListAdapter adapter = drawerList(activity).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) names.add((String) adapter.getChild(group, i));
        return names;
    }

    @Test
    public void addingASiteRefusesAnInvalidUrlAndNamesItByItsHost() {
        BrowserActivity activity = startBrowser();
        // The group's menu offers Add site first; the same dialog also opens from the action bar
        // item.
        AlertDialog menu = contextMenu(activity, ExpandableListView.getPackedPositionForGroup(1));
        assertEquals("Add site", ((ContextMenuItem) menu.getListView().getAdapter().getItem(0)).getTitle());
        shadowOf(menu).clickOnItem(0);
        // A URL that fails the check is refused with a toast, and no site is added.
        fillSiteDialog("Bad", "not a url");
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_add_site);
        // An empty name is replaced by the host of the URL once an http prefix has been added.
        fillSiteDialog("", "news.example.net/today");
        assertEquals("news.example.net added", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Daily Example", "Example Herald", "news.example.net"), sitesOf(activity, 1));
    }

    @Test
    public void editingASiteRenamesIt() {
        BrowserActivity activity = startBrowser();
        // Editing the name keeps the stored URL, as the DAO check below shows.
        chooseFromContextMenu(activity, ExpandableListView.getPackedPositionForChild(1, 0), "Edit");
        fillSiteDialog("Daily Edition", null);
        assertEquals("Site updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Daily Edition", "Example Herald"), sitesOf(activity, 1));
        assertEquals(DAILY, new NewsSiteDao(activity).getAllSites().get(0).getUrl());
    }

    @Test
    public void deletingASiteHidesItAndOpensTheFirstSite() {
        BrowserActivity activity = startBrowser();
        // Delete asks first. After confirming, the site leaves the list and the first remaining
        // site is loaded.
        chooseFromContextMenu(activity, ExpandableListView.getPackedPositionForChild(1, 1), "Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Example Herald deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Daily Example"), sitesOf(activity, 1));
        assertEquals(DAILY, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void favoritesMoveASiteBetweenTheTwoGroups() {
        BrowserActivity activity = startBrowser();
        // Adding to favorites moves the site from group 1 to group 0, and removing it moves the
        // site back.
        chooseFromContextMenu(activity, ExpandableListView.getPackedPositionForChild(1, 1), "Add to favorites");
        assertEquals("Example Herald added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Example Herald"), sitesOf(activity, 0));
        assertEquals(Arrays.asList("Daily Example"), sitesOf(activity, 1));

        chooseFromContextMenu(activity, ExpandableListView.getPackedPositionForChild(0, 0), "Remove from favorites");
        assertEquals("Example Herald removed from favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(sitesOf(activity, 0).isEmpty());
        assertEquals(Arrays.asList("Daily Example", "Example Herald"), sitesOf(activity, 1));
    }

    @Test
    public void theContextMenuSetsTheHomePage() {
        BrowserActivity activity = startBrowser();
        // Stores the chosen site's URL as HOME_NEWSPAPER in the user's preferences.
        chooseFromContextMenu(activity, ExpandableListView.getPackedPositionForChild(1, 1), "Set as home page");
        assertEquals(HERALD, userPrefs().getString("HOME_NEWSPAPER", ""));
    }

    @Test
    public void theOverflowMenuActsOnTheOpenSite() {
        BrowserActivity activity = startBrowser();
        // A PopupMenu supplies an empty Menu to inflate into. The open site, Daily Example, is not
        // a favorite, so only the add item is in the overflow.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        Menu overflow = menu.findItem(R.id.menu_overflow).getSubMenu();
        assertNotNull(overflow.findItem(R.id.action_favorites));
        assertNull(overflow.findItem(R.id.action_remove_favorites));

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share goes out through a chooser, so the shared text sits in the wrapped EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(DAILY));
        // Full screen hides the action bar. Exit finishes the activity and clears the web view's
        // cache.
        shadowOf(activity).clickMenuItem(R.id.action_full_screen);
        assertFalse(activity.getSupportActionBar().isShowing());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(webView(activity)).wasClearCacheCalled());
    }

    @Test
    public void aFullScreenVideoIsShownAndLeftWithBack() {
        BrowserActivity activity = startBrowser();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.customViewContainer);
        View video = new View(activity);
        boolean[] hidden = {false};
        // The video view goes into the custom view container while the web view and action bar are
        // hidden. The flag records a call to the page's hide callback.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, container.getChildAt(0));
        assertEquals(View.GONE, webView(activity).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        // Back leaves the video first: the callback runs, the container empties, and the web view
        // and action bar return, with the activity still open.
        activity.onBackPressed();
        idle();
        assertTrue(hidden[0]);
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theGeolocationPromptPassesOnTheAnswer() {
        BrowserActivity activity = startBrowser();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        // Each prompt shows a dialog. Its positive button passes allow true to the callback, and
        // its negative button passes false.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com", (origin, allow, retain) -> answers.add(allow));
        press(AlertDialog.BUTTON_POSITIVE);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com", (origin, allow, retain) -> answers.add(allow));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(true, false), answers);
    }
}
