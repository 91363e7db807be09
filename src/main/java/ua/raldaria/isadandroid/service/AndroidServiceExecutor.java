/*
 * Runs Runnables on a thread pool owned by a bound Android Service. When connected, execute hands
 * a command straight to the service; otherwise it queues the command and starts binding once. When
 * the binding connects, the connection callback stores the service and replays the queue through
 * execute. All state is guarded by the executor's own monitor, which both the synchronized methods
 * and the connection callbacks use.
 */
package ua.raldaria.isadandroid.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public final class AndroidServiceExecutor implements Executor {
	private Context _context;
	private ServiceConnection _serviceConnection;
	private Set<Runnable> _runningTasks;

	private boolean _connecting;

	private AndroidService _service;
	private BlockingQueue<Runnable> _queue;

	public AndroidServiceExecutor(final Context context) {
		// The application context is kept so that the binding does not hold an activity or other
		// short-lived context.
		_context = context.getApplicationContext();
		_runningTasks = new HashSet<Runnable>();
		_queue = new LinkedBlockingQueue<Runnable>();
		_serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(final ComponentName name, final IBinder binder) {
				synchronized (AndroidServiceExecutor.this) {
					_service = ((AndroidService.Binder) binder).getService();
					// The commands queued while connecting now run, in the order they came.
					Runnable command;
					while ((command = _queue.poll()) != null) {
						execute(command);
					}
				}
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				// The binding stays, so the service connects again and takes the commands queued
				// meanwhile.
				synchronized (AndroidServiceExecutor.this) {
					_service = null;
				}
			}
		};
	}

	@Override
	public synchronized void execute(final Runnable command) {
		if (_service != null) {
			// We are connected to the service, so just run the command
			_runningTasks.add(command);
			_service.execute(command);
		} else {
			_queue.add(command);

			if (!_connecting) {
				connectToAndroidService();
			}
		}
	}

	private synchronized void connectToAndroidService() {
		if (_service == null) {
			Intent serviceIntent = new Intent(_context, AndroidService.class);
			// If binding fails, the command remains queued and the exception reaches the caller of
			// execute. _connecting stays false, so the next execute tries to bind again.
			if (!_context.bindService(serviceIntent, _serviceConnection, Context.BIND_AUTO_CREATE)) {
				throw new IllegalStateException("Unable to bind to background service!");
			}

			_connecting = true;
		}
	}

	public static final class AndroidService extends Service {
		/**
		 * A cached pool starts threads as needed, so commands handed over may run at the same time
		 * and finish in any order.
		 */
		private Executor _executor = Executors.newCachedThreadPool();
		private Binder _binder = new Binder();

		@Override
		public IBinder onBind(final Intent intent) {
			return _binder;
		}

		public void execute(final Runnable runnable) {
			_executor.execute(runnable);
		}

		public class Binder extends android.os.Binder {
			public AndroidService getService() {
				return AndroidService.this;
			}
		}
	}
}
