/*
 * A HashMap that reports changed values, without their keys, through an add signal and a remove
 * signal. Each instance creates both signals from a factory injected statically and shared by all
 * maps. Bulk operations dispatch a single signal carrying all affected values rather than one per
 * entry.
 */
package ua.raldaria.isadandroid.signal.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {
	@Inject static SignalFactory _signalFactory;
	private static final long serialVersionUID = 6199928296346095212L;

	/**
	 * Payloads hold values only. Listeners cannot tell which key changed.
	 */
	protected final SignalFactory.SignalImpl<List<V>> _addSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<V>> _removeSignal = _signalFactory.createSignal();

	@Override
	public void clear() {
		// Snapshot before clearing. An empty map sends no signal.
		List<V> removedItems = new ArrayList<V>(values());
		super.clear();
		if (!removedItems.isEmpty()) {
			_removeSignal.dispatch(removedItems);
		}
	}

	public V put(K key, V value) {
		// Dispatches even when replacing an existing key. The replaced old value is returned but
		// is not sent on the remove signal.
		V oldValue = super.put(key, value);
		List<V> addItem = new ArrayList<V>();
		addItem.add(value);
		_addSignal.dispatch(addItem);
		return oldValue;
	}

	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			// Going through super.put bypasses this class's put, so entries trigger no per-item
			// signals. One batch follows instead.
			super.put(entry.getKey(), entry.getValue());
		}
		if (!map.isEmpty()) {
			_addSignal.dispatch(new ArrayList<V>(map.values()));
		}
	}

	@Override
	public V remove(Object key) {
		// A missing key, or a key mapped to null, sends no signal.
		V value = super.remove(key);
		if (value != null) {
			List<V> removedItem = new ArrayList<V>();
			removedItem.add(value);
			_removeSignal.dispatch(removedItem);
		}
		return value;
	}

	/**
	 * Keys that are absent, or that map to null, are skipped. A single signal is sent only if at
	 * least one value was removed.
	 */
	public void removeAll(List<? extends K> keys) {
		List<V> removedItems = new ArrayList<V>();
		V value;
		for (K key : keys) {
			if ((value = super.remove(key)) != null) {
				removedItems.add(value);
			}
		}
		if (!removedItems.isEmpty()) {
			_removeSignal.dispatch(removedItems);
		}
	}

	@Override
	public Signal<List<V>> getAddSignal() {
		return _addSignal;
	}

	@Override
	public Signal<List<V>> getRemoveSignal() {
		return _removeSignal;
	}

	@Override
	public Map<K, V> clone() {
		// Returns a plain HashMap copy, so the copy has no signals.
		return new HashMap<K, V>(this);
	}
}
