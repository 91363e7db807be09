package ua.raldaria.isadandroid.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.model.vo.ArticleInstallationDescriptor;
import ua.raldaria.isadandroid.utils.ModificationKey;

/**
 * A downloadable part of a folio that is not an article, such as shared resources. It has only the
 * fields that FolioPart stores.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart> {
	/**
	 * Lazily created dao.
	 */
	private static Dao<OtherFolioPart, String> _dao = null;

	OtherFolioPart() {
	}

	/**
	 * Whoever creates the part adds it to the folio (associateFolio).
	 */
	OtherFolioPart(ArticleDescriptor descriptor, Folio folio) {
		super(NEW_INSTANCE_KEY);
		_folio = folio;
		applyDescriptor(new ArrayList<PropertyChange<OtherFolioPart>>(), descriptor);
	}

	/**
	 * @return - the Dao for the OtherFolioPart class.
	 */
	public static Dao<OtherFolioPart, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(OtherFolioPart.class);
		}
		return _dao;
	}

	@Override
	protected Dao<OtherFolioPart, String> getInstanceDao() throws SQLException {
		return getDao();
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		if (_isInstalled) {
			rememberInstalledValues();
		}
	}

	@Override
	protected boolean validateParentKey(ModificationKey key) {
		Folio folio = _getFolio();
		return folio != null && folio.validateKey(key);
	}

	/**
	 * Null descriptor fields leave values unchanged. Returns true if anything changed.
	 */
	@Override
	public boolean updateWith(ModificationKey key, ArticleDescriptor descriptor) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		if (descriptor == null) {
			throw new IllegalArgumentException("Input parameter can not be null");
		}
		List<PropertyChange<OtherFolioPart>> changes = new ArrayList<PropertyChange<OtherFolioPart>>();
		_writeLock.lock();
		try {
			applyDescriptor(changes, descriptor);
		} finally {
			_writeLock.unlock();
		}
		dispatchChanges(changes);
		return !changes.isEmpty();
	}

	private void applyDescriptor(List<PropertyChange<OtherFolioPart>> changes, ArticleDescriptor d) {
		_id = updateValue(changes, "id", _id, d.id);
		_serverId = updateValue(changes, "serverId", _serverId, d.serverId);
		_currentServerVersion = updateValue(changes, "currentServerVersion", _currentServerVersion, d.serverVersion);
		_downloadSize = updateValue(changes, "downloadSize", _downloadSize, d.downloadSize);
		_uncompressedSize = updateValue(changes, "uncompressedSize", _uncompressedSize, d.uncompressedSize);
		_md5 = updateValue(changes, "md5", _md5, d.md5);
		_downloadPriority = updateValue(changes, "downloadPriority", _downloadPriority, d.downloadPriority);
		_root = updateValue(changes, "root", _root, d.root);
		// The installed content matches the values just applied.
		if (d instanceof ArticleInstallationDescriptor && Boolean.TRUE.equals(((ArticleInstallationDescriptor) d).isInstalled)) {
			rememberInstalledValues();
		}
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
	@Override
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
			descriptor.installedVersion = isInstalled ? _currentServerVersion : _installedVersion;
			descriptor.localStorageId = _localStorageId;
		} finally {
			_readLock.unlock();
		}
		return descriptor;
	}
}
