/*
 * Background task that downloads a per-country site list and turns it into a report through
 * DataHelper.buildSyncReport. On the UI thread it then acts according to the sync type passed to
 * execute. Two base addresses are tried in order, and the second only when the first yields the
 * error text. That error text serves as the failure marker, compared with equals in syncNewspapers
 * and onPostExecute, so any result equal to it is handled as a failure. The outcome is an alert
 * dialog or, for APP_START, a call back into the activity.
 */
package all.newspapers.core.main;

import all.newspapers.core.R;
import all.newspapers.core.model.Callback;
import all.newspapers.core.helpers.AppPrefs;
import all.newspapers.core.helpers.DataHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This task synchronizes newspapers with web.
 */
public class NewsSyncTask extends AsyncTask<String, Void, String> {

    /**
     * Taken from the first execute argument; only NEWSPAPERS_UPDATE, APP_START and COUNTRY_CHANGE
     * lead to an action after success.
     */
    private String syncType;
    private Activity activity;
    /**
     * Set only when the activity implements Callback; it is used for APP_START.
     */
    private Callback listener;
    /**
     * Read from a string resource in doInBackground and used as the failure marker by every later
     * step.
     */
    private String errorMessage;

    /**
     * Default constructor.
     *
     * @param activity Android activity.
     */
    public NewsSyncTask(Activity activity) {
        this.activity = activity;
        if (this.activity instanceof Callback){
            this.listener = (Callback) this.activity;
        }
    }

    /**
     * Loads newspapers from web.
     */
    private String syncNewspapers(){
        String message = this.fetchSyncFile(this.activity.getString(R.string.NEWS_SYNC_URL),
                this.activity.getString(R.string.app_country));
        // If sync failed fall back to the second sync URL.
        if (message != null && message.equals(errorMessage)) {
            message = this.fetchSyncFile(this.activity.getString(R.string.NEWS_SYNC_URL2),
                    this.activity.getString(R.string.app_country));
        }
        return message;
    }

    /**
     * Fetch sync file.
     *
     * @param url Sync url.
     * @param countryCode Country code.
     * @return Returns message about sync results.
     */
    private String fetchSyncFile(String url, String countryCode){
        HttpURLConnection urlConnection = null;
        // Starts as the failure text, so a non-200 status and an exception both return it.
        String resultMessage = errorMessage;
        try {
            String originalUrl = new String(Base64.decode(url, Base64.DEFAULT));
            // Decoded base plus country code plus .txt gives the file address; for country code xx
            // the path ends in xx.txt.
            URL urlObj = new URL(originalUrl + countryCode + ".txt");
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            // The first getResponseCode call sends the request; the later call reads the same
            // cached status.
            Log.i("INFO", "SYNC HTTP CODE: " + urlConnection.getResponseCode());
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String remoteSites = AppPrefs.readStream(in);
                resultMessage = DataHelper.buildSyncReport(remoteSites, this.activity);
            }
        } catch (Exception e) {
            Log.e("ERROR", "Error while news sites sync: " + url, e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultMessage;
    }

    /**
     * Show user a message.
     *
     * @param msg The message.
     */
    private void showMessage(String msg){
        // No dialog is shown once the activity is finishing.
        if (!this.activity.isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
            alertDialog.setTitle(this.activity.getString(R.string.alert_header));
            alertDialog.setMessage(msg);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Invoked from background. Do not call this method!
     */
    @Override
    protected String doInBackground(String... params) {
        // Set on the background thread before any use; onPostExecute reads it only after this
        // method returns.
        this.errorMessage = this.activity.getString(R.string.syncing_error);
        if (!isCancelled()) {
            this.syncType = params[0];
            return this.syncNewspapers();
        }
        // Reached only when the task was cancelled before syncing started.
        return this.errorMessage;
    }

    /**
     * Invoked on the UI thread after doInBackground method is finished.
     * Do not call this method!
     *
     * @param result Completion result.
     */
    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        // A failure shows the error text, whatever the sync type.
        if (result != null && result.equals(errorMessage)) {
            showMessage(errorMessage);
        } else {
            switch (this.syncType) {
                case "NEWSPAPERS_UPDATE":
                    showMessage(result);
                    break;
                case "APP_START":
                    this.listener.onComplete();
                    break;
                case "COUNTRY_CHANGE":
                    // For a country change the report is replaced by a fixed success message.
                    result = this.activity.getResources().getString(R.string.succ_change_country);
                    showMessage(result);
                    break;
            }
        }
    }
}
