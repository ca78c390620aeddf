/*
 * Preference screen loaded from the settings XML resource, with each preference key wired to its
 * action in onCreate. The link entries open store pages, a developer page or a Facebook page
 * through AppPrefs helpers, and a theme change restarts the activity. Ad type, font size, hardware
 * acceleration and desktop-site changes are saved by hand, and then the app process is killed. The
 * SYNC entry starts a NewsSyncTask. The home page drop down is filled from the catalogs returned
 * by DataHelper.getCategories, using two parallel arrays whose indexes must line up.
 */
package all.newspapers.core.main;

import all.newspapers.core.R;
import all.newspapers.core.model.Catalog;
import all.newspapers.core.model.NewsSite;
import all.newspapers.core.helpers.AppPrefs;
import all.newspapers.core.helpers.DataHelper;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Loaded in onCreate before both build methods read it; each walks it in the same nested
     * order.
     */
    private List<Catalog> newspapers;

    public SettingsFragment() {

    }

    /**
     * Build values for home page news site choice drop down.
     *
     * @return Returns dropdown values.
     */
    private CharSequence[] buildEntries() {
        // Index 0 is the blank page label, and each later index is one site labelled country name,
        // dash, site name; country A with site B gives "A - B".
        List<String> values = new ArrayList<>();
        values.add(this.getString(R.string.blank_page));
        for (Catalog c : newspapers) {
            for (NewsSite site : c.getSites()) {
                values.add(c.getCountry().getName() + " - " + site.getName());
            }
        }
        // toArray fills the pre-sized array in place.
        String[] finalValues = new String[values.size()];
        values.toArray(finalValues);
        return finalValues;
    }

    /**
     * Build entry values for home page news site choice drop down.
     *
     * @return Returns entry values for home page news site choice dropdown.
     */
    private CharSequence[] buildEntryValues() {
        List<String> entryValues = new ArrayList<>();
        // Matches index 0 of buildEntries. Each later value is a site URL in the same order as the
        // labels, so entry i and value i describe the same site.
        entryValues.add("BLANK_PAGE");
        for (Catalog c : newspapers) {
            for (NewsSite site : c.getSites()) {
                entryValues.add(site.getUrl());
            }
        }
        final String[] finalValues = new String[entryValues.size()];
        entryValues.toArray(finalValues);
        return finalValues;
    }

    /**
     * Executed when instance of this class is being created.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.addPreferencesFromResource(R.xml.settings);

        findPreference("UPGRADE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Builds the upgrade app's store links from its package name; openUrl gets a
                // market URI and a web URL for the same page.
                String upAppPackage = AppPrefs.getUpgradeAppPackage(getActivity());
                AppPrefs.openUrl("market://details?id=" + upAppPackage,
                        "https://play.google.com/store/apps/details?id=" + upAppPackage,
                        getActivity());
                // Returning false leaves further click handling to the framework.
                return false;
            }
        });

        findPreference("APP_THEME").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Finishing and starting the activity with its own intent rebuilds the screen;
                // THEME_CHANGE is then stored as the settings action.
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());
                AppPrefs.setSettingsAction(getActivity().getApplicationContext(), "THEME_CHANGE");
                // True lets the framework store the new theme value.
                return true;
            }
        });

        findPreference("APP_RATE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Only the link prefixes are passed here, with no package id appended.
                AppPrefs.openMarketOrWeb("market://details?id=",
                        "https://play.google.com/store/apps/details?id=",
                        getActivity());
                return false;
            }
        });

        findPreference("APP_SHARE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // The shared text is the store web link for this app's own package.
                String msgText = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                String msgSubject = getActivity().getString(R.string.app_name);
                AppPrefs.shareText(msgText, msgSubject, getActivity());
                return false;
            }
        });

        findPreference("DEV_PAGE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                AppPrefs.openUrl(getActivity().getString(R.string.DEV_PAGE_URI),
                        getActivity().getString(R.string.DEV_PAGE_URL),
                        getActivity());
                return false;
            }
        });

        findPreference("FACEBOOK_LIKE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                AppPrefs.openUrl(getActivity().getString(R.string.FACEBOOK_URI),
                        getActivity().getString(R.string.FACEBOOK_URL),
                        getActivity());
                return false;
            }
        });

        findPreference("USER_ADS_TYPE").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is saved by hand, and returning false stops the framework from storing
                // it again; killProcess then ends this app's own process.
                AppPrefs.setPref(getActivity(), "USER_ADS_TYPE", String.valueOf(newValue));
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
        });

        findPreference("FONT_SIZE").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppPrefs.setPref(getActivity(), "FONT_SIZE", String.valueOf(newValue));
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
        });

        findPreference("HARDWARE_ACCELERATION").setOnPreferenceChangeListener(new Preference
                .OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value arrives as an Object; passing it through String.valueOf and
                // Boolean.valueOf gives true only for the text "true", in any letter case.
                AppPrefs.setBooleanPref(getActivity(), "HARDWARE_ACCELERATION", Boolean.valueOf(String.valueOf(newValue)));
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
        });

        findPreference("REQUEST_DESKTOP_SITE").setOnPreferenceChangeListener(new Preference
                .OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppPrefs.setBooleanPref(getActivity(), "REQUEST_DESKTOP_SITE",
                        Boolean.valueOf(String.valueOf(newValue)));
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
        });

        findPreference("SYNC").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // NEWSPAPERS_UPDATE makes the task show its report in a dialog when done; the
                // toast appears at once, before the download finishes.
                new NewsSyncTask(getActivity()).execute("NEWSPAPERS_UPDATE");
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.syncing, Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Get news site list for home page choice drop down.
        this.newspapers = DataHelper.getCategories(this.getActivity().getApplicationContext());

        // Set up home page news site choice drop down.
        ListPreference homePageSite = (ListPreference) findPreference("HOME_NEWSPAPER");
        // Labels and values come from the same walk over newspapers, so each label sits at the
        // same index as its URL.
        homePageSite.setEntries(this.buildEntries());
        homePageSite.setEntryValues(this.buildEntryValues());
    }
}
