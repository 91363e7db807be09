package ua.raldaria.isadandroid.library.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.operation.LibraryUpdate;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.operation.OperationFactory;
import ua.raldaria.isadandroid.library.operation.OperationOwner;
import ua.raldaria.isadandroid.library.operation.SignIn;
import ua.raldaria.isadandroid.library.operation.SignOut;
import ua.raldaria.isadandroid.library.operation.Subscribe;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.FolioFactory;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.model.Subscription;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.purchasing.PurchasingService;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.signal.collection.SignalingHashMap;
import ua.raldaria.isadandroid.signal.collection.SignalingMap;
import ua.raldaria.isadandroid.utils.AssetUtils;
import ua.raldaria.isadandroid.utils.ModificationKey;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Singleton class representing the state of the Library. This model provides the
 * basis by which views decide how they should represent the Library
 * information. This class should be thread-safe so long as you never write to
 * one of the Inner Model collections outside of one of the methods in this
 * class. This class will be locked for update or "State-Changing" Operations
 * and can only be written to during one at a time.
 * 
 */
@Singleton
public class LibraryModel implements OperationOwner
{

	/**
	 * Taken in the constructor rather than field-injected because the constructor subscribes to
	 * its authentication-changed signal, so it must exist before any field injection runs.
	 */
	final AuthenticationProvider _authenticationProvider;

	@Inject
	PersistenceManager _persistenceManager;

	@Inject
	OperationFactory _operationFactory;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	SignalFactory _signalFactory;

	@Inject
	FolioFactory _folioFactory;

	@Inject
	AssetUtils _assetUtils;

	@Inject
	SettingsService _settingsService;

	/*
	 * modificationKey: handed to the current state-changing operation and
	 * replaced once that operation completes
	 */
	protected ModificationKey _modificationKey = new ModificationKey();

	/*
	 * Inner Model Collections (all adds, removes, subscribers must pass through
	 * key validation before making changes)
	 */
	protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

	/*
	 * Inner Model Properties (all access to setters throughout the model must
	 * pass through key validation before making changes)
	 */
	protected Operation<?> _currentStateChangingOperation = null;

	/*
	 * LibraryModel Behavior (private fields related to specific behavior in the
	 * Model)
	 */
	private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);

	/**
	 * Unlike the folio flag, this one is read without its lock in isCurrentlySubscribed, so its
	 * getAndSet must stay the single gate for the one-time load.
	 */
	protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);

	/**
	 * Shared with callers through getFolios; writes must come through the keyed methods below,
	 * under the lock on this.
	 */
	private final SignalingHashMap<String, Folio> _folios;

	private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions;

	/*
	 * LibraryModel Backing Properties
	 */
	private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;

	/**
	 * Written only under the current state-changing operation's key, so it changes only while that
	 * operation runs.
	 */
	private String _serverLastModifiedDate = null;

	/**
	 * The first subscription found with a null end date; the model listens to its changed signal,
	 * and only this one subscription carries the handler at any time.
	 */
	private Subscription _activeSubscription = null;

	// Handlers
	private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>()
	{
		// Runs once, after the cancelled library update has left the operation set, so the current
		// state-changing operation is null by then and _signOut can start.
		@Override
		public void onDispatch(Operation<Void> operation)
		{
			// Sign out after the library update is removed from the operation
			// queue
			_signOut();
		}
	};

	private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Subscription>> changes)
		{
			// We have a subscribed state change when and if our active
			// subscription ends
			for (PropertyChange<Subscription> change : changes)
			{
				// Only an end date change can make the active subscription stop counting as
				// active; other property changes are ignored.
				if (change.getPropertyName().equals("endDate"))
				{
					refreshIsCurrentlySubscribed();
				}
			}
		}
	};

	private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>()
	{
		@Override
		public void onDispatch(Boolean isSignedIn)
		{
			// The old value is taken as the negation of the new one, which assumes every dispatch
			// is a real flip of the sign-in state.
			_changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !isSignedIn,
					isSignedIn));
		}
	};

	/**
	 * Inner maps and the changed signal are created before the authentication handler is attached,
	 * because that handler dispatches on _changedSignal as soon as it fires.
	 */
	@Inject
	public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider)
	{

		// Instantiate inner model collections
		_folios = new SignalingHashMap<String, Folio>();
		_subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();

		// Instantiate internal signals
		_changedSignal = signalFactory.<List<PropertyChange<LibraryModel>>> createSignal();

		// IOC
		_authenticationProvider = authenticationProvider;

		// Events
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
	}

	/**
	 * Gets the current folios available for display.
	 * 
	 * @return the current folios
	 */
	public SignalingMap<String, Folio> getFolios()
	{
		// If loading fails, the in-memory map is still returned, whether empty or partly filled,
		// so callers never get null.
		SignalingHashMap<String, Folio> result = null;
		try
		{
			result = _getFolios();
		}
		catch (SQLException exception)
		{
			DpsLog.e(DpsLogCategory.DATABASE, exception, "There was a problem accessing the Database");
			result = this._folios;
		}
		return result;
	}

	/**
	 * Loads from the database at most once. The flag is set before the load, so if it throws,
	 * later calls return whatever was loaded and never retry.
	 */
	private SignalingHashMap<String, Folio> _getFolios() throws SQLException
	{
		// Locks the flag first, then this. Other paths take this and then the subscription flag,
		// never the folio flag, so this order cannot deadlock with them.
		synchronized (_haveLoadedFolios)
		{
			if (!_haveLoadedFolios.getAndSet(true))
			{

				synchronized (this)
				{

					try
					{
						for (Folio folio : Folio.getDao())
						{

							// Folios that should not persist and have no installed version
							// (installed version -1 or lower) are dropped from the database
							// instead of being shown.
							if (folio.shouldPersist() || folio.getInstalledVersion() > -1)
							{

								this._folios.put(folio.getId(), folio);
							}
							else
							{

								folio.unpersist();
							}
						}
					}
					catch (SQLException exception)
					{
						DpsLog.e(DpsLogCategory.DATABASE, exception, "There was a problem accessing the Database");
					}
				}
			}
		}

		return _folios;
	}

	/**
	 * Gets the subscriptions.
	 * 
	 * @return the subscriptions
	 */
	public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions()
	{
		// The first call triggers the one-time database load, which may also fire an
		// isCurrentlySubscribed change.
		return _getSubscriptions();
	}

	private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions()
	{
		// Locking the flag makes concurrent first callers wait until the load and refresh finish,
		// so none of them sees a half-filled map.
		synchronized (_haveLoadedSubscriptions)
		{
			// Prevent this from ever executing more than once
			if (!_haveLoadedSubscriptions.getAndSet(true))
			{

				try
				{

					synchronized (this)
					{

						for (Subscription subscription : Subscription.getDao())
						{
							this._subscriptions.put(subscription.getHashKey(), subscription);
						}

						// Called while the flag is already true and the lock is still held. Its
						// own _getSubscriptions call therefore returns at once instead of loading
						// again, and the locks it takes again are reentrant.
						refreshIsCurrentlySubscribed();
					}

				}
				catch (SQLException exception)
				{
					DpsLog.e(DpsLogCategory.DATABASE, exception, "There was a problem accessing the Database");
				}
			}
		}

		return _subscriptions;
	}

	/**
	 * Gets the changed signal.
	 * 
	 * @return the changed signal
	 */
	public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal()
	{
		return _changedSignal;
	}

	/**
	 * Adds folios to the LibraryModel.
	 * 
	 * @param modificationKey
	 *            the modification key
	 * @param folios
	 *            the folios
	 */
	public void addFolios(ModificationKey modificationKey, List<Folio> folios)
	{
		// Ensure that we have the key
		if (!validateKey(modificationKey))
		{
			// The key must be the exact instance handed to the running state-changing operation.
			// Keys from finished operations fail, because each completion replaces the key.
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		try
		{

			// Convert list to map
			Map<String, Folio> result = new HashMap<String, Folio>();
			for (Folio folio : folios)
			{
				// Duplicate ids in the list collapse, and the later folio wins. Existing entries
				// with the same id are replaced by putAll.
				result.put(folio.getId(), folio);
			}

			SignalingHashMap<String, Folio> folioCollection = _getFolios();

			synchronized (this)
			{
				folioCollection.putAll(result);
			}
		}
		catch (SQLException exception)
		{
			DpsLog.e(DpsLogCategory.DATABASE, exception, "There was a problem accessing the Database");
		}
	}

	/**
	 * Removes folios from the LibraryModel.
	 * 
	 * @param modificationKey
	 *            the modification key
	 * @param folios
	 *            the folios
	 */
	public void removeFolios(ModificationKey modificationKey, List<Folio> folios)
	{
		// Ensure that we have the key, either for the model or for every folio
		boolean keyIsValid = validateKey(modificationKey);

		// Without the model key, the caller must hold the key of every folio in the list. One
		// mismatch rejects the whole call. An empty list cannot satisfy this, so it is rejected
		// unless the model key is valid.
		if (!keyIsValid)
		{
			for (Folio folio : folios)
			{
				keyIsValid = folio.validateKey(modificationKey);

				if (!keyIsValid)
				{
					break;
				}
			}
		}

		if (!keyIsValid)
		{ throw new IllegalArgumentException("You must have the modificationKey in order to modify this item"); }

		try
		{

			// Determine the ids of the folios to be removed
			List<String> folioIds = new ArrayList<String>();
			for (Folio folio : folios)
			{
				folioIds.add(folio.getId());
			}

			// Remove the folios
			SignalingHashMap<String, Folio> folioCollection = _getFolios();

			synchronized (this)
			{
				folioCollection.removeAll(folioIds);
			}
		}
		catch (SQLException exception)
		{
			DpsLog.e(DpsLogCategory.DATABASE, exception, "There was a problem accessing the Database");
		}
	}

	/**
	 * Adds subscriptions to the LibraryModel.
	 * 
	 * @param modificationKey
	 *            the modification key
	 * @param subscriptions
	 *            the subscriptions
	 */
	public void addSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions)
	{
		// Ensure that we have the key
		if (!validateKey(modificationKey))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		// Convert list to map
		Map<Subscription.SubscriptionHashKey, Subscription> result = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
		for (Subscription subscription : subscriptions)
		{
			result.put(subscription.getHashKey(), subscription);
		}

		SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionCollection = _getSubscriptions();

		synchronized (this)
		{
			subscriptionCollection.putAll(result);
			// Adding one or more subscriptions can change which one is active, so the active
			// subscription is recomputed in the same locked section.
			refreshIsCurrentlySubscribed();
		}
	}

	/**
	 * Removes subscriptions from the LibraryModel.
	 * 
	 * @param modificationKey
	 *            the modification key
	 * @param subscriptions
	 *            the subscriptions
	 */
	public void removeSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions)
	{
		// Ensure that we have the key
		if (!validateKey(modificationKey))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		// Determine the ids of the subscriptions to be removed
		List<Subscription.SubscriptionHashKey> subscriptionHashKeys = new ArrayList<Subscription.SubscriptionHashKey>();
		for (Subscription subscription : subscriptions)
		{
			subscriptionHashKeys.add(subscription.getHashKey());
		}

		// Remove the subscriptions
		SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionCollection = _getSubscriptions();

		synchronized (this)
		{
			subscriptionCollection.removeAll(subscriptionHashKeys);
			// Removing the active subscription clears or replaces it here, which also detaches its
			// changed handler.
			refreshIsCurrentlySubscribed();
		}
	}

	/**
	 * Calls update on the server.
	 */
	public LibraryUpdate update()
	{
		// Determine if there is an update already running
		Operation<?> currentOperation = this.getCurrentStateChangingOperation();

		// The check and the start are not atomic. A concurrent start is caught when registration
		// throws, not here.
		if (currentOperation == null)
		{
			LibraryUpdate update = _operationFactory.createUpdate(this);
			try
			{

				update.start(_executor);
				return update;
			}
			catch (Operation.DoubleStartException exception)
			{
				// The operation was just created, so a double start is unexpected. The method then
				// falls through and returns null, the same as when the model is busy.
				DpsLog.w(DpsLogCategory.MODEL, exception, "Unexpected double start");
			}
		}

		// If one is already running, do nothing
		return null;
	}

	/**
	 * Signs in.
	 * 
	 * @param username
	 *            the username
	 * @param password
	 *            the password
	 */
	public SignIn signIn(String username, String password)
	{
		Operation<?> currentOperation = this.getCurrentStateChangingOperation();

		if (currentOperation == null)
		{
			SignIn signIn = _operationFactory.createSignIn(username, password, null);
			try
			{

				signIn.start(_executor);
				return signIn;
			}
			catch (Operation.DoubleStartException exception)
			{
				DpsLog.w(DpsLogCategory.MODEL, exception, "Unexpected double start");
			}
		}

		// If one is already running, do nothing
		return null;
	}

	/**
	 * Signs out.
	 */
	public SignOut signOut()
	{
		Operation<?> currentOperation = this.getCurrentStateChangingOperation();

		if (currentOperation == null)
		{
			// When nothing is running, this signs out at once and returns the operation. In every
			// other case it returns null.
			return _signOut();
		}
		else if (currentOperation instanceof LibraryUpdate)
		{
			// Cancel update if one is currently running and set up handler for
			// sign out
			LibraryUpdate libraryUpdate = (LibraryUpdate) currentOperation;

			// The handler is attached before cancel, so the sign-out is not lost if the removal
			// fires during cancel itself.
			libraryUpdate.getRemovedSignal().addOnce(_chainedSignOutHandler);

			// A running state-changing operation that is not a library update blocks the sign-out,
			// and no sign-out is queued for later.
			libraryUpdate.cancel();
		}

		return null;
	}

	private SignOut _signOut()
	{
		Operation<?> currentOperation = this.getCurrentStateChangingOperation();

		if (currentOperation == null)
		{
			SignOut signOut = _operationFactory.createSignOut();
			try
			{

				signOut.start(_executor);
				return signOut;
			}
			catch (Operation.DoubleStartException exception)
			{
				DpsLog.w(DpsLogCategory.MODEL, exception, "Unexpected double start");
			}
		}

		// If one is already running, do nothing
		return null;
	}

	/**
	 * Returns null when another state-changing operation is running. If the start fails, it still
	 * returns the unstarted operation.
	 */
	public Subscribe subscribe(String subscriptionProductId, PurchasingService.PurchaseResponse purchaseResponse)
	{
		
		Subscribe operation = null;

		Operation<?> currentOperation = this.getCurrentStateChangingOperation();

		if (currentOperation == null)
		{
			operation = _operationFactory.createSubscribe(this, subscriptionProductId, purchaseResponse);
			try
			{
				operation.start(_executor);
			}
			catch (Operation.DoubleStartException exception)
			{
				DpsLog.w(DpsLogCategory.MODEL, exception, "Unexpected double start");
			}				
		}

		return operation;
	}

	// ********************//
	// MODIFICATION KEY //
	// ********************//

	/**
	 * Validates key.
	 * 
	 * @param modificationKey
	 *            the modification key
	 * @return true, if successful
	 */
	public synchronized boolean validateKey(ModificationKey modificationKey)
	{
		// Compares by identity, so only the exact instance given out in registerOperation passes.
		// A null key never passes, since the field is never null.
		return modificationKey == this._modificationKey;
	}

	// ********************//
	// OPERATION //
	// ********************//

	/**
	 * Gets the current state changing operation.
	 * 
	 * @return the current state changing operation
	 */
	public synchronized Operation<?> getCurrentStateChangingOperation()
	{
		return _currentStateChangingOperation;
	}

	/**
	 * Register operation.
	 * 
	 * @param operation
	 *            the operation
	 */
	@Override
	public synchronized void registerOperation(Operation<?> operation)
	{
		// Determine if the operation is State changing
		List<PropertyChange<LibraryModel>> changedList = null;

		// At most one state-changing operation at a time. It receives the current key, and that
		// key stays valid until operationComplete replaces it.
		if (operation.isStateChanging())
		{
			if (this._currentStateChangingOperation == null)
			{

				this._currentStateChangingOperation = operation;
				operation.provideKey(this._modificationKey);

				changedList = PropertyChange.createList(this, "currentStateChangingOperation", null,
						this._currentStateChangingOperation);
			}
			else
			{
				throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
			}
		}

		// All operations are added to the _currentOperations regardless
		this._currentOperations.put(operation.getId(), operation);

		// Fire any changed signals
		if (changedList != null)
		{
			// Dispatched only after the operation is in _currentOperations, so listeners see a
			// consistent state.
			_changedSignal.dispatch(changedList);
		}
	}

	/**
	 * Operation complete.
	 * 
	 * @param operation
	 *            the operation
	 */
	@Override
	public synchronized void operationComplete(Operation<?> operation)
	{
		// All operations are removed from _currentOperations regardless
		this._currentOperations.remove(operation.getId());

		// If the currently completed operation was the _currentState changing
		// Operation, GC it.
		if (this._currentStateChangingOperation == operation)
		{

			this._currentStateChangingOperation = null;
			// A new key immediately invalidates the finished operation's key, so any later writes
			// through it throw.
			this._modificationKey = new ModificationKey();

			List<PropertyChange<LibraryModel>> changedList = PropertyChange.createList(this,
					"currentStateChangingOperation", operation, null);

			_changedSignal.dispatch(changedList);
		}
	}

	// ********************//
	// LAST MODIFIED DATE //
	// ********************//

	/**
	 * Gets the server last modified date.
	 * 
	 * @return the server last modified date
	 */
	public synchronized String getServerLastModifiedDate()
	{
		return this._serverLastModifiedDate;
	}

	/**
	 * Sets the server last modified date.
	 * 
	 * @param modificationKey
	 *            the modification key
	 * @param serverLastModifiedDate
	 *            the server last modified date
	 */
	public void setServerLastModifiedDate(ModificationKey modificationKey, String serverLastModifiedDate)
	{
		// Ensure that we have the key
		if (!validateKey(modificationKey))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		synchronized (this)
		{
			_serverLastModifiedDate = serverLastModifiedDate;
		}
	}

	// ********************//
	// IS SIGNED IN //
	// ********************//

	/**
	 * Gets the value of isSignedIn.
	 * 
	 * @return the value of isSignedIn
	 */

	public boolean isSignedIn()
	{
		return _authenticationProvider.isAuthenticated();		
	}

	// ********************//
	// IS CURRENTLY SUBSCRIBED //
	// ********************//

	/**
	 * Checks if is currently subscribed.
	 * 
	 * 
	 * @return true, if is currently subscribed
	 */
	public boolean isCurrentlySubscribed()
	{
		// Triggers the lazy load so the first query reflects stored subscriptions instead of
		// reporting false.
		if (!_haveLoadedSubscriptions.get())
		{

			_getSubscriptions();
		}

		return _activeSubscription != null;
	}

	/**
	 * Determines and updates the isCurrentlySubscribed property.
	 * 
	 * 
	 */
	private void refreshIsCurrentlySubscribed()
	{
		// Called outside the lock on this, so the first use can trigger the load before this
		// method locks this.
		SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();

		boolean foundActiveSubscription = false;
		boolean hasStateChanged = false;

		synchronized (this)
		{
			// Iterate through the list of subscriptions and determine if there
			// exists any where end date is null. If so, the user is currently
			// considered subscribed
			for (Subscription subscription : subscriptions.values())
			{
				// A null end date marks a subscription as active. With several such subscriptions,
				// whichever the map iterates first is chosen.
				if (subscription.getEndDate() == null)
				{
					foundActiveSubscription = true;

					// Determine if the subscription has been assigned as an
					// ActiveSubscription
					if (_activeSubscription != subscription)
					{

						if (this._activeSubscription != null)
						{

							// Remove handler on old _activeSubscription
							this._activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
						}

						this._activeSubscription = subscription;

						// Hook up changed handler on new _activeSubscription
						this._activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);

						hasStateChanged = true;
					}

					break;
				}
			}

			if (!foundActiveSubscription)
			{

				// We're not currently subscribed, _activeSubscription needs to
				// be cleared
				if (this._activeSubscription != null)
				{

					this._activeSubscription = null;
					hasStateChanged = true;
				}
			}
		}

		// Fire the state change event if the isCurrentlySubscribedState has
		// changed
		if (hasStateChanged)
		{
			// Dispatched after the lock is released. The old value is the negation of the new one,
			// which also holds when one active subscription is swapped for another; in that case
			// the dispatch reports false to true even though the user was already subscribed.
			_changedSignal.dispatch(PropertyChange.createList(this, "isCurrentlySubscribed", !foundActiveSubscription,
					foundActiveSubscription));
		}
	}

	public void persist()
	{

		try
		{

			// Subscriptions are persisted before folios, each under the lock on this so that no
			// operation adds or removes any while they are stored. A failure while loading folios is
			// logged, and the remaining folios are skipped.
			Collection<Subscription> activeSubscriptions = _getSubscriptions().values();
			synchronized (this)
			{
				for (Subscription subscription : activeSubscriptions)
				{
					subscription.persist();
				}
			}

			Collection<Folio> activeFolios = _getFolios().values();
			synchronized (this)
			{
				for (Folio folio : activeFolios)
				{
					folio.persist();
				}
			}

		}
		catch (SQLException exception)
		{
			DpsLog.e(DpsLogCategory.DATABASE, exception, "Error when trying to persist LibraryModel state to database");
		}
	}

}
