/*
 * Hosts a WebView browser for news sites, with a drawer that lists the sites in expandable groups
 * loaded from DataHelper. Drawer clicks, the action-bar search field and the options and context
 * menus all lead to openSite or loadUrl, which set currentSite, load the page and mark the drawer
 * row. Adding, editing, deleting and favoriting go through NewsSiteDao, then reloadSites rebuilds
 * the drawer from storage. onCreate must run setupActionBar and setupWebView before initialize,
 * because initialize may load a page and restoreState writes to searchField. Back presses step
 * through history, then close or open the drawer, and exit only on a second press within two
 * seconds.
 */
package all.newspapers.core.main;

import all.newspapers.core.R;
import all.newspapers.core.helpers.AppPrefs;
import all.newspapers.core.helpers.DataHelper;
import all.newspapers.core.helpers.RateDialog;
import all.newspapers.core.helpers.UpgradeDialog;
import all.newspapers.core.model.Callback;
import all.newspapers.core.model.Catalog;
import all.newspapers.core.model.ContextMenuItem;
import all.newspapers.core.model.NewsSite;
import all.newspapers.core.model.dao.NewsSiteDao;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BrowserActivity extends BaseAdActivity implements Callback {

    /**
     * Set once the first site is opened, so the external-browser preference only applies from the
     * second site onward; the first always loads in the WebView.
     */
    private boolean hasLoadedPage;
    /**
     * Site whose page was last opened from the drawer; null when none is open or the chosen group
     * was empty, which also strips the site actions from the options menu.
     */
    private NewsSite currentSite;
    /**
     * Time in milliseconds of the last "press again" toast; a later back press within 2000 ms of
     * it exits.
     */
    private long lastBackPressTime;
    private List<Catalog> sites;
    /**
     * Original URL of the history entry that was current when loadUrl ran, or empty;
     * canGoBackInHistory refuses to step back onto this entry.
     */
    private String previousUrl = "";
    private View customView;
    private FrameLayout customViewContainer;
    private EditText searchField;
    private ActionBar actionBar;
    private ActionBarDrawerToggle drawerToggle;
    private ProgressBar progressBar;
    private ExpandableListView drawerList;
    /**
     * Tracks only group 1's expanded state, so setupDrawer can expand it again after the drawer is
     * rebuilt or the activity is restored.
     */
    private boolean newspapersExpanded;
    private boolean bookmarksExpanded;
    private DrawerLayout drawerLayout;
    /**
     * Flat list index of the checked drawer row, saved and restored with the instance state and
     * reapplied by setupDrawer.
     */
    private int selectedItemIndex;
    private WebChromeClient chromeClient;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private WebView webView;

    /**
     * Converts the group and child pair into a packed position and then into the flat index that
     * setItemChecked needs; the menu is then rebuilt because its items depend on currentSite.
     */
    private void selectChild(int position, int childPosition) {
        drawerList.setSelectedChild(position, childPosition, true);
        long packedPosition = ExpandableListView.getPackedPositionForChild(position, childPosition);
        selectedItemIndex = drawerList.getFlatListPosition(packedPosition);
        drawerList.setItemChecked(selectedItemIndex, true);
        invalidateOptionsMenu();
    }

    /**
     * Only the name field can be changed: the URL field is filled in but given no input type, so
     * it can be selected and copied but not typed into.
     */
    @SuppressLint("InflateParams")
    private void showEditSiteDialog(final NewsSite site) {
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.add_newspaper, null);
        EditText catName = (EditText) view.findViewById(R.id.name);
        catName.setText(site.getName());
        EditText catUrl = (EditText) view.findViewById(R.id.url);
        catUrl.setText(site.getUrl());
        catUrl.setInputType(InputType.TYPE_NULL);
        catUrl.setTextIsSelectable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.edit_site));
        builder.setIcon(R.drawable.edit);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ((EditText) view.findViewById(R.id.name)).getText().toString();
                // A URL without a scheme gets an http prefix before it is checked, so
                // "example.com" passes validation while text that still fails isHttpUrl only
                // produces a toast and leaves the site unchanged.
                String url = AppPrefs.ensureHttpPrefix(((EditText) view.findViewById(R.id.url)).getText().toString());
                if (!AppPrefs.isHttpUrl(url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_url), Toast.LENGTH_LONG).show();
                } else {
                    // A blank name falls back to the host part of the URL.
                    if (name.isEmpty()) name = AppPrefs.getHostFromUrl(url);
                    site.setName(name);
                    site.setUrl(url);
                    updateSite(site);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Loads the site groups, builds the drawer and its toggle, and then either runs the
     * first-launch steps or restores the saved state when the activity is recreated.
     */
    private void initialize(Bundle savedInstanceState) {
        sites = DataHelper.getCategories(getApplicationContext());
        setupDrawer();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Opening the drawer always shows the action bar again, even after full-screen mode hid
        // it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                actionBar.show();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // When the group at index 1 holds no sites, a sync task is started with this activity as
        // its callback, so onComplete later reloads the drawer and opens the home page.
        if (!sites.isEmpty() && sites.get(1) != null && sites.get(1).getSites().isEmpty()) {
            new NewsSyncTask(this).execute("APP_START");
            Toast.makeText(this, R.string.syncing, Toast.LENGTH_LONG).show();
        }
        // A null bundle means a fresh start: open the home page, show the bar, optionally open the
        // drawer, track the launch for the rate dialog and fetch the config. On recreation only
        // the saved fields are restored.
        if (savedInstanceState == null) {
            loadHomePage();
            actionBar.show();
            openDrawerIfNeeded();
            RateDialog.trackLaunch(this);
            new ConfigDownloadTask(this).execute("");
            UpgradeDialog.showUpgradeDialogIfNeeded(this);
        } else {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Returns {group, child} for the site with the given URL. With no match the default is child 0
     * of group 0, or of group 1 when group 0 is missing or empty. The break only leaves the inner
     * loop, so when the URL appears in several groups the last group wins.
     */
    private int[] findSitePosition(String siteUrl) {
        int position = sites.isEmpty() || sites.get(0) == null || sites.get(0).getSites().isEmpty() ? 1 : 0;
        int childPosition = 0;
        int i = 0;
        for (Catalog cat : sites) {
            int j = 0;
            for (NewsSite site : cat.getSites()) {
                if (site.getUrl().equals(siteUrl)) {
                    position = i;
                    childPosition = j;
                    break;
                }
                j++;
            }
            i++;
        }
        return new int[]{position, childPosition};
    }

    /**
     * Opens one drawer entry. An empty group leaves currentSite null and only rebuilds the menu,
     * so the site actions disappear.
     */
    private void openSite(int position, int childPosition) {
        checkConnection();
        currentSite = null;
        Catalog cat = sites.get(position);
        if (cat.getSites().size() > 0) {
            // The progress bar is shown before loading; onProgressChanged hides it again at 100.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            currentSite = cat.getSites().get(childPosition);
            drawerLayout.closeDrawer(drawerList);
            // After the first page, the external-browser preference sends the URL to another app
            // through ACTION_VIEW; the search field and history are then left as they were.
            if (AppPrefs.isExternalBrowser(getApplicationContext()) && hasLoadedPage) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(currentSite.getUrl()));
                startActivity(i);
            } else {
                loadUrl(currentSite.getUrl());
                searchField.setText(currentSite.getName());
                hideKeyboard();
            }
            hasLoadedPage = true;
            selectChild(position, childPosition);
        } else {
            invalidateOptionsMenu();
        }
    }

    /**
     * A null site, such as currentSite when nothing is open, does nothing.
     */
    private void confirmDelete(final NewsSite site) {
        if (site != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(site.getName());
            builder.setIcon(R.drawable.delete);
            builder.setMessage(R.string.delete_conf);
            builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new NewsSiteDao(getApplicationContext()).remove(site);
                    Toast.makeText(getApplicationContext(), site.getName() + getString(R.string.deleted_txt), Toast.LENGTH_SHORT).show();
                    reloadSites();
                    // The deleted URL is no longer in the reloaded list, so findSitePosition falls
                    // back to the first site of the default group and that site is opened.
                    openSiteByUrl(site.getUrl());
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Reads back the keys written by onSaveInstanceState; the drawer row and group expansion are
     * applied when setupDrawer next runs.
     */
    private void restoreState(Bundle savedInstanceState) {
        newspapersExpanded = savedInstanceState.getBoolean("expandNewspapersGroup");
        bookmarksExpanded = savedInstanceState.getBoolean("expandBookmarksGroup");
        selectedItemIndex = savedInstanceState.getInt("selItemIndex");
        previousUrl = savedInstanceState.getString("prevUrl");
        currentSite = (NewsSite) savedInstanceState.getSerializable("site");
        if (currentSite != null) searchField.setText(currentSite.getName());
        drawerLayout.closeDrawer(drawerList);
    }

    private void selectSiteByUrl(String siteUrl) {
        int[] pos = findSitePosition(siteUrl);
        int position = pos[0];
        int childPosition = pos[1];
        selectChild(position, childPosition);
    }

    /**
     * Flips the favorite flag and saves it, then reloads the drawer and marks the site's row
     * again, since reloadSites replaces the adapter. The toast text follows the new state.
     */
    private void toggleFavorite(NewsSite site) {
        if (site != null) {
            site.setFavorite(!site.isFavorite());
            new NewsSiteDao(getApplicationContext()).save(site);
            reloadSites();
            selectSiteByUrl(site.getUrl());
            int stringId = site.isFavorite() ? R.string.added_fav_txt : R.string.removed_fav_txt;
            Toast.makeText(getApplicationContext(), site.getName() + getString(stringId), Toast.LENGTH_SHORT).show();
        }
    }

    private void openSiteByUrl(String siteUrl) {
        int[] pos = findSitePosition(siteUrl);
        int position = pos[0];
        int childPosition = pos[1];
        openSite(position, childPosition);
    }

    /**
     * Persists the edited site, rebuilds the drawer and refreshes the menu; it does not reload the
     * page, even though the URL may have changed.
     */
    private void updateSite(NewsSite site) {
        new NewsSiteDao(getApplicationContext()).update(site);
        reloadSites();
        invalidateOptionsMenu();
        Toast.makeText(getApplicationContext(), getString(R.string.successful_update), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops any load and clears the history first, so back navigation cannot return into the
     * previously opened site. The previous-URL marker is then recorded for canGoBackInHistory.
     */
    private void loadUrl(String url) {
        webView.stopLoading();
        webView.clearHistory();
        webView.invalidate();
        webView.loadUrl(url);
        updatePreviousUrl();
    }

    /**
     * Stores the site's URL as the preference that loadHomePage reads at the next start.
     */
    private void setDefaultCategory(NewsSite site) {
        AppPrefs.setHomeNewspaper(getApplicationContext(), site.getUrl());
    }

    /**
     * Puts the custom layout with the search field into the action bar; searchField must exist
     * before initialize and restoreState write to it.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setDisplayShowCustomEnabled(true);
        searchField = (EditText) actionBar.getCustomView().findViewById(R.id.search_field);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    drawerLayout.closeDrawer(drawerList);
                    String query = v.getText().toString();
                    // The typed text is normalized first; when it still isn't an http URL it
                    // becomes a query, encoded and appended to the configured search engine's URL,
                    // and a toast names that engine.
                    String url = AppPrefs.normalizeUrl(query);
                    if (!AppPrefs.isHttpUrl(url)) {
                        url = AppPrefs.getSearchUrl(getApplicationContext()) + Uri.encode(query);
                        Toast.makeText(getApplicationContext(), getString(R.string.news_search_engine) + " - " + AppPrefs.getSearchEngine(getApplicationContext()), Toast.LENGTH_SHORT).show();
                    }
                    // Unlike loadUrl, a search keeps the WebView history and does not change
                    // currentSite.
                    webView.loadUrl(url);
                    hideKeyboard();
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the page load starts.
                return false;
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        searchField.clearFocus();
    }

    /**
     * Runs again on every reloadSites, replacing the adapter with the current sites and reapplying
     * the checked row, the expansion of group 0 and the remembered expansion of group 1.
     */
    private void setupDrawer() {
        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new DrawerListAdapter(getApplicationContext(), sites));
        drawerList.setItemChecked(selectedItemIndex, true);
        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
                // Returning true marks the click as handled, so the list applies no default
                // child-click behaviour of its own.
                openSite(groupPosition, childPosition);
                return true;
            }
        });
        drawerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int position) {
                if (position == 1) newspapersExpanded = true;
            }
        });
        drawerList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int position) {
                if (position == 1) newspapersExpanded = false;
            }
        });
        drawerList.expandGroup(0);
        if (newspapersExpanded) drawerList.expandGroup(1);
        // Long presses on drawer rows then reach onCreateContextMenu.
        registerForContextMenu(drawerList);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupWebView() {
        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            private Map<String, Boolean> loadedUrls = new HashMap<>();

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            // Each link the user follows checks the connection, reports the click and shows the
            // progress bar; the return value comes from the default client, so the WebView still
            // loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                checkConnection();
                onLinkClicked();
                progressBar.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        chromeClient = new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
                builder.setTitle(origin);
                builder.setMessage("Allow this site to access your location?");
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                });
                builder.show();
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (customView == null) return;
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                // Hide the custom view.
                customView.setVisibility(View.GONE);
                // Remove the custom view from its container.
                customViewContainer.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;
                exitFullScreen();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) progressBar.setVisibility(View.GONE);
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                webView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
                customViewCallback = callback;
                enterFullScreen();
            }
        };
        webView.setWebChromeClient(chromeClient);
        // Scale 1 together with the wide viewport and overview mode makes pages open zoomed out to
        // their full width.
        webView.setInitialScale(1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Cached copies are used whenever present, even when stale, and the network is used only
        // on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Each step of the font preference adds 20 percent: 0 gives 100 and 2 gives 140.
        webSettings.setTextZoom(100 + AppPrefs.getFontSize(this) * 20);
        if (AppPrefs.isHardwareAccelerated(getApplicationContext()) && webView != null) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // With the desktop-site preference the WebView reports a fixed desktop user agent string.
        if (AppPrefs.isRequestDesktopSite(getApplicationContext())) {
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * The stored value "BLANK_PAGE" means no page is opened; any other value is looked up as a
     * site URL, falling back to the default group's first site.
     */
    private void loadHomePage() {
        String homeNewspaper = AppPrefs.getHomeNewspaper(getApplicationContext());
        if (!homeNewspaper.equals("BLANK_PAGE")) openSiteByUrl(homeNewspaper);
    }

    @SuppressLint("InflateParams")
    private void showAddSiteDialog() {
        LayoutInflater inflater = getLayoutInflater();
        final View v = inflater.inflate(R.layout.add_newspaper, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_site));
        builder.setIcon(R.drawable.add);
        builder.setView(v);
        builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ((EditText) v.findViewById(R.id.name)).getText().toString();
                String url = AppPrefs.ensureHttpPrefix(((EditText) v.findViewById(R.id.url)).getText().toString());
                Toast t;
                if (!AppPrefs.isHttpUrl(url)) {
                    t = Toast.makeText(getApplicationContext(), getString(R.string.invalid_url), Toast.LENGTH_LONG);
                } else {
                    // With a valid URL and an empty name, the host becomes the name; the new site
                    // is stored under the app's country code and the drawer is rebuilt.
                    if (name.isEmpty()) name = AppPrefs.getHostFromUrl(url);
                    String countryCode = getString(R.string.app_country);
                    if (countryCode == null) countryCode = "";
                    new NewsSiteDao(getApplicationContext()).addSite(new NewsSite(url, countryCode, name));
                    reloadSites();
                    t = Toast.makeText(getApplicationContext(), name + getString(R.string.added_txt), Toast.LENGTH_SHORT);
                }
                t.show();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void openDrawerIfNeeded() {
        if (AppPrefs.isDrawerOpen(getApplicationContext())) drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Rereads all groups from storage and rebuilds the drawer, so every add, edit, delete or
     * favorite change appears in it.
     */
    private void reloadSites() {
        sites = DataHelper.getCategories(getApplicationContext());
        setupDrawer();
    }

    /**
     * Used for sharing: the page's own URL unless it is missing or a local file URL, in which case
     * the URL of currentSite is used.
     */
    private String currentUrl() {
        String currentUrl;
        if (webView.getUrl() != null && !webView.getUrl().startsWith("file://")) {
            currentUrl = webView.getUrl();
        } else currentUrl = currentSite.getUrl();
        return currentUrl;
    }

    private void enterFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        actionBar.hide();
    }

    /**
     * Only acts while the action bar is hidden, so calling it outside full screen changes nothing.
     */
    private void exitFullScreen() {
        if (!actionBar.isShowing()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            actionBar.show();
        }
    }

    // Going back stops at the first page of the loaded site.
    private boolean canGoBackInHistory() {
        boolean canGoBack = false;
        // The history is copied so the entry just before the current one can be compared; stepping
        // back is refused when that entry's original URL equals previousUrl.
        if (webView != null && webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            int currentIndex = history.getCurrentIndex();
            if (currentIndex > 0) {
                WebHistoryItem previousItem = history.getItemAtIndex(currentIndex - 1);
                String url = previousItem.getOriginalUrl();
                if (!previousUrl.equals(url)) canGoBack = true;
            }
        }
        return canGoBack;
    }

    /**
     * Runs straight after loadUrl and reads whatever entry is current at that moment. When its
     * original URL equals the current site's URL the marker is left empty.
     */
    private void updatePreviousUrl() {
        previousUrl = "";
        WebBackForwardList history = webView.copyBackForwardList();
        if (history != null && history.getCurrentItem() != null) {
            previousUrl = history.getCurrentItem().getOriginalUrl();
            if (previousUrl.equals(currentSite.getUrl())) previousUrl = "";
        }
    }

    /**
     * Calls the superclass back handling directly, skipping this class's onBackPressed, so the
     * activity closes after its cache is cleared.
     */
    private void clearCacheAndExit() {
        webView.clearCache(true);
        webView.invalidate();
        super.onBackPressed();
    }

    /**
     * Runs when the sync task started in initialize reports completion: the drawer is rebuilt from
     * the new data and the home page is opened.
     */
    @Override
    public void onComplete() {
        reduceClickCount(2);
        reloadSites();
        loadHomePage();
    }

    public boolean inCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    /**
     * Back press order: leave the custom view, then close an open drawer, then go back in page
     * history, then show the toast and open the drawer. Example: toast at t=0, next press at
     * t=1500 finds the drawer open and 0+2000 > 1500, so the activity exits.
     */
    @Override
    public void onBackPressed() {
        if (inCustomView()) {
            hideCustomView();
            return;
        }
        if (drawerLayout.isDrawerOpen(drawerList)) {
            if (lastBackPressTime + 2000 <= System.currentTimeMillis()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
        } else {
            if (canGoBackInHistory()) {
                webView.goBack();
                return;
            }
            if (lastBackPressTime + 2000 <= System.currentTimeMillis()) {
                Toast.makeText(getApplicationContext(), getString(R.string.press_again), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                exitFullScreen();
                drawerLayout.openDrawer(GravityCompat.START);
                return;
            }
        }
        clearCacheAndExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppPrefs.getAppThemeResId(getApplicationContext()));
        setContentView(R.layout.activity_browser);
        setupActionBar();
        setupWebView();
        initialize(savedInstanceState);
        loadAds();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The packed position gives the clicked row's type, group and child; a group row offers
        // only adding a site, a child row offers the four site actions.
        final ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        final int position = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        final int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            final List<ContextMenuItem> items = new ArrayList<>();
            items.add(new ContextMenuItem(getString(R.string.add_site), R.drawable.add));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(new ContextMenuAdapter(this, items), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    showAddSiteDialog();
                }
            });
            builder.show();
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            final NewsSite site = sites.get(position).getSites().get(childPosition);
            final List<ContextMenuItem> items = new LinkedList<>();
            ContextMenuItem favoriteItem = !site.isFavorite()
                    ? new ContextMenuItem(getString(R.string.add_to_favorites), R.drawable.favorite_add)
                    : new ContextMenuItem(getString(R.string.remove_from_favorites), R.drawable.favorite_remove);
            items.add(favoriteItem);
            items.add(new ContextMenuItem(getString(R.string.edit), R.drawable.edit));
            items.add(new ContextMenuItem(getString(R.string.delete), R.drawable.delete));
            items.add(new ContextMenuItem(getString(R.string.def_category_select), R.drawable.home));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(site.getName());
            ContextMenuAdapter adapter = new ContextMenuAdapter(this, items);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    String menuItem = items.get(position).getTitle();
                    if (menuItem.equals(getString(R.string.add_to_favorites)) || menuItem.equals(getString(R.string.remove_from_favorites))) {
                        toggleFavorite(site);
                    } else if (menuItem.equals(getString(R.string.def_category_select))) {
                        setDefaultCategory(site);
                    } else if (menuItem.equals(getString(R.string.edit))) {
                        showEditSiteDialog(site);
                    } else if (menuItem.equals(getString(R.string.delete))) {
                        confirmDelete(site);
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser_menu, menu);
        MenuItem overflow = menu.findItem(R.id.menu_overflow);
        SubMenu overflowMenu = overflow.getSubMenu();
        int itemId;
        if (currentSite != null) {
            itemId = currentSite.isFavorite()
                    ? R.id.action_favorites
                    : R.id.action_remove_favorites;
        } else {
            overflowMenu.removeItem(R.id.action_refresh);
            overflowMenu.removeItem(R.id.action_share);
            overflowMenu.removeItem(R.id.action_favorites);
            overflowMenu.removeItem(R.id.action_remove_favorites);
            overflowMenu.removeItem(R.id.action_delete_site);
            itemId = R.id.action_edit_site;
        }
        overflowMenu.removeItem(itemId);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; every other item is always reported as
        // handled.
        if (drawerToggle.onOptionsItemSelected(item)) return true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_refresh) {
            webView.reload();
        } else if (itemId == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.action_share) {
            AppPrefs.shareText(currentUrl(), webView.getTitle(), this);
        } else if (itemId == R.id.action_favorites || itemId == R.id.action_remove_favorites) {
            toggleFavorite(currentSite);
        } else if (itemId == R.id.action_add_site) {
            showAddSiteDialog();
        } else if (itemId == R.id.action_delete_site) {
            confirmDelete(currentSite);
        } else if (itemId == R.id.action_full_screen) {
            enterFullScreen();
        } else if (itemId == R.id.action_edit_site) {
            showEditSiteDialog(currentSite);
        } else if (itemId == R.id.action_exit) {
            clearCacheAndExit();
            return true;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
        reloadSites();
        String action = AppPrefs.getSettingsAction(getApplicationContext());
        AppPrefs.setSettingsAction(getApplicationContext(), "");
        if (!action.isEmpty()) {
            // A theme change schedules this activity's intent to start again one second later and
            // ends the process, so the new theme is applied by a full restart.
            if (action.equals("THEME_CHANGE")) {
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), PendingIntent.FLAG_UPDATE_CURRENT));
                Process.killProcess(Process.myPid());
                return;
            } else {
                String url = "";
                if (currentSite != null) url = currentSite.getUrl();
                reduceClickCount(2);
                // After a country change the previously open site is reopened by URL, or the
                // default first site when none was open.
                if (action.equals("COUNTRY_CHANGE")) openSiteByUrl(url);
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("site", currentSite);
        outState.putInt("selItemIndex", selectedItemIndex);
        outState.putBoolean("expandNewspapersGroup", newspapersExpanded);
        outState.putBoolean("expandBookmarksGroup", bookmarksExpanded);
        outState.putString("prevUrl", previousUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (inCustomView()) hideCustomView();
        if (webView != null) webView.clearCache(true);
    }
}
