package ua.raldaria.isadandroid.signal;

/**
 * Pairs a payload with the object that sent it. Both may be null, since nothing is checked.
 */
public class SignalMessage<T> {
	//region Fields
	private T      _data;
	private Object _sender;
	//endregion


	//region Creation and Destruction
	public SignalMessage(T data, Object sender) {
		_data = data;
		_sender = sender;
	}
	//endregion


	//region Public Methods
	public T getData() {
		return _data;
	}

	public Object getSender() {
		return _sender;
	}
	//endregion
}
