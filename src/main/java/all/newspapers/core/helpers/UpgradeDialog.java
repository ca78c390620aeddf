/*
 * Offers an upgrade to another app by counting calls to showUpgradeDialogIfNeeded in a
 * string-valued "dialog" preference. The dialog appears only while that count is 3 or 4. The
 * upgrade button opens the package from AppPrefs.getUpgradeAppPackage through AppPrefs.openUrl.
 * The counter lives in the default shared preferences, the same store AppPrefs.getPref/setPref
 * use.
 */
package all.newspapers.core.helpers;

import all.newspapers.core.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UpgradeDialog {

    public static void showUpgradeDialogIfNeeded(final Activity activity) {

        // The count starts at "1" when unset and is parsed from its stored string.
        int dialogCnt = Integer.valueOf(UpgradeDialog.getPref("dialog", "1", activity.getApplicationContext()));

        if (dialogCnt >= 3 && dialogCnt < 5) {
            showUpgradeDialog(activity);
        }

        // count calls; the dialog shows on the third and fourth one
        if (dialogCnt < 6) {
            UpgradeDialog.putPref("dialog", "" + (++dialogCnt), activity.getApplicationContext());
        }
    }

    // save user preferences to shared storage
    public static void putPref(String prefKey, String value, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(prefKey, value);
        editor.commit();
    }

    public static String getPref(String prefKey, String defVal, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(prefKey, defVal);
    }

    private static void showUpgradeDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(activity.getString(R.string.upgrade));
        builder.setMessage(activity.getString(R.string.upgrade_summ));
        builder.setPositiveButton("Upgrade",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String upAppPackage = AppPrefs.getUpgradeAppPackage(activity.getApplicationContext());
                        // Without an app store the store's web page opens instead.
                        AppPrefs.openUrl("market://details?id=" + upAppPackage,
                                "https://play.google.com/store/apps/details?id=" + upAppPackage, activity);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() dismisses the dialog the same way a back press does, which
                        // setCancelable(true) allows.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
