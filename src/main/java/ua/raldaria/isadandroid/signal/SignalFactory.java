/*
 * Creates signals. SignalImpl keeps handlers in a WeakHashMap whose Boolean value marks a one-shot
 * handler. Its dispatch, which only the implementation type exposes, calls a snapshot of the
 * handlers outside the lock.
 */
package ua.raldaria.isadandroid.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {
	@Inject
	public SignalFactory() {
	}

	public <T> SignalImpl<T> createSignal() {
		return new SignalImpl<>();
	}

	public static class SignalImpl<T> implements Signal<T> {
        /**
         * Handlers are held weakly, so one with no other strong reference may be dropped and never
         * called. Adding the same handler again replaces its flag.
         */
        private WeakHashMap<Handler<T>, Boolean> _listeners;

		private SignalImpl() {
			_listeners = new WeakHashMap<>();
		}

		@Override
		public void add(final Handler<T> callback) {
			synchronized (this) {
				_listeners.put(callback, false);
			}
		}

		@Override
		public void addOnce(final Handler<T> callback) {
			synchronized (this) {
				_listeners.put(callback, true);
			}
		}

		@Override
		public void remove(final Handler<T> callback) {
			synchronized (this) {
				_listeners.remove(callback);
			}
		}

		@Override
		public void removeAll() {
			synchronized (this) {
				_listeners.clear();
			}
		}

		public void dispatch(T data) {
			List<Handler<T>> listeners = new ArrayList<>();

			// Grab all active and single-use callbacks
			synchronized (this) {
				Iterator<Map.Entry<Handler<T>, Boolean>> iterator = _listeners.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Handler<T>, Boolean> entry = iterator.next();
					listeners.add(entry.getKey());

					// One-shot handlers leave the map while it is copied, so a second dispatch
					// cannot call them again. Calling outside the lock lets handlers add or remove
					// handlers without touching the set being iterated.
					if (entry.getValue()) {
						iterator.remove();
					}
				}
			}

			// Invoke all collected callbacks
			for (Handler<T> callback : listeners) {
				callback.onDispatch(data);
			}
		}
	}
}
