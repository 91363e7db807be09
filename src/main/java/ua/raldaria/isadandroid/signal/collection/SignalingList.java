/*
 * A read-only view of a list plus its add, remove and reorder signals. Consumers can observe
 * changes without gaining any way to mutate the list.
 */
package ua.raldaria.isadandroid.signal.collection;

import java.util.List;

import ua.raldaria.isadandroid.signal.Signal;

public interface SignalingList<E> extends Iterable<E> {
	public E get(int location);
	public int size();
	public Signal<List<E>> getAddSignal();
	public Signal<List<E>> getRemoveSignal();
	public Signal<List<E>> getReorderSignal();
	public <T> T[] toArray(T[] array);
}
