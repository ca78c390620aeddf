package all.newspapers.core;

import all.newspapers.core.main.BrowserActivity;
import all.newspapers.core.model.NewsSite;
import all.newspapers.core.model.dao.NewsSiteDao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's context and stores, its sites, the news server stand-in, and
 * background tasks run at once so that each test sees their results.
 */
public final class AppHarness {

    /**
     * Read once when the class loads. Without the newsserver.files system property, new File(null)
     * throws, and every test that touches the harness fails.
     */
    public static final File SERVER_FILES = new File(System.getProperty("newsserver.files"));

    private AppHarness() {
    }

    /**
     * The app's context; from here on the app's background tasks run at once.
     */
    public static Context context() {
        // Every paused AsyncTask now runs on the calling thread, so its results exist when the
        // starting call returns. Each helper below goes through context() for this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences userPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    public static SharedPreferences appPrefs() {
        return context().getSharedPreferences("NewspapersPref", Context.MODE_PRIVATE);
    }

    /**
     * Adds country sites, each given as a name and a URL.
     */
    public static void addSites(String... namesAndUrls) {
        NewsSiteDao dao = new NewsSiteDao(context());
        // Arguments come in pairs, name then URL; an odd count throws on the last name. Every site
        // gets the country code us.
        for (int i = 0; i < namesAndUrls.length; i += 2) {
            dao.addSite(new NewsSite(namesAndUrls[i + 1], "us", namesAndUrls[i]));
        }
    }

    public static BrowserActivity startBrowser() {
        // Called first so that background tasks run at once during the activity's setup.
        context();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Advances the paused main looper by 500 ms, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Lets the drawer's slide finish: it moves only when the window is drawn. Gives the last frame.
     */
    public static Bitmap settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 frames of 20 ms give the drawer 600 ms of drawn time.
        for (int frame = 0; frame < 30; frame++) {
            screen.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return bitmap;
    }

    public static HttpServer startServer(File folder) throws IOException {
        return NewsServer.start(folder);
    }
}
