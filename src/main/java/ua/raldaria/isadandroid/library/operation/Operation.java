package ua.raldaria.isadandroid.library.operation;

import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import ua.raldaria.isadandroid.ViewerExceptionCode;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.operation.exceptions.OperationException;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Section;
import ua.raldaria.isadandroid.persistence.PostConstruct;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ModificationKey;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * <p>
 * This is a base-class for asynchronous operations. There are a number of
 * typical components to an operation class. Firstly, each operation should
 * extend this class. The super-class implements {@link #run()}, and this method
 * should never be overridden. It manages thread execution as well as the
 * startup, completion(clean or failed), pausing, resuming, and cancelling of operations.
 * </p>
 * <p>
 * Each operation can have property of 'State', indicating the current state of the
 * operation. Sub-classes will override {@link #doWork()} to perform the work of
 * this operation. They should also periodically call
 * {@link #checkForInterruption()}, which will manage pausing/resuming, and
 * cancellation. {@link #isCancelable()}, {@link #isPausable()} and {@link #isDeterminate()}
 * determine what an operation can do to itself.
 * </p>
 * <p>
 * Operations should periodically update the progress state of the operation via
 * {@link #updateProgress(Object)}. The progress can be any object - most
 * commonly a number of some sort, from a {@link Float} to an {@link Integer}.
 * Operations should also specify through the
 * {@link #isDeterminate()} property whether they can report their progress by
 * some finite indication like a percentage, or simply report when the task is
 * continuing. For example, a download operation would be determinate, because
 * it possible to know how many total bytes need to be received, and reports the
 * percent of the total amount received. A loading the database operation may
 * have only reasonable way to represent progress - a loading spinner. In such
 * cases, this operation should have 'indeterminate' progress.
 * </p>
 * 
 * @param <T> the type of the progress value
 */
public class Operation<T> implements PostConstruct, Runnable {

	@Inject
	BackgroundExecutor _executor;

	private CountDownLatch _latch;

	@Inject
	OperationManager _operationManager;
	protected AtomicBoolean _started;
	private boolean _hasPostConstructed;

	private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
	private SignalFactory.SignalImpl<Operation<T>> _removedSignal;
	private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
	private SignalFactory.SignalImpl<Operation<T>> _progressSignal;

	@Inject
	SignalFactory _signalFactory;
	

	/**
	 * Looks up a persisted operation by id, trying each DAO in turn for the owner type. Returns
	 * null when nothing matches or when the owner is neither a Folio nor a Section.
	 */
	public static Operation<?> getOperationById(OperationOwner o, String id) throws SQLException {
		if (o instanceof Folio) {
			Operation<?> op = FolioDownload.getDao().queryForId(id);
			if (op != null) {
				return op;
			} else {
				op = FolioUpdate.getDao().queryForId(id);
				if (op != null) {
					return op;
				} else {
					op = FolioArchive.getDao().queryForId(id);
					if (op != null) {
						return op;
					} else {
						DpsLog.w(DpsLogCategory.DATABASE,
								"Unable to load Operation associated with Folio [%s]",
								id);
						return null;
					}
				}
			}

		} else if (o instanceof Section) {
			Operation<?> op = SectionDownload.getDao().queryForId(id);
			if (op != null) {
				return op;
			} else {
				op = SectionUpdate.getDao().queryForId(id);
				if (op != null) {
					return op;
				} else {
					DpsLog.w(DpsLogCategory.DATABASE,
							"Unable to load Operation associated with Section [%s]",
							id);
					return null;
				}
			}
		}
		return null;
	}

	@DatabaseField(columnName = "id", id = true)
	private String _id;
	protected OperationOwner _owner;
	private Object _stateLock;
	@DatabaseField(columnName = "state")
	private OperationState _state;
	private Throwable _throwable;
	protected T _progress;
	@DatabaseField(columnName = "isCancelable")
	protected boolean _isCancelable;
	@DatabaseField(columnName = "isPausable")
	protected boolean _isPausable;
	@DatabaseField(columnName = "isDeterminate")
	protected boolean _isDeterminate;
	@DatabaseField(columnName = "isFailureTerminal")
	protected boolean _isFailureTerminal;
	protected ModificationKey _key;

	protected final Object _idLock;
	protected final Object _throwableLock;
	protected final Object _progressLock;
	protected final Object _isFailureTerminalLock;
	@DatabaseField(columnName = "isStateChanging")
	private boolean _isStateChanging;

	public static class DoubleStartException extends Exception {

		public DoubleStartException(String message) {
			super(message);
		}

		private static final long serialVersionUID = 8758051277016709586L;

	}

	public static class PausedException extends CancellationException {
		private static final long serialVersionUID = 1L;

	}

	public static class SuspensionException extends CancellationException {
		private static final long serialVersionUID = 1L;

	}

	protected Operation(boolean isStateChanging) {

		_id = null;
		// Counted down exactly once per run in triggerCompletion; resume() replaces it before a
		// restart.
		_latch = new CountDownLatch(1);
		_started = new AtomicBoolean(false);

		_stateLock = new Object();
		_state = OperationState.INITIALIZED;
		_throwable = null;
		_progress = null;
		_isCancelable = false;
		_isPausable = false;
		_isDeterminate = false;
		// Failure is terminal by default, so a failed operation is cleaned up and removed instead
		// of staying around to be resumed.
		_isFailureTerminal = true;
		_isStateChanging = isStateChanging;
		_hasPostConstructed = false;
		_key = null;

		_idLock = new Object();
		_throwableLock = new Object();
		_progressLock = new Object();
		_isFailureTerminalLock = new Object();
	}

	public Operation() {
		this(false);
	}

	/**
	 * Must run after injection. An operation restored as ACTIVE cannot still be running in this
	 * process, so it becomes PAUSED and must be resumed.
	 */
	public void postConstruct() {
		this._hasPostConstructed = true;

		if (this.isActive()) {
			this._state = OperationState.PAUSED;
		}
		this._workDoneSignal = this._signalFactory.<Operation<T>> createSignal();
		this._removedSignal = this._signalFactory.<Operation<T>> createSignal();
		this._progressSignal = this._signalFactory.<Operation<T>> createSignal();
		this._stateChangeSignal = this._signalFactory.<Operation<T>> createSignal();
		this._operationManager.registerOperation(this);
	}

	public boolean shouldPostConstruct() {
		return !this._hasPostConstructed;
	}

	public void setOwner(OperationOwner owner) {
		if (owner != null) {
			this._owner = owner;
			this._owner.registerOperation(this);
		}
	}

	public void start(Executor executor) throws DoubleStartException {
		// getAndSet makes this check atomic, so only one caller ever reaches execute.
		if (this._started.getAndSet(true)) {
			throw new DoubleStartException(
					"An Operation can't be started more than once");
		} else {
			executor.execute(this);
		}
	}

	public void run() {
		// Name the thread after this operation while it runs
		final Thread t = Thread.currentThread();		
		final String name = t.getName();
		t.setName(getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));

		// Also set here so that run() called directly, without start(), still completes through
		// triggerCompletion.
		this._started.set(true);

		try {

			// If the state is not INITIALIZED, it may be PAUSED, CANCELLED or SUSPENDED; the check
			// below blocks or throws accordingly.
			if (!this.compareAndSetState(OperationState.INITIALIZED,
					OperationState.ACTIVE)) {
				this.checkForInterruption();
			}

			this.doWork();

			// A failed CAS means doWork ended while interrupted. Once a pause has been resumed,
			// the state is ACTIVE again and the second CAS succeeds.
			if (!this.compareAndSetState(OperationState.ACTIVE,
					OperationState.COMPLETED)) {
				this.checkForInterruption();
				this.compareAndSetState(OperationState.ACTIVE,
						OperationState.COMPLETED);
			}

		} catch (final PausedException e) {
			// The operation stays PAUSED; resume() starts it again.
		} catch (final SuspensionException e) {
			this.setState(OperationState.SUSPENDED);
		} catch (final CancellationException e) {
			this.setState(OperationState.CANCELLED);
		} catch (final Throwable e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);

			synchronized (_throwableLock) {
				this._throwable = e;
			}
			this.setState(OperationState.FAILED);
			// A non-terminal failure keeps its resources so it can be resumed later.
			if (this.isFailureTerminal()) {
				this.cleanUp();
			}
		}

		try {
			this.triggerCompletion(false);
		} catch (final OperationException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
		}
		
		// Restore the thread name.
		t.setName(name);
	}

	protected void triggerCompletion(final boolean forceRemoval)
			throws OperationException {
		// The work-done signal fires only when the operation had started, and the flag is cleared
		// so resume() can start it again.
		if (this._started.getAndSet(false)) {

			if (this._latch.getCount() == 0) {
				throw new OperationException(
						ViewerExceptionCode.DOUBLE_COMPLETION,
						"triggerCompletion has already been called!");
			}

			this._latch.countDown();
			this._workDoneSignal.dispatch(this);
		}

		// A non-terminal FAILED operation, like a PAUSED one, stays registered with its owner and
		// manager unless removal is forced.
		if (forceRemoval
				|| (this.getState() != OperationState.FAILED
				|| this.isFailureTerminal()) && this.getState() != OperationState.PAUSED) {
			this._owner.operationComplete(this);
			this._operationManager.operationComplete(this);
			this._removedSignal.dispatch(this);
		}
	}

	/**
	 * Subclasses should override this method to perform the work of the
	 * operation.
	 * 
	 * @throws Throwable
	 */
	protected void doWork() throws Throwable {

	}

	/**
	 * Synchronized on this so waitForResume can call wait(). PAUSED blocks until resume, or throws
	 * PausedException when forceThrow is set. CANCELLED cleans up first; SUSPENDED throws without
	 * cleaning up.
	 */
	protected synchronized void checkForInterruption(final boolean forceThrow)
			throws InterruptedException {
		if (this.wasInterrupted()) {
			if (!this.isPaused()) {
				if (this.isCancelled()) {
					this.cleanUp();
					throw new CancellationException();
				} else {
					throw new SuspensionException();
				}
			}

			try {
				if (forceThrow) {
					throw new PausedException();
				}
				this.waitForResume();
			} catch (final InterruptedException e) {
				if (this.isCancelled()) {
					this.cleanUp();
					throw new CancellationException();
				} else if (this.isSuspended()) {
					throw new SuspensionException();
				} else {
					throw e;
				}
			}
		}
	}

	protected void checkForInterruption() throws InterruptedException {
		this.checkForInterruption(false);
	}

	protected boolean wasInterrupted() {
		synchronized (this._stateLock) {
			return this._state == OperationState.PAUSED
					|| this._state == OperationState.CANCELLED
					|| this._state == OperationState.SUSPENDED;
		}
	}

	/**
	 * Loops to guard against spurious wakeups. resume, cancel and suspend all call notifyAll on
	 * this.
	 */
	protected void waitForResume() throws InterruptedException {
		while (this.getState() == OperationState.PAUSED) {
			this.wait();

			synchronized (this._stateLock) {
				if (this._state == OperationState.CANCELLED
						|| this._state == OperationState.SUSPENDED) {
					throw new InterruptedException(
							"Operation was halted via cancel or suspend");
				}
			}
		}
	}

	protected void updateProgress(final T progress) {

		synchronized (_progressLock) {
			this.setProgress(progress);

			// The signal is null before postConstruct, so early progress updates are stored but
			// not dispatched.
			if (this._progressSignal != null) {
				this._progressSignal.dispatch(this);
			}
		}
	}

	protected void setProgress(final T progress) {
		synchronized (_progressLock) {
			this._progress = progress;
		}
	}

	protected void cleanUp() {

	}

	/**
	 * @return true if the state was CAS'd
	 */
	public boolean compareAndSetState(final OperationState expect,
			final OperationState update) {
		synchronized (this._stateLock) {
			if (this._state.equals(expect)) {
				this.setState(update);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns true if the operation is already PAUSED. Otherwise it only succeeds from ACTIVE or
	 * INITIALIZED, and only when the operation is pausable.
	 */
	public boolean pause() {
		synchronized (_stateLock) {
			if (!this._state.equals(OperationState.PAUSED)) {
				if (this._isPausable
						&& (this._state.equals(OperationState.ACTIVE) || this._state
								.equals(OperationState.INITIALIZED))) {
					this.setState(OperationState.PAUSED);
				} else {
					return false;
				}
			}

			return true;
		}
	}

	public boolean resume() {
		boolean resumed = true;
		// Locks this before _stateLock, the same order a paused worker uses, so notifyAll can wake
		// it.
		synchronized (this) {
			synchronized (_stateLock) {
				if (this._state.equals(OperationState.PAUSED)) {
					this.setState(OperationState.ACTIVE);

					this.notifyAll();

					resumed = true;
				} else {
					resumed = false;
				}
			}
		}

		// A stopped operation, for example FAILED, SUSPENDED or restored from storage, is
		// restarted on the injected executor with a fresh latch.
		if (!this._started.get()) {
			try {
				this.setState(OperationState.ACTIVE);
				this._throwable = null;
				this._latch = new CountDownLatch(1);
				this.start(this._executor);
				resumed = true;
			} catch (final DoubleStartException e) {
				DpsLog.w(DpsLogCategory.OPERATIONS, e,
						"Tried to start this operation [%s], but it was already started.",
						this);
			}
		}

		return resumed;
	}

	public boolean cancel() {
		if (this._isCancelable) {
			boolean wasFailed;
			boolean wasCancelled;

			synchronized (_stateLock) {
				wasFailed = this._state == OperationState.FAILED;
				wasCancelled = this._state == OperationState.CANCELLED;

				this.setState(OperationState.CANCELLED);
			}

			// Parses as (started and not failed) or already cancelled: in that case the running
			// worker sees the state change and cleans up itself.
			if (this._started.get() && !wasFailed || wasCancelled) {
				/*
				 * a running operation is woken up so that it notices the
				 * cancellation itself
				 */
				synchronized (this) {
					this.notifyAll();
				}
			} else {
				/*
				 * not running (or already failed), so clean up and complete
				 * the operation here
				 */
				this.cleanUp();
				try {
					this.triggerCompletion(true);
				} catch (final OperationException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}

			return true;
		} else {

			return false;
		}
	}

	public boolean suspend() {
		this.setState(OperationState.SUSPENDED);
		synchronized (this) {
			this.notifyAll();
		}

		// Completion is forced on the executor so the caller is not blocked by the owner and
		// manager callbacks.
		this._executor.execute(new Runnable() {
			public void run() {
				try {
					Operation.this.triggerCompletion(true);
				} catch (final OperationException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}
		});

		return true;
	}

	public String getId() {
		synchronized (_idLock) {
			return this._id;
		}
	}

	public void setId(String id) {
		synchronized (this._idLock) {
			this._id = id;
		}
	}

	public OperationOwner getOwner() {
		return this._owner;
	}

	public OperationState getState() {
		synchronized (_stateLock) {
			return this._state;
		}
	}

	@SuppressWarnings("unchecked")
	protected OperationState setState(final OperationState state) {
		synchronized (_stateLock) {
			final OperationState previousState = this._state;

			if (!this._state.equals(state)) {
				this._state = state;

				if (this._stateChangeSignal != null) {
					this._stateChangeSignal.dispatch(this);
				}
			}

			return previousState;
		}
	}

	public boolean isActive() {
		return this.getState() == OperationState.ACTIVE;
	}

	public boolean isCancelled() {
		return this.getState() == OperationState.CANCELLED;
	}

	public boolean isPaused() {
		return this.getState() == OperationState.PAUSED;
	}

	public boolean isSuspended() {
		return this.getState() == OperationState.SUSPENDED;
	}

	public boolean isDone() {
		// Relies on the enum order: COMPLETED and every constant declared after it count as done.
		return this.getState().compareTo(OperationState.COMPLETED) >= 0;
	}

	public boolean isCancelable() {
		return this._isCancelable;
	}

	public boolean isPausable() {
		return this._isPausable;
	}

	public boolean isDeterminate() {
		return this._isDeterminate;
	}

	public boolean isFailureTerminal() {
		synchronized (_isFailureTerminalLock) {
			return this._isFailureTerminal;
		}
	}

	public T getProgress() {
		synchronized (_progressLock) {
			return this._progress;
		}
	}

	public Throwable getThrowable() {
		synchronized (this._throwableLock) {
			return this._throwable;
		}
	}

	public boolean isStateChanging() {
		return this._isStateChanging;
	}

	public Signal<Operation<T>> getWorkDoneSignal() {
		return this._workDoneSignal;
	}

	public Signal<Operation<T>> getStateChangeSignal() {
		return this._stateChangeSignal;
	}

	public Signal<Operation<T>> getRemovedSignal() {
		return this._removedSignal;
	}

	public Signal<Operation<T>> getProgressSignal() {
		return this._progressSignal;
	}

	public void provideKey(final ModificationKey k) {
		this._key = k;
	}

}
