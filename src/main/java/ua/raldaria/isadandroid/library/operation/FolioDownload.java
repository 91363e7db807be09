package ua.raldaria.isadandroid.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Downloads a folio that is not installed yet. A cancelled or failed download drops what it has
 * fetched, so the folio is left as it was before.
 */
@DatabaseTable
public class FolioDownload extends BaseFolioDownload<FolioDownloadProgress> {

	private static Dao<FolioDownload, String> _dao = null;

	protected FolioDownload () {
		super();
	}

	public static Dao<FolioDownload, String> getDao () throws SQLException {
		// Created on first use and then shared by every instance.
		if(_dao == null) {
			_dao = _persistenceManager.createDao(FolioDownload.class);
		}
		return _dao;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Dao getOperationDao () throws SQLException {
		return getDao();
	}

	@Override
	protected void cleanUp () {
		// Resets the folio with its key, dropping what was fetched. Nothing happens when no folio
		// was set.
		if(_folio != null) {
			_folio.reset(_key);
		}
	}
}
