/*
 * Opens one SQLite database per name given, at schema version 2, holding a NEWS_SITES table keyed
 * by URL. On first creation onCreate builds the table, then copies sites from an older file in the
 * same directory: a topic file when the app_country code is "xa", "xs" or "xt", otherwise
 * "newsDb". A copied site is inserted only if the new database's path fits its favorite flag. The
 * country code read in the constructor drives that choice, that match and the code stamped on each
 * copied site.
 */
package all.newspapers.core.database;

import all.newspapers.core.R;
import all.newspapers.core.helpers.DataHelper;
import all.newspapers.core.model.NewsSite;
import all.newspapers.core.model.RecordAction;
import all.newspapers.core.model.dao.NewsSiteDao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsDatabaseHelper extends SQLiteOpenHelper {

    private String countryCode;

    public NewsDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 2);
        countryCode = context.getString(R.string.app_country);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(getClass().getName(), "Creating database...");
        createTable(db);
        Log.i(getClass().getName(), "Database created!");

        // Runs only when the database file is first created, and writes through the db passed in
        // rather than through this helper.
        transfer(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are not checked, so this expects a table without RECORD_ACTION;
        // SQLite throws if the column already exists.
        db.execSQL("ALTER TABLE NEWS_SITES ADD COLUMN RECORD_ACTION VARCHAR (15) DEFAULT '" + RecordAction.INSERTED.toString() + "'");
        db.execSQL("UPDATE NEWS_SITES SET RECORD_ACTION = '" + RecordAction.INSERTED.toString() + "'");

        Log.i(getClass().getName(), "Database updated!");
    }


    private void createTable(SQLiteDatabase db) {
        // Drops any earlier table so creation always starts from an empty one.
        db.execSQL("DROP TABLE IF EXISTS NEWS_SITES");
        // IS_FAVORITE holds the text 'true' or 'false', as NewsSiteDao writes it with
        // Boolean.toString.
        db.execSQL("CREATE TABLE NEWS_SITES (" +
                "URL VARCHAR (150) NOT NULL PRIMARY KEY," +
                "NAME VARCHAR (150) NOT NULL," +
                "COUNTRY_CODE VARCHAR (2)," +
                "IS_FAVORITE VARCHAR (5) DEFAULT 'false'," +
                "CREATE_DATE TIMESTAMP," +
                "RECORD_ACTION VARCHAR (15) DEFAULT '" + RecordAction.INSERTED.toString() + "'" +
                ")");
    }


    // Reads the sites of the older "newsDb" database stored next to the given database path.
    private List<NewsSite> readSites(String db) {
        List<NewsSite> sites = new ArrayList<>();

        try {
            // Swaps the last path segment, e.g. "/x/databases/de" becomes "/x/databases/newsDb"; a
            // path with no slash makes substring throw, which the outer catch turns into an empty
            // result.
            String dbPath = db.substring(0, db.lastIndexOf("/")) + "/newsDb";
            File file = new File(dbPath);

            if (!file.exists()) {
                return sites;
            }

            SQLiteDatabase sqliteDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            if (sqliteDB != null) {

                Cursor cursor = null;
                try {
                    cursor = sqliteDB.rawQuery("SELECT * FROM NEWS_SITES", null);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {
                            // Columns by position: 1 is the name, 2 the URL and 3 the flag, where
                            // only the text "0" marks a favorite; a null flag throws and ends the
                            // read, keeping the sites added so far.
                            NewsSite newsSite = new NewsSite(cursor.getString(1), cursor.getString(2),
                                    cursor.getString(3).equals("0"), countryCode);
                            sites.add(newsSite);
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    // Closes the cursor and the source database even when a row fails.
                    DataHelper.closeCursorAndDatabase(sqliteDB, cursor);
                }
            }

        } catch (Exception e) {
        }

        return sites;
    }


    // Copies the sites of an older database into the newly created one.
    private void transfer(SQLiteDatabase dbNew) {
        Log.i(getClass().getName(), "Database transfer...");

        List<NewsSite> sites = new ArrayList<>();

        if (countryCode.equals("xa") || countryCode.equals("xs") || countryCode.equals("xt")) {
            sites = readLegacySites(dbNew.getPath());
        } else {
            sites = readSites(dbNew.getPath());
        }

        applySites(sites, dbNew);

        Log.i(getClass().getName(), "Database transfered!");
    }

    // Favorites go into the "favorites" database, the others into the country database.
    private void applySites(List<NewsSite> sites, SQLiteDatabase dbNew) {
        for (NewsSite newsSite : sites) {
            // && binds tighter than ||: favorites go only where the path ends in "favorites",
            // others only where it ends in the country code, e.g. ".../de" with code "de"; a site
            // matching neither is dropped.
            if (newsSite.isFavorite() && dbNew.getPath().endsWith("favorites") ||
                    (newsSite.isFavorite() == false && dbNew.getPath().endsWith(countryCode))) {

                // Skips any URL already in the table, so duplicate legacy rows end up as one.
                NewsSiteDao.insert(dbNew, newsSite);
            }
        }
    }

    // Reads the sites of the older topic database (auto, sport or tech) stored next to the given database path.
    private List<NewsSite> readLegacySites(String db) {
        // Stays empty for any other code; transfer calls this only for the three codes below.
        String dbName = "";

        if (countryCode.equals("xa")) dbName = "dbauto";
        else if (countryCode.equals("xs")) dbName = "dbsport";
        else if (countryCode.equals("xt")) dbName = "dbtech";

        List<NewsSite> sites = new ArrayList<>();

        try {
            // E.g. code "xs" with "/x/databases/xs" gives "/x/databases/dbsport".
            String dbPath = db.substring(0, db.lastIndexOf("/")) + "/" + dbName;
            File file = new File(dbPath);

            if (!file.exists()) {
                return sites;
            }

            SQLiteDatabase sqliteDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            if (sqliteDB != null) {

                Cursor cursor = null;
                try {
                    cursor = sqliteDB.rawQuery("SELECT * FROM NEWS_SITES", null);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {
                            // The column layout differs from newsDb: URL is column 0, name column
                            // 1, and the flag is text parsed by Boolean.valueOf, so only "true" in
                            // any letter case counts as favorite.
                            NewsSite newsSite = new NewsSite(cursor.getString(1), cursor.getString(0),
                                    Boolean.valueOf(cursor.getString(2)), countryCode);
                            sites.add(newsSite);
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    DataHelper.closeCursorAndDatabase(sqliteDB, cursor);
                }
            }

        } catch (Exception e) {
        }

        // Any caught failure still returns the sites read before it, possibly none.
        return sites;
    }

}
