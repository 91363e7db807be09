package ua.raldaria.isadandroid.signal;

/**
 * The new value is stored as the base class's data, so getData() and getNewValue() return the same
 * value.
 */
public class ChangeSignalMessage<T> extends SignalMessage<T> {
	//region Fields
	private T _oldValue;
	//endregion


	//region Creation and Destruction
	public ChangeSignalMessage(final T oldValue, final T newValue, final Object sender) {
		super(newValue, sender);
		_oldValue = oldValue;
	}
	//endregion


	//region Public Methods
	public T getNewValue() {
		return getData();
	}

	public T getOldValue() {
		return _oldValue;
	}
	//endregion
}
