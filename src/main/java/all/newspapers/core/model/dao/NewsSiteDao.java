/*
 * Stores news sites in two SQLite databases reached through NewsDatabaseHelper: one named by the
 * app_country string resource and one named "favorites". Each public method builds a helper for
 * the database it needs; each private method opens it, runs one statement or query and closes it
 * through DataHelper. Rows are matched by URL, saving moves a site between the two databases by
 * its favorite flag, and removing a non-favorite only marks its row DELETED, which the listing
 * query filters out.
 */
package all.newspapers.core.model.dao;

import all.newspapers.core.R;
import all.newspapers.core.database.NewsDatabaseHelper;
import all.newspapers.core.helpers.DataHelper;
import all.newspapers.core.model.NewsSite;
import all.newspapers.core.model.RecordAction;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Locale;

public class NewsSiteDao {
    /**
     * Hides soft-deleted rows; NOCASE sorting puts "apple" before "Banana", which plain binary
     * order would reverse.
     */
    private static final String ALL_SITES_QUERY = "SELECT * FROM NEWS_SITES WHERE RECORD_ACTION != '" + RecordAction.DELETED.toString() + "' ORDER BY NAME COLLATE NOCASE ASC";

    private Context context;

    public NewsSiteDao(Context context) {
        this.context = context;
    }

    /**
     * Matches by URL and writes the same URL back, so only name and action change; returns the
     * rows changed, 0 when the URL is absent. A null name makes bindString throw.
     */
    private int updateInDb(NewsDatabaseHelper dbHelper, NewsSite newsSite) {
        int result = 0;

        SQLiteDatabase db = DataHelper.openWritable(dbHelper);
        SQLiteStatement sst = db.compileStatement("UPDATE NEWS_SITES SET NAME=?,URL=?,RECORD_ACTION=? WHERE URL=?");
        sst.bindString(1, newsSite.getName());
        sst.bindString(2, newsSite.getUrl());
        sst.bindString(3, newsSite.getAction().toString());
        sst.bindString(4, newsSite.getUrl());

        result = sst.executeUpdateDelete();
        DataHelper.closeStatementAndDatabase(db, sst);

        return result;
    }

    /**
     * Returns how many rows went, 0 when the URL is absent.
     */
    private int deleteFromDb(NewsDatabaseHelper dbHelper, NewsSite newsSite) {
        int result = 0;

        SQLiteDatabase db = DataHelper.openWritable(dbHelper);
        SQLiteStatement sst = db.compileStatement("DELETE FROM NEWS_SITES WHERE URL=?");
        sst.bindString(1, newsSite.getUrl());

        result = sst.executeUpdateDelete();
        DataHelper.closeStatementAndDatabase(db, sst);

        return result;
    }

    private int insertInDb(NewsDatabaseHelper dbHelper, NewsSite newsSite) {
        int result = 0;

        SQLiteDatabase db = DataHelper.openWritable(dbHelper);
        result = insertRow(db, newsSite);
        DataHelper.closeStatementAndDatabase(db, null);

        return result;
    }

    // Inserts the site only if no row with the same URL exists yet.
    private static int insertRow(SQLiteDatabase db, NewsSite newsSite) {
        int result;

        // INSERT ... SELECT with NOT EXISTS inserts nothing for a known URL, so the result is 1
        // for a new site and 0 for a duplicate instead of a primary-key error; SQLite fills
        // CREATE_DATE with local time.
        SQLiteStatement sst = db.compileStatement(
                "INSERT INTO NEWS_SITES (NAME,URL,COUNTRY_CODE,IS_FAVORITE,RECORD_ACTION,CREATE_DATE) " +
                        "SELECT ?,?,?,?,?,datetime('now','localtime') " +
                        "WHERE NOT EXISTS(SELECT 1 FROM NEWS_SITES WHERE URL = ?)");
        sst.bindString(1, newsSite.getName());
        sst.bindString(2, newsSite.getUrl());
        sst.bindString(3, newsSite.getCountryCode());
        sst.bindString(4, Boolean.toString(newsSite.isFavorite()));
        sst.bindString(5, newsSite.getAction().toString());
        // The URL is bound a second time for the NOT EXISTS check.
        sst.bindString(6, newsSite.getUrl());

        result = sst.executeUpdateDelete();
        sst.close();

        return result;
    }

    /**
     * Works on a database that is already open and leaves it open, as NewsDatabaseHelper's
     * transfer needs while creating one; the inserted count is dropped.
     */
    public static void insert(SQLiteDatabase db, NewsSite newsSite) {
        insertRow(db, newsSite);
    }

    private ArrayList<NewsSite> querySites(NewsDatabaseHelper dbHelper, String sql) {
        ArrayList<NewsSite> newsSites = new ArrayList<>();

        SQLiteDatabase db = DataHelper.openReadable(dbHelper);
        Cursor cursor = db.rawQuery(sql, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    NewsSite newsSite = new NewsSite();
                    // Reads by position in CREATE TABLE order: URL, NAME, COUNTRY_CODE,
                    // IS_FAVORITE.
                    newsSite.setUrl(cursor.getString(0));
                    newsSite.setName(cursor.getString(1));
                    newsSite.setCountryCode(cursor.getString(2));
                    newsSite.setFavorite(Boolean.valueOf(cursor.getString(3)));
                    // Column 5 is RECORD_ACTION, after CREATE_DATE in column 4; a value outside the
                    // enum throws. The root locale keeps the "i" plain whatever the device's language.
                    newsSite.setAction(RecordAction.valueOf(cursor.getString(5).toUpperCase(Locale.ROOT)));

                    newsSites.add(newsSite);
                }
                while (cursor.moveToNext());

            }
        } finally {
            DataHelper.closeCursorAndDatabase(db, cursor);
        }

        return newsSites;
    }

    public ArrayList<NewsSite> getFavorites() {
        NewsDatabaseHelper dbHelper = new NewsDatabaseHelper(context, "favorites");
        return querySites(dbHelper, ALL_SITES_QUERY);
    }

    public void save(NewsSite newsSite) {
        NewsDatabaseHelper db;

        // A favorite is added to favorites, skipped if its URL is there, then deleted from the
        // country database.
        if (newsSite.isFavorite() == true) {
            db = new NewsDatabaseHelper(context, "favorites");
            insertInDb(db, newsSite);

            db = new NewsDatabaseHelper(context, context.getString(R.string.app_country));
            deleteFromDb(db, newsSite);
        } else {
            String countryCode = context.getString(R.string.app_country);

            // Only a site of the app's own country returns to the country database, deleted and
            // reinserted so the row carries the current name and action with a new CREATE_DATE;
            // e.g. unfavoriting a "de" site in a "de" app restores it, while a "fr" site is just
            // dropped from favorites.
            if (countryCode.equals(newsSite.getCountryCode())) {
                db = new NewsDatabaseHelper(context, countryCode);
                deleteFromDb(db, newsSite);
                insertInDb(db, newsSite);
            }

            db = new NewsDatabaseHelper(context, "favorites");
            deleteFromDb(db, newsSite);
        }
    }


    public ArrayList<NewsSite> getAllSites() {
        NewsDatabaseHelper dbHelper = new NewsDatabaseHelper(context, context.getString(R.string.app_country));
        return querySites(dbHelper, ALL_SITES_QUERY);
    }


    public void addFavorite(NewsSite newsSite) {
        // Sets the flag on the caller's object so the row stores 'true'; unlike save, the country
        // row is left in place.
        newsSite.setFavorite(true);
        NewsDatabaseHelper dbHelper = new NewsDatabaseHelper(context, "favorites");
        insertInDb(dbHelper, newsSite);
    }

    public int addSite(NewsSite newsSite) {
        NewsDatabaseHelper dbHelper = new NewsDatabaseHelper(context, context.getString(R.string.app_country));
        // Returns 1 when added and 0 when the URL exists, including a soft-deleted row, which
        // stays hidden.
        return insertInDb(dbHelper, newsSite);
    }

    // Favorites are deleted; country sites are only marked as deleted.
    public int remove(NewsSite newsSite) {
        if (newsSite.isFavorite() == false) {
            NewsDatabaseHelper dbHelper = new NewsDatabaseHelper(context, context.getString(R.string.app_country));
            // Changes the caller's object as well, so its action stays DELETED after the call.
            newsSite.setAction(RecordAction.DELETED);
            return updateInDb(dbHelper, newsSite);
        }

        NewsDatabaseHelper dbHelper = new NewsDatabaseHelper(context, "favorites");
        return deleteFromDb(dbHelper, newsSite);
    }


    public int update(NewsSite newsSite) {
        // Also changes the caller's object, so a later insert of it stores "updated".
        newsSite.setAction(RecordAction.UPDATED);

        NewsDatabaseHelper dbHelper = null;

        if (newsSite.isFavorite()) {
            dbHelper = new NewsDatabaseHelper(context, "favorites");
        } else {
            // Uses the site's own country code as the database name, not app_country, so a site of
            // another country updates a database of that name.
            dbHelper = new NewsDatabaseHelper(context, newsSite.getCountryCode());
        }

        return updateInDb(dbHelper, newsSite);
    }
}
