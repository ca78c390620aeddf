/*
 * Application subclass that, when the app process starts, sets the theme resource stored in the
 * app's preferences.
 */
package all.newspapers.core.main;

import all.newspapers.core.helpers.AppPrefs;

import android.app.Application;

public class AppContext extends Application {

    /**
     * Default constructor.
     */
    public AppContext() {
    }

    /**
     * Set theme globally.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.setTheme(AppPrefs.getAppThemeResId(getApplicationContext()));
    }

}
