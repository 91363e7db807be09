/*
 * Base for application errors that carry a ViewerExceptionCode, a flag marking the failure as
 * temporary, and an optional user-facing message that subclasses may supply.
 */
package ua.raldaria.isadandroid;

public abstract class ViewerException extends Exception {
	
	public boolean temporary;
	private static final long serialVersionUID = 1L;
	private final ViewerExceptionCode _errorCode;

	public ViewerException(ViewerExceptionCode code, String message, Throwable e) {
		// The code is appended by its constant name: message "Load failed" with NOT_FOUND gives
		// "Load failed (Code NOT_FOUND)", not the number 1410.
		super(message + " (Code " + code + ")", e);
		_errorCode = code;
		// Constructors without the flag treat the failure as not temporary.
		this.temporary = false;
	}

	public ViewerException(ViewerExceptionCode code, String message) {
		super(message + " (Code " + code + ")");
		_errorCode = code;
		this.temporary = false;
	}

	public ViewerException(ViewerExceptionCode code, String message, Throwable e, boolean temporary) {
		super(message + " (Code " + code + ")", e);
		_errorCode = code;
		this.temporary = temporary;
	}
	public ViewerException(ViewerExceptionCode code, String message, boolean temporary) {
		super(message + " (Code " + code + ")");
		_errorCode = code;
		this.temporary = temporary;
	}

	public ViewerExceptionCode getErrorCode() {
		return _errorCode;
	}
	
	/**
	 * @return A user facing error message or null if not set.
	 */
	public String getUserFacingErrorMessage() {
		return null;
	}
}
