/*
 * Gives the section-download operation its own OrmLite table: getDao builds the DAO through the
 * shared persistence manager on first call, and getOperationDao hands that DAO to the base class.
 */
package ua.raldaria.isadandroid.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Downloads a section of a folio that is not installed yet.
 */
@DatabaseTable
public class SectionDownload extends BaseSectionDownload {

	private static Dao<SectionDownload, String> _dao = null;

	protected SectionDownload () {
		super();
	}

	public static Dao<SectionDownload, String> getDao () throws SQLException {
		if(_dao == null) {
			_dao = _persistenceManager.createDao(SectionDownload.class);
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
