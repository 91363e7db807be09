/*
 * Holds one library issue as a database row and keeps it in step with descriptors: field values
 * are merged under the write lock, sections and articles are created or updated through the
 * factory, and the collected changes are dispatched once the lock is released. Sections, articles
 * and other parts are fetched by folioId from their own tables the first time a folio read from
 * the database needs them, and persist and unpersist cascade to them. A new folio receives its
 * descriptor in the constructor, but the descriptor is only applied in postConstruct, after
 * injection. Actions start download, update, archive or purchase operations only when neither the
 * folio nor the library model has a state-changing operation running.
 */
package ua.raldaria.isadandroid.model;

import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import ua.raldaria.isadandroid.analytics.PurchaseType;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.BaseFolioDownload;
import ua.raldaria.isadandroid.library.operation.FolioArchive;
import ua.raldaria.isadandroid.library.operation.FolioDownload;
import ua.raldaria.isadandroid.library.operation.FolioPurchase;
import ua.raldaria.isadandroid.library.operation.FolioUpdate;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.operation.OperationFactory;
import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.model.vo.ArticleInstallationDescriptor;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.model.vo.FolioInstallationDescriptor;
import ua.raldaria.isadandroid.model.vo.SectionDescriptor;
import ua.raldaria.isadandroid.model.vo.SectionInstallationDescriptor;
import ua.raldaria.isadandroid.purchasing.PurchasingActivity;
import ua.raldaria.isadandroid.signal.ChangeSignalMessage;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.signal.collection.SignalingArrayList;
import ua.raldaria.isadandroid.signal.collection.SignalingList;
import ua.raldaria.isadandroid.utils.AssetUtils;
import ua.raldaria.isadandroid.utils.FolioDescriptorUtils;
import ua.raldaria.isadandroid.utils.ModificationKey;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * One issue of the library. Its articles, other parts and sections are stored in their own tables
 * and, for a folio read from the database, loaded on first use. The library model's key is valid
 * for a folio as well as the folio's own.
 */
@DatabaseTable
public class Folio extends ContentImpl<Folio> {
	@Inject
	OperationFactory _operationFactory;
	/**
	 * Its key passes validateKey for this folio, and its current operation blocks the actions
	 * below.
	 */
	@Inject
	LibraryModel _libraryModel;
	@Inject
	FolioFactory _folioFactory;
	/**
	 * Runs every operation that start() launches.
	 */
	@Inject
	BackgroundExecutor _executor;
	@Inject
	SettingsService _settingsService;
	@Inject
	FolioDescriptorUtils _folioDescriptorUtils;
	@Inject
	AssetUtils _assetUtils;

	/**
	 * Lazily created dao.
	 */
	private static Dao<Folio, String> _dao = null;

	@DatabaseField(columnName = "id")
	protected String _id = null;
	@DatabaseField(columnName = "productId")
	protected String _productId = null;
	@DatabaseField(columnName = "issueId")
	protected String _issueId = null;
	@DatabaseField(columnName = "magazineTitle")
	protected String _magazineTitle = null;
	@DatabaseField(columnName = "folioNumber")
	protected String _folioNumber = null;
	@DatabaseField(columnName = "date")
	protected Date _date = null;
	@DatabaseField(columnName = "isFree")
	protected boolean _isFree = false;
	@DatabaseField(columnName = "entitlementType")
	protected String _entitlementType = null;
	@DatabaseField(columnName = "subscriberId")
	protected String _subscriberId = null;
	@DatabaseField(columnName = "subscriberType")
	protected String _subscriberType = null;
	@DatabaseField(columnName = "price")
	protected String _price = null;
	@DatabaseField(columnName = "priceAmountMicros")
	protected String _priceAmountMicros = null;
	@DatabaseField(columnName = "priceCurrencyCode")
	protected String _priceCurrencyCode = null;
	/**
	 * The viewer notation of the purchase type, recorded when a download starts.
	 */
	@DatabaseField(columnName = "downloadEntitlementType")
	protected String _downloadEntitlementType = null;
	@DatabaseField(columnName = "supportedOrientations")
	protected SupportedOrientations _supportedOrientations = null;
	@DatabaseField(columnName = "isRightBinding")
	protected boolean _isRightBinding = false;
	/**
	 * Along with _targetNarrowDimension, stays 0 until a descriptor supplies target dimensions.
	 */
	@DatabaseField(columnName = "targetWideDimension")
	protected int _targetWideDimension = 0;
	@DatabaseField(columnName = "targetNarrowDimension")
	protected int _targetNarrowDimension = 0;
	/**
	 * A non-empty value makes isStage return true.
	 */
	@DatabaseField(columnName = "subpath")
	protected String _subpath = null;

	/**
	 * Parts by id; articles are also kept in _articles, ordered by index.
	 */
	private final Map<String, FolioPart<?>> _parts = new HashMap<String, FolioPart<?>>();
	/**
	 * addPart keeps this list sorted by getIndex.
	 */
	private final SignalingArrayList<Article> _articles = new SignalingArrayList<Article>();
	/**
	 * Set before the queries run, and also used as the monitor that serializes loadParts.
	 */
	private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);
	/**
	 * Sections by name.
	 */
	private final Map<String, Section> _sections = new HashMap<String, Section>();
	private final AtomicBoolean _haveLoadedSections = new AtomicBoolean(false);

	/**
	 * The descriptor of a new folio, applied in postConstruct once the members are injected.
	 */
	private FolioDescriptor _newDescriptor = null;

	/**
	 * Saved in serialized form; a new folio starts at BEGINNING.
	 */
	@DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
	protected ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

	/**
	 * Null until postConstruct creates it, so scroll changes made earlier are not sent.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal = null;

	Folio() {
	}

	/**
	 * Both loaded flags start true because a new folio has no child rows yet, so loadParts and
	 * loadSections never query for it.
	 */
	Folio(FolioDescriptor descriptor, FolioFactory folioFactory) {
		super(NEW_INSTANCE_KEY);
		_folioFactory = folioFactory;
		_newDescriptor = descriptor;
		_haveLoadedParts.set(true);
		_haveLoadedSections.set(true);
	}

	/**
	 * @return - the Dao for the Folio class.
	 */
	public static Dao<Folio, String> getDao() throws SQLException {
		// Built on the first call through the shared persistence manager, then reused by every
		// folio.
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Folio.class);
		}
		return _dao;
	}

	@Override
	protected Dao<Folio, String> getInstanceDao() throws SQLException {
		return getDao();
	}

	@Override
	public void postConstruct() {
		// The super call creates the changed signal and restores any stored operation before the
		// descriptor is applied.
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.<ChangeSignalMessage<ScrollPosition>> createSignal();

		if (_newDescriptor != null) {
			List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
			_writeLock.lock();
			try {
				// Runs under the write lock because applyDescriptor writes fields directly.
				applyDescriptor(changes, _newDescriptor);
			} finally {
				_writeLock.unlock();
			}
			// The maps of a new folio start empty, so sections and articles missing from them go
			// through the factory branch, which needs no key. Clearing _newDescriptor afterwards
			// stops a second postConstruct from applying it again.
			updateParts(null, _newDescriptor);
			_newDescriptor = null;
		}
	}

	@Override
	protected boolean validateParentKey(ModificationKey key) {
		// Before injection _libraryModel is null, so only the folio's own key is accepted.
		return _libraryModel != null && _libraryModel.validateKey(key);
	}

	/**
	 * A download or update that starts records how the folio was obtained.
	 */
	@Override
	public void registerOperation(Operation<?> operation) {
		// The super call runs first, so if a second state-changing operation is refused and
		// throws, no entitlement type is recorded.
		super.registerOperation(operation);
		if (operation instanceof BaseFolioDownload) {
			// Computed before the write lock is taken. When it is null, updateValue keeps the
			// value already stored.
			String type = PurchaseType.calculateDownloadEntitlementType(this).getViewerPurchaseTypeNotation();
			List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
			_writeLock.lock();
			try {
				_downloadEntitlementType = updateValue(changes, "downloadEntitlementType", _downloadEntitlementType, type);
				if (!changes.isEmpty()) {
					_persisted.set(false);
				}
			} finally {
				_writeLock.unlock();
			}
			dispatchChanges(changes);
		}
	}

	/**
	 * A loaded download or archive gets the folio through setFolio, as OperationFactory does.
	 */
	@Override
	protected void restoreOperation(Operation<?> operation) {
		if (operation instanceof BaseFolioDownload) {
			((BaseFolioDownload<?>) operation).setFolio(this);
		} else if (operation instanceof FolioArchive) {
			((FolioArchive) operation).setFolio(this);
		} else {
			super.restoreOperation(operation);
		}
	}

	// ********************//
	// ACTIONS //
	// ********************//

	/**
	 * The actions below start their operation and return it, or return null and start nothing
	 * while a state-changing operation runs on the folio or the library.
	 */
	private boolean canStartOperation() {
		// Both checks must pass. If either the folio or the library holds an operation, every
		// action returns null.
		return isNewStateChangingOperationAllowed() && _libraryModel.getCurrentStateChangingOperation() == null;
	}

	private <O extends Operation<?>> O start(O operation) {
		try {
			// A DoubleStartException is only logged, and the same operation is still returned to
			// the caller.
			operation.start(_executor);
		} catch (Operation.DoubleStartException exception) {
			DpsLog.w(DpsLogCategory.MODEL, exception, "Unexpected double start");
		}
		return operation;
	}

	public FolioDownload download() {
		// The ternary ensures the factory is not called at all when starting is refused.
		return canStartOperation() ? start(_operationFactory.createFolioDownload(this)) : null;
	}

	public FolioUpdate update() {
		return canStartOperation() ? start(_operationFactory.createFolioUpdate(this)) : null;
	}

	public FolioArchive archive() {
		return canStartOperation() ? start(_operationFactory.createFolioArchive(this)) : null;
	}

	public FolioPurchase purchase(PurchasingActivity activity) {
		return canStartOperation() ? start(_operationFactory.createFolioPurchase(this, activity)) : null;
	}

	/**
	 * True when the installed version differs from the server's, and only while new
	 * state-changing operations are allowed (as FolioPart.canUpdate).
	 */
	public boolean canUpdate() {
		if (isNewStateChangingOperationAllowed()) {
			_readLock.lock();
			try {
				// Example: installed with installedVersion 3 and server version 4 returns true.
				// With both values at 4, or when the folio is not installed, it returns false,
				// even when the two versions differ.
				return _isInstalled && _installedVersion != _currentServerVersion;
			} finally {
				_readLock.unlock();
			}
		}
		return false;
	}

	// ********************//
	// UPDATES //
	// ********************//

	/**
	 * Null descriptor fields leave values unchanged. Sections and articles of the descriptor are
	 * created when new and updated otherwise; parts missing from it are kept. Returns true if
	 * anything changed.
	 */
	public boolean updateWith(ModificationKey key, FolioDescriptor descriptor) {
		// The key is checked before the null test, so a bad key throws even when the descriptor is
		// null.
		checkKey(key);
		if (descriptor == null) {
			throw new IllegalArgumentException("Input parameter can not be null");
		}
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		_writeLock.lock();
		try {
			applyDescriptor(changes, descriptor);
		} finally {
			_writeLock.unlock();
		}
		// Parts are updated outside the folio's lock. The folio's own changes are dispatched only
		// after the parts are done.
		boolean partsChanged = updateParts(key, descriptor);
		dispatchChanges(changes);
		return partsChanged || !changes.isEmpty();
	}

	/**
	 * updateWith, then the installation fields of the folio, its parts (by id) and its sections
	 * (by name).
	 */
	public boolean updateInstallationWith(ModificationKey key, FolioInstallationDescriptor descriptor) {
		// updateWith has already checked the key and rejected a null descriptor, so descriptor is
		// safe to use from here on.
		boolean changed = updateWith(key, descriptor);
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		_writeLock.lock();
		try {
			_installedVersion = updateValue(changes, "installedVersion", _installedVersion, descriptor.installedVersion);
			// localStorageId is the row id, so a new value here makes the next persist write the
			// row under that id.
			_localStorageId = updateValue(changes, "localStorageId", _localStorageId, descriptor.localStorageId);
			_isInstalled = updateValue(changes, "isInstalled", _isInstalled, descriptor.isInstalled);
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		for (ArticleInstallationDescriptor ad : descriptor.articleInstallationDescriptors) {
			// Installation descriptors whose id or name matches no existing part or section are
			// skipped without error.
			FolioPart<?> part = getPartsMap().get(ad.id);
			if (part != null) {
				// The call comes before the ||, so every matching part is updated even after
				// changed is already true.
				changed = part.updateInstallationWith(key, ad) || changed;
			}
		}
		for (SectionInstallationDescriptor sd : descriptor.sectionInstallationDescriptors) {
			Section section = getSection(sd.name);
			if (section != null) {
				changed = section.updateInstallationWith(key, sd) || changed;
			}
		}
		dispatchChanges(changes);
		return changed || !changes.isEmpty();
	}

	/**
	 * Removes the downloaded content: every part and section leaves the folio and the database, the
	 * files are deleted and the folio is no longer installed. The folio itself stays.
	 */
	public void reset(ModificationKey key) {
		checkKey(key);
		// getParts returns a copy, so the map may change while the loop runs. A database failure
		// is logged and the loop moves on to the next part.
		for (FolioPart<?> part : getParts()) {
			part.orphan();
			try {
				part.delete();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the database", part);
			}
		}
		for (Section section : getSections()) {
			try {
				section.unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the database", section);
			}
		}
		// Emptied explicitly, because unpersist only removes the rows.
		synchronized (_sections) {
			_sections.clear();
		}

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		_writeLock.lock();
		try {
			_installedVersion = updateValue(changes, "installedVersion", _installedVersion, -1);
			_isInstalled = updateValue(changes, "isInstalled", _isInstalled, false);
			// Set unconditionally, so the persist below writes the row even when no field changed.
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		// Files are deleted after the lock is released. The temporary file goes first, then the
		// root directory.
		if ((_tempFile != null) && _tempFile.exists()) {
			_fileUtils.recursiveDelete(_tempFile, null);
		}
		if ((_root != null) && _root.exists()) {
			_fileUtils.recursiveDelete(_root, null);
		}
		try {
			// A failed write is logged rather than thrown, and the changes are still dispatched
			// afterwards.
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to store the reset of [%s]", this);
		}
		dispatchChanges(changes);
	}

	/**
	 * Called under the write lock.
	 */
	private void applyDescriptor(List<PropertyChange<Folio>> changes, FolioDescriptor d) {
		// Each call keeps the old value when the descriptor's value is null or equal to it, and
		// records a PropertyChange only for a real difference.
		_id = updateValue(changes, "id", _id, d.id);
		_productId = updateValue(changes, "productId", _productId, d.productId);
		_issueId = updateValue(changes, "issueId", _issueId, d.issueId);
		_magazineTitle = updateValue(changes, "magazineTitle", _magazineTitle, d.magazineTitle);
		_folioNumber = updateValue(changes, "folioNumber", _folioNumber, d.folioNumber);
		_date = updateValue(changes, "date", _date, d.date);
		_isFree = updateValue(changes, "isFree", _isFree, d.isFree);
		_entitlementType = updateValue(changes, "entitlementType", _entitlementType, d.entitlementType);
		_subscriberId = updateValue(changes, "subscriberId", _subscriberId, d.subscriberId);
		_subscriberType = updateValue(changes, "subscriberType", _subscriberType, d.subscriberType);
		_price = updateValue(changes, "price", _price, d.price);
		_priceAmountMicros = updateValue(changes, "priceAmountMicros", _priceAmountMicros, d.priceAmountMicros);
		_priceCurrencyCode = updateValue(changes, "priceCurrencyCode", _priceCurrencyCode, d.priceCurrencyCode);
		_isRightBinding = updateValue(changes, "isRightBinding", _isRightBinding, d.isRightBinding);
		_subpath = updateValue(changes, "subpath", _subpath, d.subpath);
		_currentServerVersion = updateValue(changes, "currentServerVersion", _currentServerVersion, d.serverVersion);
		_root = updateValue(changes, "root", _root, d.root);

		// Without an orientation of its own, the folio supports what all its articles support.
		SupportedOrientations orientations = d.orientation;
		// With no orientation and no article descriptors, orientations stays null, so updateValue
		// keeps the stored value.
		if (orientations == null && !d.articleDescriptors.isEmpty()) {
			orientations = _folioDescriptorUtils.evaluateSupportedOrientations(d);
		}
		_supportedOrientations = updateValue(changes, "supportedOrientations", _supportedOrientations, orientations);

		// The dimension is stored as two ints, so the two are compared one by one. Example: stored
		// 0/0 with a descriptor of 2048/1536 records an old value of null, since narrow is 0, and
		// then stores both numbers.
		if (d.targetDimensions != null && (d.targetDimensions.wideDimension != _targetWideDimension
				|| d.targetDimensions.narrowDimension != _targetNarrowDimension)) {
			// The old value is built before the fields are overwritten.
			changes.add(new PropertyChange<Folio>(this, "targetDimensions", getTargetDimensionsUnlocked(), d.targetDimensions));
			_targetWideDimension = d.targetDimensions.wideDimension;
			_targetNarrowDimension = d.targetDimensions.narrowDimension;
		}

		if (!changes.isEmpty()) {
			// Marks the row as stale only when at least one value changed.
			_persisted.set(false);
		}
	}

	/**
	 * New sections and articles come from the factory; existing ones are updated with the key.
	 * Articles join the section their descriptor names.
	 */
	private boolean updateParts(ModificationKey key, FolioDescriptor descriptor) {
		boolean changed = false;
		// Sections are handled first, so that the articles below can find the section they name
		// through getSection.
		for (SectionDescriptor sd : descriptor.sectionDescriptors) {
			Section section = getSection(sd.name);
			if (section == null) {
				section = _folioFactory.createSection(sd, this);
				synchronized (_sections) {
					// Stored under the name the created section reports.
					_sections.put(section.getName(), section);
				}
				changed = true;
			} else {
				changed = section.updateWith(key, sd) || changed;
			}
		}
		for (ArticleDescriptor ad : descriptor.articleDescriptors) {
			FolioPart<?> part = getPartsMap().get(ad.id);
			if (part == null) {
				part = _folioFactory.createArticle(ad, this);
				// addPart places an article by its index.
				addPart(part);
				changed = true;
			} else {
				changed = part.updateWith(key, ad) || changed;
			}
			if (ad.section != null) {
				// This runs for new and existing articles alike. An unknown section name passes
				// the null that getSection returns.
				part.associateSection(getSection(ad.section), true);
			}
		}
		return changed;
	}

	// ********************//
	// PARTS //
	// ********************//

	private void loadParts() {
		// As in FolioPart, the flag lets one thread run the queries, and a failure is not retried.
		synchronized (_haveLoadedParts) {
			// getAndSet inside the monitor means only the first caller runs the queries. Later
			// callers wait, then see true and return at once.
			if (!_haveLoadedParts.getAndSet(true)) {
				try {
					// SelectArg binds the id as a prepared-statement argument. Both article rows
					// and other-part rows are gathered into one list.
					List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>(Article.getDao().queryBuilder().where()
							.eq("folioId", new SelectArg(getLocalStorageId())).query());
					parts.addAll(OtherFolioPart.getDao().queryBuilder().where()
							.eq("folioId", new SelectArg(getLocalStorageId())).query());
					for (FolioPart<?> part : parts) {
						// addPart calls loadParts again, which returns at once because the flag is
						// already set and the monitor is reentrant.
						addPart(part);
					}
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Database exception when getting parts, folioId = %s", getLocalStorageId());
				}
			}
		}
	}

	/**
	 * Articles, ordered by index. Read only; parts come and go through addPart and removePart.
	 */
	public SignalingList<Article> getArticles() {
		loadParts();
		// Returns the live list, not a copy.
		return _articles;
	}

	/**
	 * All parts by id. Read only; parts come and go through addPart and removePart.
	 */
	public Map<String, FolioPart<?>> getPartsMap() {
		loadParts();
		return _parts;
	}

	public void addPart(FolioPart<?> part) {
		loadParts();
		synchronized (_parts) {
			// A part equal to one already stored is ignored, so the same part is never added
			// twice.
			if (_parts.containsValue(part)) {
				return;
			}
			_parts.put(part.getId(), part);
			if (part instanceof Article) {
				Article article = (Article) part;
				int i = 0;
				// Skips every article whose index is at most the new one, so articles with equal
				// indexes keep the order they arrived in. Example: indexes 1,3,3,5 and a new 3
				// give i = 3, so it is inserted before 5.
				while (i < _articles.size() && _articles.get(i).getIndex() <= article.getIndex()) {
					i++;
				}
				_articles.add(i, article);
			}
		}
	}

	public void removePart(FolioPart<?> part) {
		loadParts();
		synchronized (_parts) {
			// The map entry is removed only when it holds this very object, so a different part
			// stored under the same id stays.
			if (_parts.get(part.getId()) == part) {
				_parts.remove(part.getId());
			}
			if (part instanceof Article) {
				_articles.remove(part);
			}
		}
	}

	private List<FolioPart<?>> getParts() {
		loadParts();
		synchronized (_parts) {
			// Copied while holding the lock so that callers can iterate without it.
			return new ArrayList<FolioPart<?>>(_parts.values());
		}
	}

	private void loadSections() {
		synchronized (_haveLoadedSections) {
			// Same pattern as loadParts. If two rows share a name, the one read last wins.
			if (!_haveLoadedSections.getAndSet(true)) {
				try {
					for (Section section : Section.getDao().queryBuilder().where()
							.eq("folioId", new SelectArg(getLocalStorageId())).query()) {
						synchronized (_sections) {
							_sections.put(section.getName(), section);
						}
					}
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Database exception when getting sections, folioId = %s", getLocalStorageId());
				}
			}
		}
	}

	private Section getSection(String name) {
		loadSections();
		synchronized (_sections) {
			// Returns null for an unknown name.
			return _sections.get(name);
		}
	}

	public List<Section> getSections() {
		loadSections();
		synchronized (_sections) {
			return new ArrayList<Section>(_sections.values());
		}
	}

	// ********************//
	// PERSISTENCE //
	// ********************//

	/**
	 * Also persists the sections and parts that have been loaded; the others are unchanged.
	 */
	@Override
	public void persist() throws SQLException {
		// The folio row is written first, and only when it is stale.
		super.persist();
		List<ContentImpl<?>> children = new ArrayList<ContentImpl<?>>();
		// The flags are checked directly instead of calling the getters, so persisting never
		// triggers a load. Children are copied under their monitors and persisted outside them.
		if (_haveLoadedSections.get()) {
			synchronized (_sections) {
				children.addAll(_sections.values());
			}
		}
		if (_haveLoadedParts.get()) {
			synchronized (_parts) {
				children.addAll(_parts.values());
			}
		}
		for (ContentImpl<?> child : children) {
			// The first child that fails throws, and the remaining children are not persisted.
			child.persist();
		}
	}

	/**
	 * Also removes the rows of the sections and parts.
	 */
	@Override
	public void unpersist() throws SQLException {
		// Unlike persist, the getters load any children not yet in memory, so their rows are
		// deleted too. Children go before the folio, and a failure leaves the folio row in place.
		List<ContentImpl<?>> children = new ArrayList<ContentImpl<?>>(getSections());
		children.addAll(getParts());
		for (ContentImpl<?> child : children) {
			child.unpersist();
		}
		super.unpersist();
	}

	// ********************//
	// STATE //
	// ********************//

	/**
	 * A folio can be opened once it is installed.
	 */
	public boolean isViewable() {
		return isInstalled();
	}

	public boolean isDownloading() {
		// False when no operation is running, since instanceof on null is false.
		return getCurrentStateChangingOperation() instanceof BaseFolioDownload;
	}

	/**
	 * A folio on the stage server has a subpath.
	 */
	public boolean isStage() {
		_readLock.lock();
		try {
			// A null or empty subpath both count as not stage.
			return !Strings.isNullOrEmpty(_subpath);
		} finally {
			_readLock.unlock();
		}
	}

	public ScrollPosition getScrollPosition() {
		_readLock.lock();
		try {
			return _scrollPosition;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The position in the list of articles, in view order.
	 */
	public void setScrollPosition(ScrollPosition scrollPosition) {
		ChangeSignalMessage<ScrollPosition> message = null;
		_writeLock.lock();
		try {
			// scrollPosition must not be null. An equal position changes nothing and sends
			// nothing.
			if (!scrollPosition.equals(_scrollPosition)) {
				message = new ChangeSignalMessage<ScrollPosition>(_scrollPosition, scrollPosition, this);
				_scrollPosition = scrollPosition;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		// The dispatch happens after the lock is released. Before postConstruct the signal does
		// not exist and nothing is sent.
		if (message != null && _scrollPositionChangedSignal != null) {
			_scrollPositionChangedSignal.dispatch(message);
		}
	}

	public SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}

	// ********************//
	// PROPERTIES //
	// ********************//

	public String getId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}

	public String getProductId() {
		_readLock.lock();
		try {
			return _productId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getIssueId() {
		_readLock.lock();
		try {
			return _issueId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getMagazineTitle() {
		_readLock.lock();
		try {
			return _magazineTitle;
		} finally {
			_readLock.unlock();
		}
	}

	public String getFolioNumber() {
		_readLock.lock();
		try {
			return _folioNumber;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getDate() {
		_readLock.lock();
		try {
			return _date;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isFree() {
		_readLock.lock();
		try {
			return _isFree;
		} finally {
			_readLock.unlock();
		}
	}

	public String getEntitlementType() {
		_readLock.lock();
		try {
			return _entitlementType;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSubscriberId() {
		_readLock.lock();
		try {
			return _subscriberId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSubscriberType() {
		_readLock.lock();
		try {
			return _subscriberType;
		} finally {
			_readLock.unlock();
		}
	}

	public String getPrice() {
		_readLock.lock();
		try {
			return _price;
		} finally {
			_readLock.unlock();
		}
	}

	public String getPriceAmountMicros() {
		_readLock.lock();
		try {
			return _priceAmountMicros;
		} finally {
			_readLock.unlock();
		}
	}

	public String getPriceCurrencyCode() {
		_readLock.lock();
		try {
			return _priceCurrencyCode;
		} finally {
			_readLock.unlock();
		}
	}

	public String getDownloadEntitlementType() {
		_readLock.lock();
		try {
			return _downloadEntitlementType;
		} finally {
			_readLock.unlock();
		}
	}

	public SupportedOrientations getSupportedOrientations() {
		_readLock.lock();
		try {
			return _supportedOrientations;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isRightBinding() {
		_readLock.lock();
		try {
			return _isRightBinding;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Null until a descriptor supplied the dimensions.
	 */
	public TargetDimension getTargetDimensions() {
		_readLock.lock();
		try {
			return getTargetDimensionsUnlocked();
		} finally {
			_readLock.unlock();
		}
	}

	private TargetDimension getTargetDimensionsUnlocked() {
		// Only the narrow value decides the result. Example: 2048/1536 gives a new TargetDimension
		// on each call, while a narrow value of 0 gives null. The caller must hold a lock, as
		// getTargetDimensions and applyDescriptor do.
		return _targetNarrowDimension > 0 ? new TargetDimension(_targetWideDimension, _targetNarrowDimension) : null;
	}
}
