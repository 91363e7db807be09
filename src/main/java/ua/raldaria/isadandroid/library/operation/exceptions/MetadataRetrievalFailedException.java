/*
 * Signals that metadata could not be retrieved; the message is always empty, and the user-facing
 * alert is the same download-failed string whatever the error code. UNKNOWN_ERROR is used when no
 * code is given.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

public class MetadataRetrievalFailedException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	public MetadataRetrievalFailedException(ViewerExceptionCode exceptionCode)
	{
		super(exceptionCode, "");
	}

	public MetadataRetrievalFailedException()
	{
		this(ViewerExceptionCode.UNKNOWN_ERROR);
	}

	@Override
	public String getUserFacingErrorMessage()
	{
		return MainApplication.getResourceString(R.string.error_download_failed);
	}

}
