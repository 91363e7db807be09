/*
 * A read-only map view that exposes the add and remove signals carrying changed values. Consumers
 * can query and observe the map but cannot modify it, and clone hands them a separate copy.
 */
package ua.raldaria.isadandroid.signal.collection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ua.raldaria.isadandroid.signal.Signal;

public interface SignalingMap<K, V> {
	public int size();
	public boolean isEmpty();
	public boolean containsKey(Object key);
	public boolean containsValue(Object value);
	public V get(Object key);
	public Collection<V> values();
	public Set<K> keySet();
	public Signal<List<V>> getAddSignal();
	public Signal<List<V>> getRemoveSignal();
	public Map<K, V> clone();
}
