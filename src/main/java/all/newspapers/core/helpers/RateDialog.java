/*
 * Counts app launches and, after enough launches and days, asks the user to rate the app.
 * trackLaunch stores the first-launch time and a launch counter in "NewspapersPref". It copies
 * them, along with the opt-out flag, into static fields, and shouldShowRateDialog reads those
 * fields. The dialog's buttons then either opt the user out for good or clear the counters so the
 * wait starts over.
 */
package all.newspapers.core.helpers;

import all.newspapers.core.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Helper to manage asking for ratings.
 */
public class RateDialog {

    private static final String TAG = RateDialog.class.getSimpleName();
    /**
     * These static fields hold the values loaded by the last trackLaunch; before any call,
     * launchTimes is 0, so maybeShowDialog alone never shows the dialog.
     */
    private static int launchTimes;
    private static Date installDate = new Date();
    private static boolean optedOut;

    /**
     * Take in the count for the number of AppLaunches and rateThisApp after each launch of the app, this method
     * will keep on tracking the installed days and usages and then ask for rate.
     */
    public static void trackLaunch(Activity mActivity) {
        SharedPreferences prefs = mActivity.getSharedPreferences("NewspapersPref", Activity.MODE_PRIVATE);

        optedOut = prefs.getBoolean(Logic.opt_out, false);

        if (optedOut) {
            return;
        }

        Date install_date = new Date();
        SharedPreferences.Editor editor = prefs.edit();

        // Get install date if saved or create one if never set before.
        long firstInstall = prefs.getLong(Logic.install_date, 0);
        // The start time is written only on the first tracked launch, or after clearStats removed
        // it, so the day count runs from then.
        if (firstInstall == 0) {
            editor.putLong(Logic.install_date, install_date.getTime());
            log("First install: " + install_date.toString());
        }

        // Tracking each launch
        int launch_count = prefs.getInt(Logic.launch_times, 0);
        launch_count++;
        editor.putInt(Logic.launch_times, launch_count);
        log("Launch times; " + launch_count);

        // The write is committed before the values are read back below, so the static fields
        // include this launch.
        editor.commit();

        // Check for getting values
        installDate = new Date(prefs.getLong(Logic.install_date, 0));
        launchTimes = prefs.getInt(Logic.launch_times, 0);
        logStatus(mActivity);

        maybeShowDialog(mActivity);
    }

    /**
     * The body is empty, so every log and logStatus call has no effect.
     */
    private static void log(String message) {
    }

    /**
     * Check the criteria
     */
    private static boolean shouldShowRateDialog() {
        if (optedOut) {
            return false;
        } else {
            if (launchTimes >= Logic.min_launch_times) {

                Date now = new Date();
                // The wait is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which still fits in int
                // arithmetic. The dialog therefore needs both a tenth tracked launch and three
                // full days since the stored start. Until a button is chosen, it repeats on every
                // later launch.
                long allowDays = Logic.min_install_days * 24 * 60 * 60 * 1000;

                if (now.getTime() - installDate.getTime() >= allowDays) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decide to show dialog or not.
     */
    public static void maybeShowDialog(Activity mActivity) {
        if (shouldShowRateDialog()) {
            showDialog(mActivity);
        }
    }

    /**
     * Remove all the stored value after any decision.
     */
    private static void clearStats(Context context) {
        // Removing both keys makes the next trackLaunch store a new start time and count from 1,
        // restarting the 10-launch and 3-day wait. The opt-out flag is kept.
        SharedPreferences prefs = context.getSharedPreferences("NewspapersPref", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.remove(Logic.install_date);
        prefsEditor.remove(Logic.launch_times);
        prefsEditor.commit();
    }

    /**
     * Set Opt Out value
     */
    private static void setOptOut(Context context, boolean optOut) {
        SharedPreferences prefs = context.getSharedPreferences("NewspapersPref", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(Logic.opt_out, optOut);
        prefsEditor.commit();
    }

    /**
     * Show Dialog.
     */
    public static void showDialog(final Activity mActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(R.string.rta_dialog_title);
        builder.setMessage(R.string.rta_dialog_message);
        builder.setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Rating opens this app's store page, or the web page if no store app is
                // installed, and then opts out so the dialog never returns.
                AppPrefs.openMarketOrWeb("market://details?id=", "https://play.google.com/store/apps/details?id=", mActivity);
                setOptOut(mActivity, true);
            }
        });

        builder.setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // "Later" and the cancel listener below, for back press or an outside tap, both
                // only reset the counters instead of opting out.
                clearStats(mActivity);
            }
        });

        builder.setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setOptOut(mActivity, true);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                clearStats(mActivity);
            }
        });

        builder.create().show();
    }

    /**
     * Print the shared preferences status.
     */
    private static void logStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NewspapersPref", Activity.MODE_PRIVATE);
        log("*** RateThisApp Status ***");
        log("Install Date: " + new Date(prefs.getLong(Logic.install_date, 0)));
        log("Launch Times: " + prefs.getInt(Logic.launch_times, 0));
        log("Opt out: " + prefs.getBoolean(Logic.opt_out, false));
    }

    /**
     * Logic which will choose when to show the dialog.
     */
    private static class Logic {
        /**
         * Thresholds and preference keys shared by trackLaunch, shouldShowRateDialog, clearStats
         * and setOptOut; changing a key string orphans values already saved under the old one.
         */
        private static final int min_launch_times = 10;
        private static final int min_install_days = 3;
        private static final String opt_out = "rta_opt_out";
        private static final String install_date = "rta_install_date";
        private static final String launch_times = "rta_launch_times";
    }
}
