package all.newspapers.core;

import all.newspapers.core.main.BrowserActivity;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, with the news server stand-in running: prints what the screen
 * then holds and writes it to target/start-screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the activity, since its first start syncs from it. The finally block
        // stops it even when the test fails.
        HttpServer server = AppHarness.startServer(AppHarness.SERVER_FILES);
        try {
            // This test never calls AppHarness.context(), so background tasks run on their own
            // threads rather than at once.
            BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
            // The first start syncs the newspapers in the background, then reloads the drawer.
            for (int i = 0; i < 200 && drawer.getExpandableListAdapter().getChildrenCount(1) == 0; i++) {
                // The real sleep lets the sync thread progress, and idle() runs what it posted.
                // This waits at most 200 × 50 ms = 10 s and does not fail if the list stays empty.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two more seconds of looper time for work posted after the list filled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
            for (int group = 0; group < adapter.getGroupCount(); group++) {
                System.out.println(adapter.getGroup(group));
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    System.out.println("  " + adapter.getChild(group, child));
                }
            }
            WebView webView = (WebView) activity.findViewById(R.id.webview);
            System.out.println("Page opened: " + shadowOf(webView).getLastLoadedUrl());

            // The user opens the drawer to see the synced newspapers.
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            Bitmap bitmap = AppHarness.settle(activity);
            // The path is relative to the working directory. FileOutputStream throws if target
            // does not exist there.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }
}
