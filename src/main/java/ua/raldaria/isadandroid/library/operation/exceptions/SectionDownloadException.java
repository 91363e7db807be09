/*
 * Combines the failures of a section download into one exception. The constructor derives a single
 * error code from the list of causes, keeps the list, and chains a cause only when there is
 * exactly one. The printStackTrace overrides print every cause as suppressed when there are
 * several, and getUserFacingErrorMessage turns the derived code into an alert string.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

public class SectionDownloadException extends ViewerException
{
	private final static long serialVersionUID = 1L;

	private final List<Throwable> _throwables;

	public SectionDownloadException(String message, List<Throwable> throwables)
	{
		// getDominantCauseError accepts a null list, but throwables.size() here does not, so the
		// list must be non-null. An empty list gives UNKNOWN_ERROR and no cause.
		super(getDominantCauseError(throwables), message, (throwables.size() == 1) ? throwables.iterator().next() : null);

		_throwables = throwables;
	}

	@Override
	public void printStackTrace(PrintStream err)
	{
		super.printStackTrace(err);

		// With one throwable the list is not printed again, because that throwable was passed as
		// the cause; the list is printed only for two or more.
		if(_throwables.size() > 1)
		{
			for(Throwable throwable : _throwables)
			{
				err.append("\tSuppressed: ");
				throwable.printStackTrace(err);
			}
		}
	}

	public void printStackTrace(PrintWriter err)
	{
		super.printStackTrace(err);

		if(_throwables.size() > 1)
		{
			for(Throwable throwable : _throwables)
			{
				err.append("\tSuppressed: ");
				throwable.printStackTrace(err);
			}
		}
	}

	@Override
	public String getUserFacingErrorMessage()
	{
		switch(getErrorCode())
		{
		case NETWORK_UNAVAILABLE:
			return MainApplication.getResourceString(R.string.error_network_unavailable);
		case INVALID_MD5:
			return MainApplication.getResourceString(R.string.error_invalid_md5);
		case SD_FILESYSTEM_ERROR:
			return MainApplication.getResourceString(R.string.error_external_storage);
		case NO_FREE_DISK_SPACE:
			return MainApplication.getResourceString(R.string.error_not_enough_space);
		case FULFILLMENT_ERROR:
			return MainApplication.getResourceString(R.string.error_download_failed);
		case ENTITLEMENT_ERROR:
			return MainApplication.getResourceString(R.string.error_entitlement);
		default:
			return MainApplication.getResourceString(R.string.error_download_failed);
		}
	}

	/**
	 * Reduces one cause to the few codes the vote below understands. Any DistributionException
	 * becomes FULFILLMENT_ERROR. A PartDownloadException keeps NETWORK_UNAVAILABLE or INVALID_MD5
	 * and folds its two filesystem codes and EXTRACTION_EXCEPTION into SD_FILESYSTEM_ERROR.
	 * Everything else, including other PartDownloadException codes, is UNKNOWN_ERROR.
	 */
	private static ViewerExceptionCode getErrorCodeFromThrowable(final Throwable throwable)
	{
		ViewerExceptionCode errorCode = ViewerExceptionCode.UNKNOWN_ERROR;

		if(throwable instanceof DistributionException)
		{
			errorCode = ViewerExceptionCode.FULFILLMENT_ERROR;
		}
		else if(throwable instanceof PartDownloadException)
		{
			PartDownloadException partDownloadException = (PartDownloadException)throwable;
			switch(partDownloadException.getErrorCode())
			{
			case NETWORK_UNAVAILABLE:
				errorCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
				break;
			case INVALID_MD5:
				errorCode = ViewerExceptionCode.INVALID_MD5;
				break;
			case SD_FILESYSTEM_ERROR:
			case INTERNAL_FILESYSTEM_EXCEPTION:
			case EXTRACTION_EXCEPTION:
				errorCode = ViewerExceptionCode.SD_FILESYSTEM_ERROR;
				break;
			default:
				break;
			}
		}
		return errorCode;
	}

	public static ViewerExceptionCode getDominantCauseError(List<Throwable> throwables)
	{
		ViewerExceptionCode errorCode = ViewerExceptionCode.UNKNOWN_ERROR;
		if(throwables != null && throwables.size() != 0)
		{
			if(throwables.size() == 1)
			{
				Throwable throwable = throwables.get(0);
				errorCode = getErrorCodeFromThrowable(throwable);
			}
			else
			{
				Collection<ViewerExceptionCode> causes = new ArrayList<ViewerExceptionCode>();
				for(Throwable throwable : throwables)
				{
					// A single filesystem failure outweighs every other cause and ends the vote at
					// once.
					if(getErrorCodeFromThrowable(throwable) == ViewerExceptionCode.SD_FILESYSTEM_ERROR)
					{
						return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
					}
					causes.add(getErrorCodeFromThrowable(throwable));
				}

				int unknownCount = 0;
				int networkUnavailableCount = 0;
				int distributionExceptionCount = 0;
				for(ViewerExceptionCode errCode : causes)
				{
					switch(errCode)
					{
					case NETWORK_UNAVAILABLE:
						networkUnavailableCount++;
						break;
					case FULFILLMENT_ERROR:
						distributionExceptionCount++;
						break;
					case UNKNOWN_ERROR:
					// INVALID_MD5 has no case of its own, so with several causes it counts as
					// unknown.
					default:
						unknownCount++;
						break;
					}
				}

				// A code wins outright when it covers more than half the causes. Otherwise, when
				// network and fulfillment failures each reach at least a third, the result is
				// NETWORK_UNAVAILABLE. With 5 causes, maxFloor and maxCeiling are both 2, so 2
				// network, 2 fulfillment and 1 unknown pass no majority test and give
				// NETWORK_UNAVAILABLE. If nothing matches, errorCode stays UNKNOWN_ERROR.
				int maxFloor = (int)Math.floor((double)throwables.size() / 2);
				int maxCeiling = (int)Math.ceil((double)throwables.size() / 3);

				if(networkUnavailableCount > maxFloor)
				{
					errorCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
				}
				else if(unknownCount > maxFloor)
				{
					errorCode = ViewerExceptionCode.UNKNOWN_ERROR;
				}
				else if(distributionExceptionCount > maxFloor)
				{
					errorCode = ViewerExceptionCode.FULFILLMENT_ERROR;
				}
				else if(networkUnavailableCount >= maxCeiling && distributionExceptionCount >= maxCeiling)
				{
					errorCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
				}
			}
		}

		return errorCode;
	}
}
