/*
 * Reports a folio download failure and maps its error code to a user-facing alert string from the
 * application resources; codes without a matching case produce a null message.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;

public class FolioDownloadException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	public FolioDownloadException(final ViewerExceptionCode errorCode, final String message)
	{
		super(errorCode, message);
	}

	@Override
	public String getUserFacingErrorMessage()
	{
		// Stays null for any code not listed below, so callers that show this alert have to handle
		// a null string.
		String alertMessage = null;

		switch (getErrorCode())
		{
		case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
			alertMessage = MainApplication.getResourceString(R.string.error_not_enough_space);
			break;
		case DOWNLOAD_VERIFICATION_FAILED:
			alertMessage = MainApplication.getResourceString(R.string.error_download_failed);
			break;
		// EXTERNAL_STORAGE_ERROR and SD_FILESYSTEM_ERROR map to different strings here, whereas
		// SectionDownloadException shows the external-storage string for SD_FILESYSTEM_ERROR.
		case EXTERNAL_STORAGE_ERROR:
			alertMessage = MainApplication.getResourceString(R.string.error_external_storage);
			break;
		case SD_FILESYSTEM_ERROR:
			alertMessage = MainApplication.getResourceString(R.string.error_filesystem);
			break;
		case APP_VERSION_NOT_SUPPORTED:
			alertMessage = MainApplication.getResourceString(R.string.error_app_version_not_supported);
			break;
		case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
			alertMessage = MainApplication.getResourceString(R.string.error_folio_format_not_supported);
			break;
		case ENTITLEMENT_VERIFICATION_FAILED:
			alertMessage = MainApplication.getResourceString(R.string.error_entitlement);
			break;
		default:
			break;
		}

		return alertMessage;
	}
}
