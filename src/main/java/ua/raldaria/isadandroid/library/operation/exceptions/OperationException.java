/*
 * A plain ViewerException for operation failures that passes the code and message through and adds
 * no user-facing message of its own.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

public class OperationException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	public OperationException(ViewerExceptionCode code, String message)
	{
		super(code, message);
	}
}
