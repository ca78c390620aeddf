/*
 * Background task that fetches a remote configuration file and passes its text to
 * AppPrefs.importSettings. doInBackground calls downloadConfig once unless the task is cancelled.
 * The address comes Base64-encoded from a string resource. Any failure is only logged, so the
 * stored settings stay as they were.
 */
package all.newspapers.core.main;

import all.newspapers.core.R;
import all.newspapers.core.helpers.AppPrefs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class downloads application configs.
 */
public class ConfigDownloadTask extends AsyncTask<String, Void, String> {

    /**
     * Android context.
     */
    private Context context;

    /**
     * Default constructor.
     *
     * @param c Android context.
     */
    public ConfigDownloadTask(Context c) {
        this.context = c;
    }

    /**
     * Download app configuration.
     */
    private void downloadConfig() {
        HttpURLConnection urlConnection = null;
        try {
            // Decodes the string resource into the config address; a malformed value throws and is
            // handled by the catch below.
            String confFileUrl = new String(Base64.decode(this.context.getString(R.string.APP_CONFIG_FILE_URL), Base64.DEFAULT));
            URL url = new URL(confFileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only a 200 response is read; any other status leaves settings untouched.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Read input stream to string.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String config = AppPrefs.readStream(in);
                AppPrefs.importSettings(config, this.context);
            }
        } catch (Exception e) {
            Log.e("ERROR", "Error while downloading app conf file: " + e.getLocalizedMessage());
        } finally {
            // Runs on every path, exceptions included, so the connection is always released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Invoked from background. Do not call this method!
     */
    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {
            this.downloadConfig();
        }
        // The result is not used; null comes back whether or not the download ran.
        return null;
    }

}
