/*
 * Subscription contract for an event: handlers join for every dispatch or only the next one, and
 * can leave.
 */
package ua.raldaria.isadandroid.signal;

public interface Signal<T> {
	public interface Handler<T> {
		public void onDispatch(T data);
	}

	public void add(Signal.Handler<T> callback);

	public void addOnce(Signal.Handler<T> callback);

	public void remove(Signal.Handler<T> callback);

	public void removeAll();
}
