/*
 * Opens and closes the app's SQLite handles and builds higher-level views on top of NewsSiteDao.
 * Callers pair openReadable or openWritable with one of the close helpers, which release the
 * cursor or statement before the database. buildSyncReport applies a text list of insert and
 * delete commands to the stored sites and describes what changed. getCategories assembles the
 * favourites and all-sites catalogues.
 */
package all.newspapers.core.helpers;

import all.newspapers.core.R;
import all.newspapers.core.database.NewsDatabaseHelper;
import all.newspapers.core.model.Catalog;
import all.newspapers.core.model.Country;
import all.newspapers.core.model.NewsSite;
import all.newspapers.core.model.dao.NewsSiteDao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.LinkedList;
import java.util.List;

public class DataHelper {

    public static SQLiteDatabase openReadable(NewsDatabaseHelper dbHelper) {
        return dbHelper.getReadableDatabase();
    }

    public static SQLiteDatabase openWritable(NewsDatabaseHelper dbHelper) {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Shared by both public close helpers. A null or already-closed database is ignored, so
     * calling it twice is harmless.
     */
    private static void closeDatabase(SQLiteDatabase db) {
        // if we have db that have transactions then end active transaction
        if (db != null && db.isOpen()) {
            if (db.inTransaction()) {
                // Ending a transaction the caller never marked successful rolls its changes back
                // before the close.
                db.endTransaction();
            }
            db.close();
        }
    }

    public static void closeCursorAndDatabase(SQLiteDatabase db, Cursor res) {
        if (res != null) {
            res.close();
        }
        closeDatabase(db);
    }

    public static void closeStatementAndDatabase(SQLiteDatabase db, SQLiteStatement stmt) {
        if (stmt != null) {
            stmt.close();
        }
        closeDatabase(db);
    }

    public static String buildSyncReport(String data, Context context) {
        // returning results
        StringBuilder returnString = new StringBuilder();
        // Strips a byte-order mark so the first line's command word compares cleanly. Each line is
        // expected to hold exactly three comma-separated fields, for example
        // "insert,<field>,<field>".
        String[] lines = data.replace("\uFEFF", "").trim().split("\n");

        NewsSiteDao newsSiteDao = new NewsSiteDao(context);
        // The favourites list is read once before the loop. So a second insert of the same site in
        // one batch is not caught by contains and reaches addSite again; contains also depends on
        // NewsSite's equality.
        List<NewsSite> favorites = newsSiteDao.getFavorites();

        String country = context.getString(R.string.app_country);
        for (String line : lines) {
            String[] arr = line.trim().split(",");
            // proper array to process
            if (arr.length == 3) {
                String type = arr[0];
                NewsSite newsSite = new NewsSite(arr[2], country, arr[1]);
                // Only "insert" and "delete" produce report lines, each "<name>-<message>"
                // followed by a newline. Lines with another command, a different field count, an
                // already-present site or a non-positive DAO result are skipped silently.
                if (type.equals("insert")) {
                    // if already added or there are error saving then don't add to result
                    if (favorites.contains(newsSite) || newsSiteDao.addSite(newsSite) <= 0) {
                        continue;
                    } else {
                        returnString.append(newsSite.getName()).append("-").append(context.getString(R.string.added_sync));
                    }
                } else if (type.equals("delete")) {
                    if (newsSiteDao.remove(newsSite) <= 0) {
                        continue;
                    } else {
                        returnString.append(newsSite.getName()).append("-").append(context.getString(R.string.deleted_sync));
                    }
                } else {
                    continue;
                }
                returnString.append("\n");
            }
        }

        // An empty report, including empty input, becomes the single "no changes" message.
        if (returnString.length() == 0) {
            returnString.append(context.getString(R.string.no_changes_sync));
        }

        return returnString.toString();
    }

    public static List<Catalog> getCategories(Context context) {
        // The returned list always has two entries: favourites at index 0 and all sites at index
        // 1.
        List<Catalog> catalogs = new LinkedList<>();
        // favorites category
        NewsSiteDao newsSiteDao = new NewsSiteDao(context);
        Catalog catalog = new Catalog();
        catalog.setCountry(new Country(context.getString(R.string.category_favorites)));
        catalog.setSites(newsSiteDao.getFavorites());
        catalogs.add(catalog);

        // all sites category
        NewsSiteDao newsSiteDao2 = new NewsSiteDao(context);
        Catalog catalog2 = new Catalog();
        catalog2.setCountry(new Country(context.getString(R.string.category_newspapers)));
        catalog2.setSites(newsSiteDao2.getAllSites());
        catalogs.add(catalog2);

        return catalogs;
    }
}
