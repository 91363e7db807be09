/*
 * Builds OrmLite DAOs for model classes, creating each class's table if it is missing. It points
 * every DAO at the one shared ModelObjectCache. Because tables are made here, the open helper's
 * empty onCreate is enough.
 */
package ua.raldaria.isadandroid.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceManager {

    @Inject ModelObjectCache _modelObjectCache;
    @Inject ApplicationOpenHelper _helper;

    @Inject
    public PersistenceManager() {
    }

    public <T, ID> Dao<T, ID> createDao(Class<T> dataClass,
                                        Class<ID> idClass) throws SQLException {
        final Dao<T, ID> dao;
        final ConnectionSource connectionSource = _helper.getConnectionSource();

        // Runs on every call. It is cheap once the table exists and is the only place tables are
        // created.
        TableUtils.createTableIfNotExists(connectionSource, dataClass);

        dao = DaoManager.createDao(connectionSource, dataClass);
        // With a shared cache, the same ID maps to one instance across all DAOs, and PostConstruct
        // hooks run when an object is first cached.
        dao.setObjectCache(_modelObjectCache);

        return dao;
    }

    /**
     * A shortcut for entities whose IDs are strings.
     */
    public <T> Dao<T, String> createDao(Class<T> dataClass) throws SQLException {
        return createDao(dataClass, String.class);
    }

}
