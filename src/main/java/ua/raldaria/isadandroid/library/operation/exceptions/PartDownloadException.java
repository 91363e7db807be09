/*
 * Carries a part download failure's error code, message and optional cause;
 * SectionDownloadException reads that code to decide which kind of failure a section download
 * suffered.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

public class PartDownloadException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	public PartDownloadException(ViewerExceptionCode exceptionCode, String message)
	{
		super(exceptionCode, message);
	}

	public PartDownloadException(ViewerExceptionCode exceptionCode, String message, Throwable cause)
	{
		super(exceptionCode, message, cause);
	}

}
