package ua.raldaria.isadandroid.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Brings an installed folio to the server's newer version, fetching only the parts that changed.
 * A cancelled or failed update keeps the installed folio.
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioDownloadProgress> {

	private static Dao<FolioUpdate, String> _dao = null;

	protected FolioUpdate () {
		super();
	}

	/**
	 * Made on the first call and returned on every later one.
	 */
	public static Dao<FolioUpdate, String> getDao () throws SQLException {
		if(_dao == null) {
			_dao = _persistenceManager.createDao(FolioUpdate.class);
		}
		return _dao;
	}

	/**
	 * The base class takes its DAO untyped; this hands it the FolioUpdate table.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected Dao getOperationDao () throws SQLException {
		return getDao();
	}
}
