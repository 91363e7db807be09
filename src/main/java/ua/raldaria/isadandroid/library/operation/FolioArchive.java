package ua.raldaria.isadandroid.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.exceptions.OperationException;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.persistence.Persistable;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * FolioArchive archives the specified Folio.  It resets the folio and, in the content viewer without an authenticated
 * user, also removes it from the library.  It informs the DownloadManager of the archive.
 */
@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable {
	/**
	 * Stored as a foreign key, so a row loaded from the database holds a Folio with only its id
	 * filled in until _getFolio loads it.
	 */
	@DatabaseField(columnName = "folioId", foreign = true)
	private Folio _folio;

	@SuppressWarnings("unused")
	@Inject
	AuthenticationProvider _authenticationProvider;
	@SuppressWarnings("unused")
	@Inject
	SettingsService _settingsService;
	@SuppressWarnings("unused")
	@Inject
	DownloadManager _downloadManager;
	@SuppressWarnings("unused")
	@Inject
	BackgroundExecutor _executor;
	@SuppressWarnings("unused")
	@Inject
	LibraryModel _libraryModel;
	@SuppressWarnings("unused")
	@Inject
	MediaPlaybackManager _mediaPlaybackManager;
	@SuppressWarnings("unused")
	@Inject
	FileUtils _fileUtils;

	/**
	 * False after a database load means _folio holds only its id; setFolio and _getFolio set it to
	 * true.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	private final Object _persistenceLock = new Object();
	/**
	 * Once true, persist does nothing, so a finished archive cannot be written back by a late
	 * persist call.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	/**
	 * Lazily created dao.
	 */
	private static Dao<FolioArchive, String> _dao = null;

	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Constructor only for Dagger.
	 */
	protected FolioArchive () {
		super(true);
	}

	/**
	 * @return - the Dao for the FolioArchive class.
	 */
	public static Dao<FolioArchive, String> getDao () throws SQLException {
		// Lazy creation without locking; two threads may each create a dao, the last one kept.
		if(_dao == null) {
			_dao = _persistenceManager.createDao(FolioArchive.class);
		}
		return _dao;
	}

	/**
	 * Resume archiving if the operation was left paused.
	 */
	@Override
	public void postConstruct () {
		super.postConstruct();
		// An operation restored in the paused state resumes as soon as it is constructed.
		if(getState().equals(OperationState.PAUSED)) {
			resume();
		}
	}

	/**
	 * Set the folio that this FolioArchive operation needs to archive.
	 */
	public void setFolio (Folio folio) {
		_folio = folio;
		_haveLoadedFolio.set(true);
		// Marks the folio as loaded so _getFolio will not replace it with a database copy.
		setOwner(folio);
	}

	/**
	 * Persist this archive operation, unless it has been un-persisted.
	 */
	@Override
	public void persist () throws SQLException {
		if(!_unpersisted.get()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", getId(), _getFolio());
			synchronized (_persistenceLock) {
				getDao().createOrUpdate(this);
			}
		}
	}

	/**
	 * Un-persist this archive operation, only once.
	 */
	@Override
	public void unpersist () throws SQLException {
		// getAndSet lets only the first caller delete the row; later calls do nothing.
		if(!_unpersisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				getDao().delete(this);
			}
		}
	}

	/**
	 * @return - The Folio object that this class archives, loaded from the database the first time if needed.
	 */
	protected Folio _getFolio () {
		synchronized (_haveLoadedFolio) {
			// The flag is set before the query, so a failed query is not retried and the id-only
			// folio is returned.
			if(!_haveLoadedFolio.getAndSet(true)) {
				try {
					final Folio folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
					setFolio(folio);
				}catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}
		return _folio;
	}

	/**
	 * Performs the actual work for the archive operation.  Informs the DownloadManager and the MediaPlaybackManager of
	 * the archive and resets the folio.  In the content viewer without an authenticated user, the folio is also removed
	 * from the library and un-persisted.
	 */
	@Override
	protected void doWork () throws Throwable {
		// The operation is stored before any side effect, so it can be found again if the process
		// stops mid-work.
		persist();

		_downloadManager.informOfArchive(_folio);
		_mediaPlaybackManager.informOfArchive(_folio);

		// Reset runs for every archive; removal from the library below happens only in the content
		// viewer without an authenticated user.
		_folio.reset(_key);

		if(_settingsService.isAdobeContentViewer() && !_authenticationProvider.isAuthenticated()) {
			final List<Folio> folios = new ArrayList<Folio>();
			folios.add(_folio);
			_libraryModel.removeFolios(_key, folios);
			// The folio is removed from the model before its own row is deleted, then the model
			// saves its new list.
			_folio.unpersist();
			_libraryModel.persist();
		}
	}

	/**
	 * Un-persist this class instance unless the archive failed and will retry.
	 * If un-persisting fails, log it and move on.
	 * @param forceRemoval - whether the removal is forced.
	 * @throws OperationException
	 */
	@Override
	protected void triggerCompletion (boolean forceRemoval) throws OperationException {
		super.triggerCompletion(forceRemoval);
		// The row is kept only for a non-terminal failure, so a retry can still find it; success
		// or a terminal failure removes it.
		if(forceRemoval || getState() != OperationState.FAILED || isFailureTerminal()) {
			try {
				unpersist();
			}catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}
}
