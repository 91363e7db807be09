/*
 * Opens the app's SQLite database through OrmLite, with table settings read from a raw resource.
 * It is a singleton, guarded by a static counter so that only one instance can be built. The
 * constructor registers custom persisters for the folio part and operation types. onUpgrade hands
 * schema changes to the injected UpgradeHelper, while onCreate does nothing because tables are
 * created on demand when DAOs are built.
 */
package ua.raldaria.isadandroid.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.persistence.datatypes.FolioPartType;
import ua.raldaria.isadandroid.persistence.datatypes.OperationType;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "ua.raldaria.isadandroid.db";
    /**
     * A device holding an older version number triggers onUpgrade with that old version and this
     * new one.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * The counter is process-wide and never decremented on success, so at most one instance can
     * ever be built.
     */
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject UpgradeHelper _upgradeHelper;

    /**
     * The table configuration is read from a raw resource file.
     */
    @Inject
    public ApplicationOpenHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        // With a count of 0, the first construction goes to 1 and passes. A second goes to 2,
        // drops back to 1 and throws, so the count stays at 1.
        if(_instanceCount.incrementAndGet() != 1) {
            _instanceCount.decrementAndGet();
            throw new IllegalStateException("Only one instance of ApplicationOpenHelper should" +
                    " exist. Use Dagger Injection!");
        }
        //  Register folio persisters
        DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());
        DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // _upgradeHelper is set after construction, so this relies on the database being opened
        // only after injection has finished.
        _upgradeHelper.upgradeDatabase(sqLiteDatabase, oldVersion, newVersion);
    }
}
