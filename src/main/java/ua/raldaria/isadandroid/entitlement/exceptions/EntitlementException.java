/*
 * Exception for failures with the entitlement server that carries a ViewerExceptionCode and a
 * temporary flag, and maps its code to a localized message for the user.
 */
package ua.raldaria.isadandroid.entitlement.exceptions;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

/**
 * A failed exchange with the entitlement server. Network failures are temporary, so a sign-in
 * can tell the user to retry.
 */
public class EntitlementException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public EntitlementException(ViewerExceptionCode code, String message) {
		super(code, message);
	}

	public EntitlementException(ViewerExceptionCode code, String message, Throwable cause, boolean temporary) {
		super(code, message, cause, temporary);
	}

	@Override
	public String getUserFacingErrorMessage() {
		// Only NETWORK_UNAVAILABLE and INVALID_TICKET have their own text; every other code, e.g.
		// PARSE_ERROR or NOT_FOUND, shows the general entitlement error.
		switch (getErrorCode()) {
		case NETWORK_UNAVAILABLE:
			return MainApplication.getResourceString(R.string.error_network_unavailable);
		case INVALID_TICKET:
			return MainApplication.getResourceString(R.string.error_invalid_ticket);
		default:
			return MainApplication.getResourceString(R.string.error_entitlement);
		}
	}
}
