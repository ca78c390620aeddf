/*
 * Reads and writes the app's settings, and offers small URL, sharing and store-launch helpers that
 * the rest of the app calls statically. The settings live in two places. User-facing options
 * (browser, theme, font, search engine, drawer, ad-type override) go in the default shared
 * preferences. App-level values (ad unit ids, keywords, upgrade package, click threshold) go in
 * the "NewspapersPref" file, which importSettings fills. Every getter reads fresh from storage and
 * falls back to a hard-coded or resource default, so callers need no initialisation order.
 */
package all.newspapers.core.helpers;

import all.newspapers.core.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppPrefs {

    public static boolean isExternalBrowser(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("EXTERNAL_BROWSER", false);
    }

    /**
     * Reads a string threshold from "NewspapersPref" and accepts it only if it is all digits. For
     * example, "" or "-5" both fall back to 11, while "20" returns 20.
     */
    public static int getLinkClickCountInterstitial(Context context) {
        SharedPreferences prfs = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
        String linkClickCountInterstitial = prfs.getString("LINK_CLICK_COUNT_INTERSTITIAL", "11");
        // if string is not numeric we set default
        if (!linkClickCountInterstitial.matches("[0-9]+")) {
            linkClickCountInterstitial = "11";
        }
        return Integer.valueOf(linkClickCountInterstitial);
    }

    public static void setHomeNewspaper(Context context, String newspaperName) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("HOME_NEWSPAPER", newspaperName);
        editor.commit();
    }

    public static String getHomeNewspaper(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("HOME_NEWSPAPER", "");
    }

    public static String getUpgradeAppPackage(Context context) {
        SharedPreferences prfs = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
        // The four ad-id getters and this one share one pattern: a value imported into
        // "NewspapersPref" takes priority, and the string resource is used only when the key was
        // never stored.
        return prfs.getString("UPGRADE_APP_PACKAGE", context.getString(R.string.upgrade_app_package));
    }

    public static String getBannerId(Context context) {
        SharedPreferences prfs = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
        return prfs.getString("BANNER_ID", context.getString(R.string.banner));
    }

    public static String getInterstitialId(Context context) {
        SharedPreferences prfs = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
        return prfs.getString("INTERSTITIAL_ID", context.getString(R.string.interstitial));
    }

    public static String getBannerIdFan(Context context) {
        SharedPreferences prfs = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
        return prfs.getString("BANNER_ID_FAN", context.getString(R.string.bannerFAN));
    }

    public static String getInterstitialIdFan(Context context) {
        SharedPreferences prfs = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
        return prfs.getString("INTERSTITIAL_ID_FAN", context.getString(R.string.interstitialFAN));
    }

    /**
     * setPref and getPref work on the default preferences. This is the same store
     * UpgradeDialog.putPref/getPref use, so keys must not collide across the two classes.
     */
    public static void setPref(Context context, String prefKey, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(prefKey, value);
        editor.commit();
    }

    public static String getPref(Context context, String prefKey, String defVal) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(prefKey, defVal);
    }

    public static void setBooleanPref(Context context, String prefKey, Boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(prefKey, value);
        editor.commit();
    }

    public static boolean isHardwareAccelerated(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("HARDWARE_ACCELERATION", true);
    }

    public static boolean isRequestDesktopSite(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("REQUEST_DESKTOP_SITE", false);
    }

    public static boolean isBannerAdType(Context context) {
        SharedPreferences prfs = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
        // AD_TYPE comes from the imported "NewspapersPref" settings, but any non-null
        // USER_ADS_TYPE in the default preferences overrides it. Only the exact value "banner"
        // yields true; any other string, such as "interstitial", yields false.
        String appAdType = prfs.getString("AD_TYPE", "interstitial");
        String userAdType = AppPrefs.getUserAdsType(context);
        if (userAdType != null) {
            appAdType = userAdType;
        }
        return appAdType.equals("banner");
    }

    public static String getUserAdsType(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("USER_ADS_TYPE", null);
    }

    public static void setSettingsAction(Context context, String action) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SETTINGS_ACTION", action);
        editor.commit();
    }

    public static String getSettingsAction(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("SETTINGS_ACTION", "");
    }

    public static String getHostFromUrl(String urlName) {
        try {
            // A string without a scheme, such as "example.com", makes the URL constructor throw,
            // so it is logged and "" is returned instead of a host.
            URL url = new URL(urlName);
            return url.getHost();
        } catch (Exception e) {
            Log.e("ERROR", "Error while retrieving host from url: " + urlName);
        }
        return "";
    }

    public static void addAdKeywords(Context context, AdRequest.Builder adRequest) {
        SharedPreferences prfs = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);

        String keywords = prfs.getString("AD_KEYWORDS", "");
        // Keywords are split on commas without trimming, so "a, b" adds "a" and " b"; a blank or
        // whitespace-only value adds nothing.
        if (!keywords.trim().isEmpty()) {
            String[] keys = keywords.split(",");
            for (String key : keys) {
                adRequest.addKeyword(key);
            }
        }
    }

    public static String ensureHttpPrefix(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return "http://" + url;
        }
        return url;
    }

    public static boolean isHttpUrl(String urlString) {
        String httpsRegex = "^https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern p = Pattern.compile(httpsRegex);
        Matcher m = p.matcher(urlString);

        return m.matches();
    }

    public static String normalizeUrl(String urlString) {

        // if we don't have domain name with dot in url then return it as is
        if (urlString.lastIndexOf(".") == -1) {
            return urlString;
        }
        return AppPrefs.ensureHttpPrefix(urlString);
    }

    public static void shareText(String shareText, String shareSubject, Activity mActivity) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareSubject);
        String chooseTitle = mActivity.getString(R.string.share_info);
        Intent chooseIntent = Intent.createChooser(shareIntent, chooseTitle);

        // From Lollipop on, the general text gets the share_info_subject suffix. The
        // replacement-extras bundle then hands the three listed package names the plain text
        // without that suffix. Older versions send the plain text to every target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + mActivity.getString(R.string.share_info_subject));
            Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, shareText);

            Bundle b = new Bundle();
            b.putBundle("com.facebook.katana", bundle);    //For Facebook
            b.putBundle("com.facebook.lite", bundle);    //For Facebook Lite
            b.putBundle("all.newspapers.world", bundle);
            chooseIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, b);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }


        // setFlags replaces any flags the chooser intent already carried rather than adding to
        // them.
        chooseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(chooseIntent);
    }

    public static boolean isDrawerOpen(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing saved the drawer is reported open.
        return sharedPref.getBoolean("DRAWER_STATE", true);
    }

    public static int getFontSize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The font size is stored as a string; a missing value gives 0, and the stored text must
        // be a base-ten integer for valueOf to parse it.
        return Integer.valueOf(settings.getString("FONT_SIZE", "0"));
    }

    public static int getAppThemeResId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedTheme = settings.getString("APP_THEME", "AppTheme");
        // Initialising to AppTheme makes any unrecognised stored name fall back to the default
        // theme, since the switch has no default branch.
        int selectedThemeRes = R.style.AppTheme;

        switch (selectedTheme) {
            case "AppTheme":
                selectedThemeRes = R.style.AppTheme;
                break;

            case "BlackTheme":
                selectedThemeRes = R.style.BlackTheme;
                break;

            case "BlueTheme":
                selectedThemeRes = R.style.BlueTheme;
                break;

            case "GreenTheme":
                selectedThemeRes = R.style.GreenTheme;
                break;

            case "RedTheme":
                selectedThemeRes = R.style.RedTheme;
                break;

            case "OrangeTheme":
                selectedThemeRes = R.style.OrangeTheme;
                break;

            case "PinkTheme":
                selectedThemeRes = R.style.PinkTheme;
                break;

            case "VioletTheme":
                selectedThemeRes = R.style.VioletTheme;
                break;

            case "GreyTheme":
                selectedThemeRes = R.style.GreyTheme;
                break;

            case "BrownTheme":
                selectedThemeRes = R.style.BrownTheme;
                break;
        }

        return selectedThemeRes;
    }

    /**
     * Writes into "NewspapersPref", the file the ad-id, keyword and upgrade-package getters read.
     * The input is a series of blocks separated by "-!-", and a block counts only if it contains
     * this app's package name.
     */
    public static void importSettings(String prefs, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // check our pref set first
        for (String pref : prefs.split("-!-")) {
            // if don't have current app prefs keys then it's wrong pref set
            if (!pref.contains(context.getPackageName()))
                continue;

            pref = pref.trim();

            // Each line of the chosen block is a key=value pair. arr[1] is only the text between
            // the first and second "=", so "K=a=b" stores "a"; a line with no "=" stores its key
            // with an empty value.
            for (String keyVal : pref.split("\n")) {
                keyVal = keyVal.trim();
                String[] arr = keyVal.split("=");
                if (arr.length > 1) {
                    editor.putString(arr[0], arr[1]);
                } else {
                    editor.putString(arr[0], "");
                }
            }
            // The first matching block is applied and the rest are ignored. The commit below runs
            // even when no block matched, which then writes nothing.
            break;
        }
        editor.commit();
    }

    public static void openMarketOrWeb(String marketUri, String webUri, Activity mActivity) {
        String app_package_name = mActivity.getPackageName();
        // Appends this app's own package name to both URI prefixes, so the store page opened is
        // the current app's.
        openUrl(marketUri + app_package_name, webUri + app_package_name, mActivity);
    }

    public static void openUrl(String marketUrl, String webUrl, Activity mActivity) {
        // The market intent goes first. ActivityNotFoundException means no installed app handles
        // it, and the web URL is then opened. A failure of that second launch is not caught here.
        try {
            // open market
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(marketUrl));
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // open web
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(webUrl));
            mActivity.startActivity(goToMarket);
        }
    }

    public static String getSearchUrl(Context context) {
        // Google, Bing or Yandex
        String searchEngine = AppPrefs.getSearchEngine(context);

        String searchUrl;

        // Only the exact strings "Bing" and "Yandex" change the engine; "Google" or any other
        // stored value gives Google News search. Each prefix ends with its query parameter, so the
        // caller appends the search term directly.
        switch (searchEngine) {
            case "Bing":
                searchUrl = "https://www.bing.com/news/search?q=";
                break;
            case "Yandex":
                searchUrl = "https://news.yandex.ru/yandsearch?rpt=nnews2&text=";
                break;
            default:
                searchUrl = "https://www.google.com/search?tbm=nws&q=";
                break;
        }

        return searchUrl;
    }

    public static String getSearchEngine(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString("SEARCH_ENGINE", "Google");
    }

    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));

            String read;
            // Every line gets a trailing "\n" even if the input's last line had none. If reading
            // fails partway, the text read so far is still returned.
            while ((read = br.readLine()) != null) {
                sb.append(read);
                sb.append("\n");
            }
        } catch (Exception ex) {
            Log.e("ERROR", ex.getLocalizedMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    Log.e("ERROR", e.getLocalizedMessage());
                }
            }
        }

        return sb.toString();
    }

}
