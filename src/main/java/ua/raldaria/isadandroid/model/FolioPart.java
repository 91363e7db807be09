/*
 * Base class for the content items that belong to a folio and, optionally, to a section. It holds
 * their download metadata as ORMLite columns, keeps the parent links consistent in both
 * directions, and decides whether an update is available. The folio and section links are reloaded
 * from the database on first access, and AtomicBoolean flags make sure this happens at most once.
 * Reads take the inherited read lock and writes take the write lock, and every change sets
 * _persisted to false. Descriptors are applied through updateWith, and once the part is installed
 * its values are saved so that canUpdate can compare later server data against them.
 */
package ua.raldaria.isadandroid.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.model.vo.ArticleInstallationDescriptor;
import ua.raldaria.isadandroid.model.vo.DownloadPriority;
import ua.raldaria.isadandroid.utils.ModificationKey;

public abstract class FolioPart<T> extends ContentImpl<T> implements Comparable<FolioPart<?>> {
	
	@DatabaseField(columnName = "md5")
	protected String _md5 = null;

	@DatabaseField(columnName = "downloadPriority")
	protected DownloadPriority _downloadPriority = DownloadPriority.LOW;
	@DatabaseField(columnName = "id")
	protected String _id = null;
	/**
	 * This field is not a database column, so it is not stored with the row. It stays null until a
	 * descriptor sets it.
	 */
	protected String _serverId = null;
	
	@DatabaseField(columnName = "downloadSize")
	protected long _downloadSize = -1;
	@DatabaseField(columnName = "uncompressedSize")
	protected long _uncompressedSize = -1;

	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio = null;
	/**
	 * ORMLite fills a foreign field with an object that carries only its id. While this flag is
	 * false, the first _getFolio call re-queries the full row.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	@DatabaseField(columnName = "section", foreign = true)
	protected Section _section = null;
	private AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);
	/**
	 * These are the md5 and sizes saved when the part was installed, and canUpdate compares the
	 * current values against them.
	 */
	protected long existingDownloadSize = -1;
	protected long existingUncompressedSize = -1;
	protected String existingMd5 = null;
	
	/**
	 * Looks in the Article table first and then in the OtherFolioPart table. It returns null when
	 * neither table holds the id.
	 */
	public static FolioPart<?> queryForId(String id) throws SQLException {
		FolioPart<?> result = Article.getDao().queryForId(id);
		if (result == null) {
			result = OtherFolioPart.getDao().queryForId(id);
		}
		return result;
	}
	
	/**
	 * Leaves both load flags false, so the first access to the folio or section reloads it from
	 * the database.
	 */
	FolioPart() {
	}
	
	/**
	 * A new instance has no stored parent rows, so both flags are set to true and no reload
	 * happens.
	 */
	public FolioPart(ContentImpl.NewInstanceKey k) {
		 super(k);
		 this._haveLoadedFolio.set(true);
		 this._haveLoadedSection.set(true);
	}

	/**
	 * A null section does nothing. When doAddPart is true, the old section is kept so that
	 * updateSectionParts can take the part out of it and add the part to the new one.
	 */
	public void associateSection(Section section, boolean doAddPart) {
		if (section != null) {
			Section removeSection = null;
			boolean isSameSection = true;

			if (_section == null) {
				isSameSection = false;
			} else if (_getSection() != section) {
				isSameSection = false;
				if ((_getSection() != null) && doAddPart) {
					removeSection = _getSection();
				}
			}

			if (!isSameSection)
				try {
					_writeLock.lock();
					_section = section;
					_persisted.set(false);
				} finally {
					_writeLock.unlock();
				}
			// This runs even when the section is unchanged, so the part is put into the section's
			// map if it is missing.
			if (doAddPart) {
				updateSectionParts(removeSection);
			}
		}
	}

	/**
	 * A null folio does nothing. Unlike associateSection, the part is always removed from a
	 * different previous folio. The part is then added to the new folio's map only if it is not
	 * already there, which prevents duplicates.
	 */
	public void associateFolio(Folio folio) {
		if (folio != null) {
			boolean isSameFolio = true;

			if (this._folio == null) {
				isSameFolio = false;
			} else if (_getFolio() != folio) {
				isSameFolio = false;

				if (_getFolio() != null) {
					_getFolio().removePart(this);
				}

			}

			if (!isSameFolio)
				try {
					_writeLock.lock();
					_folio = folio;
					_persisted.set(false);
				} finally {
					_writeLock.unlock();
				}
			if (!_getFolio().getPartsMap().containsValue(this))
				_getFolio().addPart(this);
		}
	}

	/**
	 * Returns true when a state change is allowed and any of these differ from the installed
	 * values: the version, a non-null md5, the download size or the uncompressed size. For
	 * example, a part installed at 100 bytes gets a descriptor with downloadSize 120, and the
	 * method returns true. A null _md5 never triggers an update.
	 */
	public boolean canUpdate() {
		if (isNewStateChangingOperationAllowed()) {
			_readLock.lock();
			try {
				if (_installedVersion != _currentServerVersion) {
					return true;
				}
				if ((_md5 != null) && (!_md5.equals(existingMd5))) {
					return true;
				}
				if (_downloadSize != existingDownloadSize) {
					return true;
				}
				if (_uncompressedSize != existingUncompressedSize) {
					return true;
				}
				return false;
			} finally {
				_readLock.unlock();
			}
		}
		return false;
	}

	/**
	 * The part leaves its section first and then its folio. Each link is cleared under the write
	 * lock and marks the part unpersisted. If both links are null, nothing happens.
	 */
	public void orphan() {
		if (_getSection() != null) {
			_getSection().removePart(this);
			try {
				_writeLock.lock();
				_section = null;
				_persisted.set(false);
			} finally {
				_writeLock.unlock();
			}
		}
		if (_getFolio() != null) {
			_getFolio().removePart(this);
			try {
				_writeLock.lock();
				_folio = null;
				_persisted.set(false);
			} finally {
				_writeLock.unlock();
			}
		}
	}

	/**
	 * The key and the descriptor are checked before any lock is taken. The method returns true if
	 * the shared descriptor fields changed through updateWith or if any installation field
	 * changed.
	 */
	public boolean updateInstallationWith(ModificationKey key, ArticleInstallationDescriptor descriptor) {
		boolean returnVal = true;

		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		if (descriptor == null) {
			throw new IllegalArgumentException("Input parameter can not be null");
		}
		try {
			_writeLock.lock();

			boolean performUpdate = updateWith(key, descriptor);

			// A null descriptor field leaves the matching installation value as it is.
			if ((descriptor.installedVersion != null) && (this._installedVersion != descriptor.installedVersion)) {
				performUpdate = true;
				this._installedVersion = descriptor.installedVersion;
				_persisted.set(false);
			}
			if ((descriptor.localStorageId != null) && (this._localStorageId != descriptor.localStorageId)) {
				performUpdate = true;
				this._localStorageId = descriptor.localStorageId;
				_persisted.set(false);
			}
			if ((descriptor.isInstalled != null) && (this._isInstalled != descriptor.isInstalled)) {
				performUpdate = true;
				this._isInstalled = descriptor.isInstalled;
				_persisted.set(false);
			}

			returnVal = performUpdate;
		} finally {
			_writeLock.unlock();
		}
		return returnVal;
	}

	public String getId() {
		try {
			_readLock.lock();
			return this._id;
		} finally {
			_readLock.unlock();
		}
	}

	public String getServerId() {
		try {
			_readLock.lock();
			return _serverId;
		} finally {
			_readLock.unlock();
		}
	}

	public long getDownloadSize() {
		try {
			_readLock.lock();
			return _downloadSize;
		} finally {
			_readLock.unlock();
		}
	}

	public String getMd5() {
		try {
			_readLock.lock();
			return _md5;
		} finally {
			_readLock.unlock();
		}
	}

	public Folio getFolio() {
		return _getFolio();
	}

	/**
	 * The method synchronizes on the flag, so only one thread reloads the folio. The flag is set
	 * before the query runs, so a failed query is logged and not retried, and the id-only object
	 * is returned.
	 */
	protected Folio _getFolio() {
		synchronized (_haveLoadedFolio) {
			if (!_haveLoadedFolio.getAndSet(true)) {
				try {
					_folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}
		try {
			_readLock.lock();
			return _folio;
		} finally {
			_readLock.unlock();
		}
	}

	public Section getSection() {
		return _getSection();
	}

	/**
	 * This works like _getFolio, except that a null section is never reloaded.
	 */
	protected Section _getSection() {
		synchronized (_haveLoadedSection) {
			if (!_haveLoadedSection.getAndSet(true) && _section != null) {
				try {
					_section = Section.getDao().queryForId(_section.getLocalStorageId());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Database exception when getting section, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}
		try {
			_readLock.lock();
			return _section;
		} finally {
			_readLock.unlock();
		}
	}

	public DownloadPriority getDownloadPriority() {
		try {
			_readLock.lock();
			return _downloadPriority;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Existing temp and root files are collected under the write lock. The row is then removed,
	 * and a database failure is only logged, so the files are still deleted. The files are deleted
	 * after the lock is released.
	 */
	public void delete() throws SQLException {
		List<File> filesToDelete = new ArrayList<File>(2);
		try {
			_writeLock.lock();
			if ((_tempFile != null) && (_tempFile.exists())) {
				filesToDelete.add(_tempFile);

			}

			if ((_root != null) && (_root.exists())) {
				filesToDelete.add(_root);
			}
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the database", this);
			}

		} finally {
			_writeLock.unlock();
		}

		for (File f : filesToDelete)
			_fileUtils.recursiveDelete(f, null);
	}

	/**
	 * The other part's priority is compared with this one's, so sorting puts the priority constant
	 * declared later in DownloadPriority first. If this priority is null and the other's is not,
	 * the result is -1. If the other part or its priority is null, the result is 1, or 0 when this
	 * priority is also null.
	 */
	public int compareTo(FolioPart<?> other) {
		if ((other != null) && (other.getDownloadPriority() != null)) {
			return _downloadPriority == null ? -1 : other.getDownloadPriority().compareTo(_downloadPriority);
		}
		return _downloadPriority == null ? 0 : 1;
	}

	/**
	 * The call to _getSection may reload the section from the database while the read lock is
	 * held.
	 */
	public boolean validateKey(ModificationKey key) {
		try {
			_readLock.lock();
			// A key that is valid for the owning section, if any, also allows changes to this part.
			return (super.validateKey(key)) || (_getSection() != null && _getSection().validateKey(key));
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The part is taken out of removeSection only if that section is no longer the current one. It
	 * is then added to the current section's map if it is missing.
	 */
	protected void updateSectionParts(Section removeSection) {
		if ((removeSection != null) && (removeSection != _getSection())) {
			removeSection.removePart(this);
		}
		if ((_getSection() != null) && (!_getSection().getPartsMap().containsValue(this)))
			_getSection().addPart(this);
	}

	/**
	 * FolioFactory calls this after injection. For an installed part, the stored values become the
	 * baseline that canUpdate compares against.
	 */
	@Override
	public void postConstruct() {
		super.postConstruct();
		if (_isInstalled) {
			rememberInstalledValues();
		}
	}

	/**
	 * The key must be valid for the owning folio. Without a folio, the result is false.
	 */
	@Override
	protected boolean validateParentKey(ModificationKey key) {
		Folio folio = _getFolio();
		return folio != null && folio.validateKey(key);
	}

	/**
	 * Null descriptor fields leave values unchanged. Returns true if anything changed.
	 */
	public boolean updateWith(ModificationKey key, ArticleDescriptor descriptor) {
		// Property changes are collected under the write lock and dispatched only after the lock
		// is released. The method returns true when the list is not empty.
		checkKey(key);
		if (descriptor == null) {
			throw new IllegalArgumentException("Input parameter can not be null");
		}
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		_writeLock.lock();
		try {
			applyDescriptor(changes, descriptor);
		} finally {
			_writeLock.unlock();
		}
		dispatchChanges(changes);
		return !changes.isEmpty();
	}

	/**
	 * Applies the fields every part has, then the subclass's own (applyOwnFields).
	 */
	protected void applyDescriptor(List<PropertyChange<T>> changes, ArticleDescriptor d) {
		// Each updateValue call records a change only when the descriptor brings a new, non-null
		// value.
		_id = updateValue(changes, "id", _id, d.id);
		_serverId = updateValue(changes, "serverId", _serverId, d.serverId);
		_currentServerVersion = updateValue(changes, "currentServerVersion", _currentServerVersion, d.serverVersion);
		_downloadSize = updateValue(changes, "downloadSize", _downloadSize, d.downloadSize);
		_uncompressedSize = updateValue(changes, "uncompressedSize", _uncompressedSize, d.uncompressedSize);
		_md5 = updateValue(changes, "md5", _md5, d.md5);
		_downloadPriority = updateValue(changes, "downloadPriority", _downloadPriority, d.downloadPriority);
		_root = updateValue(changes, "root", _root, d.root);
		// Subclass fields are applied after the common fields and go into the same changes list.
		applyOwnFields(changes, d);
		// The installed content matches the values just applied.
		if (d instanceof ArticleInstallationDescriptor && Boolean.TRUE.equals(((ArticleInstallationDescriptor) d).isInstalled)) {
			rememberInstalledValues();
		}
		// The part is marked unpersisted only when something actually changed.
		if (!changes.isEmpty()) {
			_persisted.set(false);
		}
	}

	/**
	 * canUpdate compares against these.
	 */
	private void rememberInstalledValues() {
		existingMd5 = _md5;
		existingDownloadSize = _downloadSize;
		existingUncompressedSize = _uncompressedSize;
	}

	/**
	 * The part's values as they are now, with isInstalled as given and, when installed, the server
	 * version as installed version.
	 */
	public ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean isInstalled) {
		ArticleInstallationDescriptor descriptor = new ArticleInstallationDescriptor();
		_readLock.lock();
		try {
			descriptor.id = _id;
			descriptor.serverId = _serverId;
			descriptor.serverVersion = _currentServerVersion;
			descriptor.downloadSize = _downloadSize;
			descriptor.uncompressedSize = _uncompressedSize;
			descriptor.md5 = _md5;
			descriptor.downloadPriority = _downloadPriority;
			descriptor.root = _root;
			descriptor.isInstalled = isInstalled;
			// For example, with server version 5 and installed version 3, passing true gives
			// installedVersion 5 and passing false keeps 3.
			descriptor.installedVersion = isInstalled ? _currentServerVersion : _installedVersion;
			descriptor.localStorageId = _localStorageId;
		} finally {
			_readLock.unlock();
		}
		return descriptor;
	}

	/**
	 * By default this does nothing. Subclasses override it to apply their own descriptor fields.
	 */
	protected void applyOwnFields(List<PropertyChange<T>> changes, ArticleDescriptor d) {
	}
}
