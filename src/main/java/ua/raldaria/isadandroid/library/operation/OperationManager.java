package ua.raldaria.isadandroid.library.operation;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.signal.collection.SignalingHashMap;
import ua.raldaria.isadandroid.signal.collection.SignalingMap;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * OperationManager is a Singleton that keeps track of all operations currently
 * being run. Methods are thread-safe. 
 */
@Singleton
public class OperationManager
{
	/**
	 * The lock guards only put, remove and the returned reference. Callers iterating the map must
	 * still synchronize on it, as getCurrentOperations says.
	 */
	private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private Lock _readLock = _lock.readLock();
	private Lock _writeLock = _lock.writeLock();
	private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	
	BackgroundExecutor _executor;
	
	/**
	 * The next id is requested ahead of time on the background executor, so registerOperation
	 * waits only if that request has not yet finished.
	 */
	private FutureTask<String> _uuidRequest = null;
	private Callable<String> _uuidCallable = new Callable<String>()
	{
		@Override
		public String call() throws Exception
		{
			// Produces ids such as "Native-" followed by the 36-character UUID string.
			return "Native-" + UUID.randomUUID();
		}
	};

	@Inject
	public OperationManager(BackgroundExecutor executor)
	{
		super();
		_executor = executor;
		_uuidRequest = new FutureTask<String>(_uuidCallable);
		_executor.execute(_uuidRequest);
	}
	
	/**
	 * Returns the collection of current operations. Iteration through this collection
	 * must be done inside a synchronized(getCurrentOperations()) block, and the 
	 * getCurrentOperations() object must be used as the monitor.
	 */
	public SignalingMap<String, Operation<?>> getCurrentOperations()
	{
		_readLock.lock();
		try
		{
			return _currentOperations;
		}
		finally
		{
			_readLock.unlock();
		}
	}
	
	void registerOperation(Operation<?> operation)
	{
		_writeLock.lock();
		try
		{
			// Only operations without an id get a generated one. A given id is used as it is, and
			// a duplicate id replaces the earlier entry in the map.
			if (operation.getId() == null)
			{
				try
				{
					operation.setId(generateOperationId());
				}
				catch (InterruptedException exception)
				{
					// The wait for the prefetched id was cut short: the id is made here, and the
					// interruption is kept for the caller.
					operation.setId("Native-" + UUID.randomUUID());
					Thread.currentThread().interrupt();
					DpsLog.e(DpsLogCategory.OPERATIONS, exception, "Unexpected InterruptionException when generating Operation ID");
				}
				catch (ExecutionException e)
				{
					// this should never occur
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
				}
			}
			_currentOperations.put(operation.getId(), operation);
		}
		finally
		{
			_writeLock.unlock();
		}
	}
	
	void operationComplete(Operation<?> operation)
	{
		_writeLock.lock();
		try
		{
			// Removes whatever is stored under this id, even if another operation with the same id
			// replaced this one.
			_currentOperations.remove(operation.getId());
		}
		finally
		{
			_writeLock.unlock();
		}
	}
	
	/**
	 * Called only while the write lock is held, so only one thread at a time replaces
	 * _uuidRequest.
	 */
	private String generateOperationId() throws InterruptedException, ExecutionException
	{
		try
		{
			return _uuidRequest.get();
		}
		finally
		{
			// This runs in finally, so a fresh request is queued even when get threw. A failed
			// future is therefore never read twice.
			_uuidRequest = new FutureTask<String>(_uuidCallable);
			_executor.execute(_uuidRequest);
		}
	}
}
