package ua.raldaria.isadandroid.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.operation.BaseSectionDownload;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.model.vo.SectionDescriptor;
import ua.raldaria.isadandroid.model.vo.SectionInstallationDescriptor;
import ua.raldaria.isadandroid.utils.ModificationKey;

/**
 * A named group of parts of a folio that downloads on its own. The folio's keys are valid for its
 * sections; a section's key is valid for its parts.
 */
@DatabaseTable
public class Section extends ContentImpl<Section> {
	/**
	 * Lazily created dao.
	 */
	private static Dao<Section, String> _dao = null;

	@DatabaseField(columnName = "name")
	protected String _name = null;

	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio = null;
	/**
	 * As in FolioPart, a row read from the database holds a folio carrying only its id until the
	 * first _getFolio call.
	 */
	private final AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

	/**
	 * Parts by id, loaded on first use for a section read from the database.
	 */
	private final Map<String, FolioPart<?>> _parts = new HashMap<String, FolioPart<?>>();
	private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);

	Section() {
	}

	Section(SectionDescriptor descriptor, Folio folio) {
		super(NEW_INSTANCE_KEY);
		_folio = folio;
		// A new section holds the real folio and has no stored parts. Both lazy loads are marked
		// done so getFolio does not replace the folio and loadParts does not query.
		_haveLoadedFolio.set(true);
		_haveLoadedParts.set(true);
		// The change list is discarded: a section under construction dispatches no changes.
		applyDescriptor(new ArrayList<PropertyChange<Section>>(), descriptor);
	}

	/**
	 * @return - the Dao for the Section class.
	 */
	public static Dao<Section, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Section.class);
		}
		return _dao;
	}

	@Override
	protected Dao<Section, String> getInstanceDao() throws SQLException {
		return getDao();
	}

	@Override
	protected boolean validateParentKey(ModificationKey key) {
		// A null folio, as after a failed query, rejects every key.
		Folio folio = getFolio();
		return folio != null && folio.validateKey(key);
	}

	/**
	 * A loaded section download gets the section through setSection, as OperationFactory does.
	 */
	@Override
	protected void restoreOperation(Operation<?> operation) {
		if (operation instanceof BaseSectionDownload) {
			((BaseSectionDownload) operation).setSection(this);
		} else {
			// Any other operation gets ContentImpl's handling.
			super.restoreOperation(operation);
		}
	}

	/**
	 * Null descriptor fields leave values unchanged. Returns true if anything changed.
	 */
	public boolean updateWith(ModificationKey key, SectionDescriptor descriptor) {
		// The key is checked before the descriptor, so a bad key fails first even with a null
		// descriptor.
		checkKey(key);
		if (descriptor == null) {
			throw new IllegalArgumentException("Input parameter can not be null");
		}
		List<PropertyChange<Section>> changes = new ArrayList<PropertyChange<Section>>();
		_writeLock.lock();
		try {
			applyDescriptor(changes, descriptor);
		} finally {
			_writeLock.unlock();
		}
		// Changes are dispatched after the write lock is released, so listeners do not run while
		// it is held.
		dispatchChanges(changes);
		return !changes.isEmpty();
	}

	/**
	 * updateWith, then the installation fields.
	 */
	public boolean updateInstallationWith(ModificationKey key, SectionInstallationDescriptor descriptor) {
		// This checks the key and rejects a null descriptor before descriptor.installedVersion is
		// read. Its changes are dispatched on their own, so listeners get two signals.
		boolean changed = updateWith(key, descriptor);
		List<PropertyChange<Section>> changes = new ArrayList<PropertyChange<Section>>();
		_writeLock.lock();
		try {
			_installedVersion = updateValue(changes, "installedVersion", _installedVersion, descriptor.installedVersion);
			_isInstalled = updateValue(changes, "isInstalled", _isInstalled, descriptor.isInstalled);
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		dispatchChanges(changes);
		return changed || !changes.isEmpty();
	}

	private void applyDescriptor(List<PropertyChange<Section>> changes, SectionDescriptor d) {
		_name = updateValue(changes, "name", _name, d.name);
		_currentServerVersion = updateValue(changes, "currentServerVersion", _currentServerVersion, d.serverVersion);
		if (!changes.isEmpty()) {
			_persisted.set(false);
		}
	}

	// ********************//
	// PARTS //
	// ********************//

	private void loadParts() {
		// The lock on the flag makes concurrent first callers wait until the parts are in. The
		// flag is set before the queries, so a failed query is never retried and the map keeps
		// only parts added since.
		synchronized (_haveLoadedParts) {
			if (!_haveLoadedParts.getAndSet(true)) {
				try {
					// Parts live in two tables, articles and other parts, and both are read by
					// this section's id.
					List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>(Article.getDao().queryBuilder().where()
							.eq("section", new SelectArg(getLocalStorageId())).query());
					parts.addAll(OtherFolioPart.getDao().queryBuilder().where()
							.eq("section", new SelectArg(getLocalStorageId())).query());
					// _parts has its own lock, shared with addPart and removePart.
					synchronized (_parts) {
						for (FolioPart<?> part : parts) {
							_parts.put(part.getId(), part);
						}
					}
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Database exception when getting parts, sectionId = %s", getLocalStorageId());
				}
			}
		}
	}

	/**
	 * Parts by id. Read only; parts come and go through addPart and removePart.
	 */
	public Map<String, FolioPart<?>> getPartsMap() {
		loadParts();
		// This is the live map, not a copy, so later adds and removes show through.
		return _parts;
	}

	public void addPart(FolioPart<?> part) {
		loadParts();
		synchronized (_parts) {
			// A part with an id already present replaces the earlier one.
			_parts.put(part.getId(), part);
		}
	}

	public void removePart(FolioPart<?> part) {
		loadParts();
		synchronized (_parts) {
			// The entry is removed only if it is this very instance, so an old object does not
			// evict a newer part with the same id.
			if (_parts.get(part.getId()) == part) {
				_parts.remove(part.getId());
			}
		}
	}

	// ********************//
	// PROPERTIES //
	// ********************//

	public String getName() {
		_readLock.lock();
		try {
			return _name;
		} finally {
			_readLock.unlock();
		}
	}

	public Folio getFolio() {
		synchronized (_haveLoadedFolio) {
			// The first call replaces the id-only folio with the queried row. After an SQL error
			// the id-only folio stays and is never queried again. If no row matches, queryForId
			// gives null.
			if (!_haveLoadedFolio.getAndSet(true)) {
				try {
					_folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}
		_readLock.lock();
		try {
			return _folio;
		} finally {
			_readLock.unlock();
		}
	}
}
