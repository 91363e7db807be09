package ua.raldaria.isadandroid.model;

import java.util.List;

import ua.raldaria.isadandroid.signal.Signal;

/**
 * A stored library object. Its local storage id is the database key, and its changed signal
 * reports property changes of the object of type T.
 */
public interface Content<T> {
	String getLocalStorageId();

	/**
	 * Each dispatch carries the list of property changes from one update.
	 */
	Signal<List<PropertyChange<T>>> getChangedSignal();
}
