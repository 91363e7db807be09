/*
 * Marks purchasing failures with the PURCHASING_EXCEPTION code. It replaces a null message with a
 * default text and keeps an optional numeric alert-message id, which is 0 unless supplied.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

public class PurchasingException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	private final int _alertMessageId;

	public PurchasingException(final String message)
	{
		this(message, 0);
	}

	public PurchasingException(final String message, final int alertMessageId)
	{
		super(ViewerExceptionCode.PURCHASING_EXCEPTION, message != null ? message : "Unknown purchasing exception");
		_alertMessageId = alertMessageId;
	}

	public int getAlertMessageId()
	{
		return _alertMessageId;
	}
}
