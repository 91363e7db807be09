package ua.raldaria.isadandroid.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.operation.OperationOwner;
import ua.raldaria.isadandroid.persistence.Persistable;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.persistence.PostConstruct;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.ModificationKey;

/**
 * Base of the stored library objects, keyed in the database by their local storage id. Each object
 * owns a modification key that only its current state-changing operation holds; keyed writes also
 * pass with a key that the parent (validateParentKey) accepts. Changes are dispatched on the
 * changed signal, which exists from postConstruct on.
 */
public abstract class ContentImpl<T> implements Content<T>, OperationOwner, PostConstruct, Persistable {

	/**
	 * Marks the constructors that build a new object, as opposed to the no-argument constructor
	 * that ormlite uses for rows it reads.
	 */
	public static final class NewInstanceKey {
		/**
		 * Private, so NEW_INSTANCE_KEY is the only instance and only subclasses can reach the
		 * new-object constructors.
		 */
		private NewInstanceKey() {
		}
	}

	protected static final NewInstanceKey NEW_INSTANCE_KEY = new NewInstanceKey();

	/**
	 * Shared by the getDao of every model class. Folio's static injection sets it.
	 */
	@Inject
	static PersistenceManager _persistenceManager;

	@Inject
	protected FileUtils _fileUtils;
	@Inject
	protected SignalFactory _signalFactory;

	@DatabaseField(columnName = "localStorageId", id = true)
	protected String _localStorageId = null;
	@DatabaseField(columnName = "installedVersion")
	protected int _installedVersion = -1;
	@DatabaseField(columnName = "currentServerVersion")
	protected int _currentServerVersion = -1;
	@DatabaseField(columnName = "isInstalled")
	protected boolean _isInstalled = false;
	@DatabaseField(columnName = "root", dataType = DataType.SERIALIZABLE)
	protected File _root = null;
	@DatabaseField(columnName = "tempFile", dataType = DataType.SERIALIZABLE)
	protected File _tempFile = null;
	@DatabaseField(columnName = "shouldPersist")
	protected boolean _shouldPersist = true;
	/**
	 * Stored as its id (OperationType). A row read from the database holds an operation carrying
	 * only that id until postConstruct loads the real one.
	 */
	@DatabaseField(columnName = "currentStateChangingOperation")
	protected Operation<?> _currentStateChangingOperation = null;

	/**
	 * Setters take the write lock and persist takes the read lock, so no row is written while a
	 * change is half applied.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	/**
	 * True while the database row matches this object. Rows read from the database start out
	 * persisted, new objects do not.
	 */
	protected final AtomicBoolean _persisted = new AtomicBoolean(true);
	/**
	 * Compared by identity and replaced when the current operation completes, so a key stays valid
	 * only for one operation.
	 */
	protected ModificationKey _modificationKey = new ModificationKey();
	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal = null;
	private boolean _hasPostConstructed = false;

	ContentImpl() {
	}

	public ContentImpl(NewInstanceKey k) {
		// A new object gets a fresh random id as its row key; ormlite-read rows keep the stored
		// one.
		_localStorageId = UUID.randomUUID().toString();
		_persisted.set(false);
	}

	/**
	 * The dao of the concrete class.
	 */
	protected abstract Dao<T, String> getInstanceDao() throws SQLException;

	/**
	 * Runs after injection. The signal is created here, and a stored current operation is loaded
	 * and takes this object as its owner again.
	 */
	public void postConstruct() {
		// Set first, so shouldPostConstruct reports false from here on.
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.<List<PropertyChange<T>>> createSignal();

		if (_currentStateChangingOperation != null) {
			String id = _currentStateChangingOperation.getId();
			// Cleared before restoring: re-registering through setOwner needs an empty slot, or
			// the placeholder would make it throw as a second operation.
			_currentStateChangingOperation = null;
			try {
				Operation<?> operation = Operation.getOperationById(this, id);
				if (operation != null) {
					restoreOperation(operation);
				}
			} catch (SQLException e) {
				// On failure the object is left with no current operation and new ones may start.
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load operation [%s] of [%s]", id, this);
			}
		}
	}

	/**
	 * Hands a loaded operation this object as its owner, which registers it again.
	 */
	protected void restoreOperation(Operation<?> operation) {
		operation.setOwner(this);
	}

	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	// ********************//
	// PERSISTENCE //
	// ********************//

	/**
	 * Writes the row unless it is already up to date. A failed write leaves the object marked as
	 * not persisted.
	 */
	public void persist() throws SQLException {
		// Marked first so a concurrent call skips the write. A change made meanwhile sets the flag
		// back to false and is written by a later call.
		if (!_persisted.getAndSet(true)) {
			_readLock.lock();
			try {
				getInstanceDao().createOrUpdate(self());
			} catch (SQLException e) {
				// Marked unwritten again so the next persist retries the write.
				_persisted.set(false);
				throw e;
			} finally {
				_readLock.unlock();
			}
		}
	}

	public void unpersist() throws SQLException {
		// Marked unwritten after the delete, so a later persist creates the row again.
		getInstanceDao().delete(self());
		_persisted.set(false);
	}

	/**
	 * False marks an object that is dropped from the database on the next start unless it is
	 * installed.
	 */
	public boolean shouldPersist() {
		_readLock.lock();
		try {
			return _shouldPersist;
		} finally {
			_readLock.unlock();
		}
	}

	public void setShouldPersist(ModificationKey key, boolean shouldPersist) {
		checkKey(key);
		List<PropertyChange<T>> changes = null;
		_writeLock.lock();
		try {
			// An unchanged value neither dispatches nor marks the row stale.
			if (_shouldPersist != shouldPersist) {
				changes = PropertyChange.createList(self(), "shouldPersist", _shouldPersist, shouldPersist);
				_shouldPersist = shouldPersist;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		// Dispatched after the lock is released, so listeners never run while it is held.
		dispatchChanges(changes);
	}

	// ********************//
	// MODIFICATION KEY //
	// ********************//

	/**
	 * By identity, like LibraryModel. The own lock is released before the parent is asked.
	 */
	public boolean validateKey(ModificationKey key) {
		_readLock.lock();
		try {
			if (key != null && key == _modificationKey) {
				return true;
			}
		} finally {
			_readLock.unlock();
		}
		return validateParentKey(key);
	}

	/**
	 * Whether the object this one belongs to accepts the key; none by default.
	 */
	protected boolean validateParentKey(ModificationKey key) {
		return false;
	}

	protected void checkKey(ModificationKey key) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
	}

	// ********************//
	// OPERATION //
	// ********************//

	/**
	 * A state-changing operation becomes the current one and gets the key; registering it again is
	 * allowed, a second one throws.
	 */
	public void registerOperation(Operation<?> operation) {
		// Operations that do not change state are not tracked and get no key.
		if (operation.isStateChanging()) {
			List<PropertyChange<T>> changes = null;
			_writeLock.lock();
			try {
				if (_currentStateChangingOperation == null) {
					_currentStateChangingOperation = operation;
					// The key goes only to the operation that takes the empty slot.
					operation.provideKey(_modificationKey);
					_persisted.set(false);
					changes = PropertyChange.createList(self(), "currentStateChangingOperation", null, operation);
				} else if (_currentStateChangingOperation != operation) {
					// Registering the same operation again is a no-op.
					throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
				}
			} finally {
				_writeLock.unlock();
			}
			dispatchChanges(changes);
		}
	}

	/**
	 * A new key invalidates the one the finished operation held.
	 */
	public void operationComplete(Operation<?> operation) {
		List<PropertyChange<T>> changes = null;
		_writeLock.lock();
		try {
			// Completion of any other operation leaves the key and slot untouched.
			if (_currentStateChangingOperation == operation) {
				_currentStateChangingOperation = null;
				// From here on, the old key passes checkKey only if the parent accepts it.
				_modificationKey = new ModificationKey();
				_persisted.set(false);
				changes = PropertyChange.createList(self(), "currentStateChangingOperation", operation, null);
			}
		} finally {
			_writeLock.unlock();
		}
		dispatchChanges(changes);
	}

	public Operation<?> getCurrentStateChangingOperation() {
		_readLock.lock();
		try {
			return _currentStateChangingOperation;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isNewStateChangingOperationAllowed() {
		// Only this object's operation counts here; Folio also checks the library's.
		return getCurrentStateChangingOperation() == null;
	}

	// ********************//
	// PROPERTIES //
	// ********************//

	public String getLocalStorageId() {
		_readLock.lock();
		try {
			return _localStorageId;
		} finally {
			_readLock.unlock();
		}
	}

	public int getInstalledVersion() {
		_readLock.lock();
		try {
			return _installedVersion;
		} finally {
			_readLock.unlock();
		}
	}

	public int getCurrentServerVersion() {
		_readLock.lock();
		try {
			return _currentServerVersion;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isInstalled() {
		_readLock.lock();
		try {
			return _isInstalled;
		} finally {
			_readLock.unlock();
		}
	}

	public File getRoot() {
		_readLock.lock();
		try {
			return _root;
		} finally {
			_readLock.unlock();
		}
	}

	public Signal<List<PropertyChange<T>>> getChangedSignal() {
		// Null before postConstruct.
		return _changedSignal;
	}

	// ********************//
	// CHANGES //
	// ********************//

	@SuppressWarnings("unchecked")
	protected T self() {
		// Unchecked. Subclasses must use themselves as T, as Folio extends ContentImpl<Folio>.
		return (T) this;
	}

	/**
	 * Returns newValue and records the change when newValue is set and differs; otherwise returns
	 * oldValue, so a null in a descriptor leaves the value unchanged.
	 */
	protected <V> V updateValue(List<PropertyChange<T>> changes, String propertyName, V oldValue, V newValue) {
		// No value can be cleared to null through this. Example: old 3, new null gives 3 and no
		// change; old 3, new 5 gives 5 and adds one change.
		if (newValue == null || Objects.equal(oldValue, newValue)) {
			return oldValue;
		}
		changes.add(new PropertyChange<T>(self(), propertyName, oldValue, newValue));
		return newValue;
	}

	/**
	 * Called outside the locks. Before postConstruct there is no signal and nothing is sent.
	 */
	protected void dispatchChanges(List<PropertyChange<T>> changes) {
		// Null or empty lists send nothing, so callers may pass either.
		if (changes != null && !changes.isEmpty() && _changedSignal != null) {
			_changedSignal.dispatch(changes);
		}
	}
}
