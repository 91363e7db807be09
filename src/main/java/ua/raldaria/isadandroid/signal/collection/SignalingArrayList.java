/*
 * An ArrayList that announces its own changes through signals. Each mutating override first lets
 * ArrayList do the work and then dispatches a fresh list of the affected items: additions go to
 * the add signal, removals to the remove signal. All instances share one statically injected
 * factory, and each instance gets its own three signals.
 */
package ua.raldaria.isadandroid.signal.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E> {
	/**
	 * Shared by all instances and read during construction, so it must be set before the first
	 * list is created.
	 */
	@Inject static SignalFactory _signalFactory;
	private static final long serialVersionUID = 4281171889657403472L;

	/**
	 * Payloads are always new lists, so listeners can keep them without seeing later changes to
	 * this list.
	 */
	protected final SignalFactory.SignalImpl<List<E>> _addSignal = _signalFactory.createSignal();

	protected final SignalFactory.SignalImpl<List<E>> _removeSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>> _reorderSignal = _signalFactory.createSignal();


	@Override
	public boolean add(E item) {
		// ArrayList.add always returns true, so in practice every call dispatches a one-item list.
		boolean modified = super.add(item);

		if (modified) {
			List<E> values = new ArrayList<E>();
			values.add(item);
			_addSignal.dispatch(values);
		}

		return modified;
	}

	@Override
	public void add(int location, E object) {
		// An out-of-range index throws here, before anything is dispatched.
		super.add(location, object);
		List<E> values = new ArrayList<E>();
		values.add(object);
		_addSignal.dispatch(values);
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean modified = super.addAll(collection);

		if (modified) {
			// The payload is a copy of the argument. An empty argument returns false, so nothing
			// is dispatched.
			_addSignal.dispatch(new ArrayList<E>(collection));
		}

		return modified;
	}

	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		boolean modified = super.addAll(location, collection);

		if (modified) {
			_addSignal.dispatch(new ArrayList<E>(collection));
		}

		return modified;
	}

	@Override
	public void clear() {
		// The snapshot has to be taken before super.clear(), which empties the contents. Listeners
		// are called afterwards and see the list already empty.
		if (!isEmpty()) {
			List<E> values = new ArrayList<E>(this);
			super.clear();
			_removeSignal.dispatch(values);
		}
	}

	@Override
	public E remove(int location) {
		E removed = null;

		List<E> values = new ArrayList<E>();
		// A removed element that is null sends no signal, even though it was removed.
		if ((removed = super.remove(location)) != null) {
			values.add(removed);
			_removeSignal.dispatch(values);
		}
		return removed;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Object object) {
		boolean modified = super.remove(object);

		if (modified) {
			List<E> values = new ArrayList<E>();
			// The payload is the argument, which may be a different object that is only equal to
			// the stored element.
			values.add((E) object);
			_removeSignal.dispatch(values);
		}

		return modified;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		// The signal carries only the items of this list that the argument removes.
		List<E> values = new ArrayList<E>(this);
		// Taken before removal. For example, with the list [a, b, a, c] and the argument {a}, the
		// payload is [a, a].
		values.retainAll(collection);
		boolean modified = super.removeAll(collection);

		if (modified) {
			_removeSignal.dispatch(values);
		}

		return modified;
	}

	public Signal<List<E>> getAddSignal() {
		return _addSignal;
	}

	public Signal<List<E>> getRemoveSignal() {
		return _removeSignal;
	}

	@Override
	public Signal<List<E>> getReorderSignal() {
		return _reorderSignal;
	}
}
