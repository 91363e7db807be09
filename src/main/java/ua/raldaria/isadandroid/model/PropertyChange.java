package ua.raldaria.isadandroid.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of an object: its name and its old and new values. Changed signals carry
 * lists of these.
 */
public class PropertyChange<T> {
    private final T _changedObject;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    /**
     * Old and new values may be null, as when an end date is set or cleared.
     */
    public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue) {
        _changedObject = changedObject;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    /**
     * A new, modifiable list holding this one change, ready to dispatch or to add more changes to.
     */
    public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName,
            Object oldValue, Object newValue) {
        // The list is an ArrayList, so callers can add further changes of the same object before
        // dispatching.
        List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();
        list.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue));
        return list;
    }

    public T getChangedObject() {
        return _changedObject;
    }

    public String getPropertyName() {
        return _propertyName;
    }
}
