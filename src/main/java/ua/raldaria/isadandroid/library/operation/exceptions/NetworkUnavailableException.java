/*
 * Fixes the error code to NETWORK_UNAVAILABLE with an empty message and always shows the
 * network-unavailable alert; it takes no arguments, so it carries no cause.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

public class NetworkUnavailableException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException()
	{
		super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
	}

	@Override
	public String getUserFacingErrorMessage()
	{
		return MainApplication.getResourceString(R.string.error_network_unavailable);
	}
}
