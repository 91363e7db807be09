/*
 * Records a distribution failure and builds its message from the caller's text, the URL ("Unknown"
 * when null) and the response code. It offers one user-facing alert for INVALID_TICKET and a
 * general distribution error for every other code.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import java.net.URL;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

public class DistributionException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	private final URL _url;
	private final int _responseCode;

	public DistributionException(final ViewerExceptionCode errorCode, final String message, final Throwable throwable, final URL url, final int responseCode)
	{
		super(errorCode, message + "URL: " + (url != null ? url.toString() : "Unknown") + ", ResponseCode: " + responseCode, throwable);
		_url = url;
		_responseCode = responseCode;
	}

	public int getResponseCode()
	{
		return _responseCode;
	}

	@Override
	public String getUserFacingErrorMessage()
	{
		String alertMessage;

		switch (getErrorCode())
		{

		case INVALID_TICKET:
			alertMessage = MainApplication.getResourceString(R.string.error_invalid_ticket);
			break;

		// Every code other than INVALID_TICKET shows the general distribution error.
		default:
			alertMessage = MainApplication.getResourceString(R.string.error_distribution);
			break;
		}

		return alertMessage;
	}
}
