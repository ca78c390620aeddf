package all.newspapers.core.main;

import all.newspapers.core.R;
import all.newspapers.core.helpers.AppPrefs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * This class represents settings activity.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Default constructor.
     */
    public SettingsActivity() {
    }

    /**
     * Executed when activity is being created.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(AppPrefs.getAppThemeResId(getApplicationContext()));
        // Replacing android.R.id.content puts the preference fragment in place of any content
        // view, so no layout file is needed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment())
                .commit();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        // The subtitle is set from a string resource id, so the bar resolves the text itself.
        this.getSupportActionBar().setSubtitle(R.string.settings);
    }

    /**
     * Executed when navigation back button is pressed.
     *
     * @param item Menu item, home button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, so items other than home are consumed without any
        // action.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
