/*
 * Gives the section-update operation its own OrmLite table: getDao builds the DAO through the
 * shared persistence manager on first call, and getOperationDao hands that DAO to the base class.
 */
package ua.raldaria.isadandroid.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Brings an installed section of a folio to the server's version.
 */
@DatabaseTable
public class SectionUpdate extends BaseSectionDownload {

	private static Dao<SectionUpdate, String> _dao = null;

	protected SectionUpdate () {
		super();
	}

	public static Dao<SectionUpdate, String> getDao () throws SQLException {
		if(_dao == null) {
			_dao = _persistenceManager.createDao(SectionUpdate.class);
		}
		return _dao;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Dao getOperationDao () throws SQLException {
		// Returns the one static DAO, so every instance reads and writes the same table.
		return getDao();
	}
}
