/*
 * Checks the site store against database files already on disk and against its own rules. Rows of
 * an older file are carried into the new store, a version 1 schema gains the record action column,
 * and deleted sites stay hidden. A sync report is applied line by line. Each test first writes its
 * file or rows, then opens a fresh NewsSiteDao over the app context.
 */
package all.newspapers.core.database;

import all.newspapers.core.helpers.DataHelper;
import all.newspapers.core.model.NewsSite;
import all.newspapers.core.model.RecordAction;
import all.newspapers.core.model.dao.NewsSiteDao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Locale;

import static all.newspapers.core.AppHarness.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NewsDatabaseHelperTest {

    /**
     * Opens or creates a raw database at the app's database path for the given name. The parent
     * folder is made first because SQLite cannot create a file inside a missing folder.
     */
    private static SQLiteDatabase create(String name) {
        Context context = context();
        context.getDatabasePath(name).getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
    }

    /**
     * Writes the older table layout, with ID, NAME, URL and FAV columns and no country, then
     * closes the file so the DAO can open it. The tests expect the row with FAV '0' to come back
     * as a favorite, and the row with FAV '1' as a plain site with country code us.
     */
    private static void writeOlderFile(SQLiteDatabase old) {
        old.execSQL("CREATE TABLE NEWS_SITES (ID INTEGER, NAME TEXT, URL TEXT, FAV TEXT)");
        old.execSQL("INSERT INTO NEWS_SITES VALUES (1, 'Kept Favorite', 'https://fav.example.com/', '0')");
        old.execSQL("INSERT INTO NEWS_SITES VALUES (2, 'Old Daily', 'https://old.example.com/', '1')");
        old.close();
    }

    @Test
    public void newDatabasesTakeTheSitesOfTheOlderFile() {
        // The file named newsDb must be in place before the DAO opens its store, because that is
        // when the older rows are read in.
        writeOlderFile(create("newsDb"));

        NewsSiteDao dao = new NewsSiteDao(context());
        List<NewsSite> favorites = dao.getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("Kept Favorite", favorites.get(0).getName());
        assertTrue(favorites.get(0).isFavorite());
        List<NewsSite> sites = dao.getAllSites();
        assertEquals(1, sites.size());
        assertEquals("https://old.example.com/", sites.get(0).getUrl());
        assertEquals("us", sites.get(0).getCountryCode());
    }

    @Test
    public void theOlderFileIsFoundWhenTheDatabaseNamesAlsoStandEarlierInThePath() {
        // As on a phone, ".../user/..." holds "/us"; "/favorites" stands earlier too.
        final File dir = new File(context().getFilesDir(), "favorites/user/0/databases");
        dir.mkdirs();
        writeOlderFile(SQLiteDatabase.openOrCreateDatabase(new File(dir, "newsDb"), null));
        // Only getDatabasePath is redirected, so the DAO finds both the older file and its own
        // database inside dir, while everything else comes from the app context.
        Context phone = new ContextWrapper(context()) {
            @Override
            public File getDatabasePath(String name) {
                return new File(dir, name);
            }
        };

        NewsSiteDao dao = new NewsSiteDao(phone);
        assertEquals("Kept Favorite", dao.getFavorites().get(0).getName());
        assertEquals("https://old.example.com/", dao.getAllSites().get(0).getUrl());
    }

    @Test
    public void aVersionOneDatabaseGetsTheRecordActionColumn() {
        // A file named us with the version 1 columns and no record action column. Setting version
        // 1 lets the helper see it as older when the DAO opens it.
        SQLiteDatabase v1 = create("us");
        v1.execSQL("CREATE TABLE NEWS_SITES (URL VARCHAR (150) NOT NULL PRIMARY KEY, NAME VARCHAR (150) NOT NULL,"
                + " COUNTRY_CODE VARCHAR (2), IS_FAVORITE VARCHAR (5) DEFAULT 'false', CREATE_DATE TIMESTAMP)");
        v1.execSQL("INSERT INTO NEWS_SITES (URL, NAME, COUNTRY_CODE) VALUES ('https://old.example.com/', 'Old Daily', 'us')");
        v1.setVersion(1);
        v1.close();

        List<NewsSite> sites = new NewsSiteDao(context()).getAllSites();
        assertEquals(1, sites.size());
        // The row written before the upgrade reads back as INSERTED.
        assertEquals(RecordAction.INSERTED, sites.get(0).getAction());
    }

    @Test
    public void theDaoHidesDeletedSitesDeletesFavoritesForGoodAndNeverDuplicatesAUrl() {
        // addSite and remove return the number of rows changed: 1 for a new URL, 0 for a URL
        // already stored. The two NewsSite constructors take their arguments in different orders:
        // URL, country, name for a site, and name, URL, favorite flag, country for a favorite.
        NewsSiteDao dao = new NewsSiteDao(context());
        NewsSite site = new NewsSite("https://daily.example.com/", "us", "Daily Example");
        assertEquals(1, dao.addSite(site));
        assertEquals(0, dao.addSite(new NewsSite("https://daily.example.com/", "us", "Same URL")));
        assertEquals(1, dao.remove(site));
        assertTrue(dao.getAllSites().isEmpty());
        // The soft-deleted row stays, so the same URL is not added again.
        assertEquals(0, dao.addSite(new NewsSite("https://daily.example.com/", "us", "Daily Example")));

        NewsSite favorite = new NewsSite("Favorite", "https://fav.example.com/", true, "us");
        dao.addFavorite(favorite);
        // A removed favorite is gone for good, unlike a site, so adding it again gives one
        // favorite.
        assertEquals(1, dao.remove(favorite));
        assertTrue(dao.getFavorites().isEmpty());
        dao.addFavorite(favorite);
        assertEquals(1, dao.getFavorites().size());
    }

    @Test
    public void sitesLoadWhenTheDeviceSpeaksTurkish() {
        NewsSiteDao dao = new NewsSiteDao(context());
        dao.addSite(new NewsSite("https://daily.example.com/", "us", "Daily Example"));
        Locale locale = Locale.getDefault();
        // Under Turkish rules, case mapping turns i into a dotted capital İ, so a locale-dependent
        // case change of the stored action would not match INSERTED. The old default is put back
        // in finally so that later tests run under it.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(RecordAction.INSERTED, dao.getAllSites().get(0).getAction());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theSyncReportAppliesInsertsAndDeletesAndSkipsTheRest() {
        Context context = context();
        NewsSiteDao dao = new NewsSiteDao(context);
        dao.addFavorite(new NewsSite("Favorite", "https://fav.example.com/", true, "us"));
        dao.addSite(new NewsSite("https://gone.example.com/", "us", "Gone"));

        // The report opens with a byte order mark. Only two lines change anything: the insert of
        // the new Daily and the delete of an existing site. The insert of a URL already stored as
        // a favorite, the delete of an unknown URL, the line with four fields and the update line
        // add nothing to the report.
        String report = DataHelper.buildSyncReport("\uFEFFinsert,Daily,https://daily.example.com/\n"
                + "insert,Favorite,https://fav.example.com/\n"
                + "delete,Gone,https://gone.example.com/\n"
                + "delete,Never There,https://never.example.com/\n"
                + "insert,Too,Many,Fields\n"
                + "update,Daily,https://daily.example.com/\n", context);
        // Each change gives one line, the name followed by -added or -deleted, ending with a
        // newline.
        assertEquals("Daily-added\nGone-deleted\n", report);
        List<NewsSite> sites = dao.getAllSites();
        assertEquals(1, sites.size());
        assertEquals("Daily", sites.get(0).getName());

        // Daily is now stored, so the same insert changes nothing and the report is the fixed text
        // No changes.
        assertEquals("No changes", DataHelper.buildSyncReport("insert,Daily,https://daily.example.com/\n", context));
    }
}
