package ua.raldaria.isadandroid.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.SharedPreferencesFactory;

/**
 * Brings what an earlier version of the application left behind up to this one.
 */
@Singleton
public class UpgradeHelper {
    private static final String PREFERENCES_NAME = "upgrade";
    private static final String VIEWER_VERSION_KEY = "viewerVersion";

    private final SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public UpgradeHelper(SharedPreferencesFactory sharedPreferencesFactory) {
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    /**
     * Runs at every start: records this viewer's version when the last run was another version (or
     * none), so the next upgrade knows where it starts from.
     */
    public void upgradeViewer() {
        SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // This is null on a first run or after the preferences were cleared. equals(null) is
        // false, so that counts as an upgrade and is logged as "from null".
        String previousVersion = preferences.getString(VIEWER_VERSION_KEY, null);
        String currentVersion = MainApplication.VIEWER_VERSION.toString();
        if (!currentVersion.equals(previousVersion)) {
            DpsLog.i(DpsLogCategory.DATABASE, "Upgrading viewer from %s to %s", previousVersion, currentVersion);
            // apply writes to disk asynchronously; the new value is visible to readers at once.
            preferences.edit().putString(VIEWER_VERSION_KEY, currentVersion).apply();
        }
    }

    /**
     * Called by ApplicationOpenHelper.onUpgrade. Tables are made on demand from the entity classes
     * (PersistenceManager.createDao), so the tables of the older schema are dropped and made again
     * in the current form when next used; the library refills from the server.
     */
    public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
        DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);
        List<String> tables = new ArrayList<String>();
        // SQLite's internal tables and android_metadata, which Android keeps, are left alone.
        Cursor cursor = database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'",
                null);
        try {
            // Names are collected and the cursor is closed before any drop, so sqlite_master does
            // not change while it is read.
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // The old and new versions are only logged: every upgrade drops all tables whatever the
        // versions.
        for (String table : tables) {
            // The name is quoted with inner quotes doubled, so any table name is a valid
            // identifier. Example: a"b becomes "a""b".
            database.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
        }
    }
}
