package ua.raldaria.isadandroid;

/**
 * Each name maps to a fixed number returned by getCode(). The numbers are grouped by range: 1000
 * to 1490 cover network, authorisation and purchase errors; 1600 to 1810 cover server responses;
 * 2000 to 2010 cover operation state; 2200 to 2800 cover app, download and storage errors. Keep
 * new numbers unique and inside the matching range.
 */
public enum ViewerExceptionCode {
	/** Any network operation could not be performed because there is no network available. */
	NETWORK_UNAVAILABLE(1000),
	/** An internal error occurred which cannot be attributed to an existing code. */
	UNKNOWN_ERROR(1200),
	/** The authentication ticket does not exist or it is not valid anymore. */
	INVALID_TICKET(1210),
	/** The request carried invalid arguments. */
	INVALID_ARGUMENTS(1400),
	/** An object could not be found on the server. */
	NOT_FOUND(1410),
	/** A web service that is needed for the current operation could not be reached. */
	SERVICE_UNAVAILABLE(1420),
	/** The current user is not authorized to proceed with the request. */
	UNAUTHORIZED(1430),
	/** The purchase made by the user is invalid. */
	INVALID_PURCHASE(1440),
	/** No available affiliate has been found for the purchase. */
	INVALID_BROKER(1450),
	/** The desired store for the purchase can not be reached. */
	STORE_DOWN(1460),
	/** There is a configuration problem for the publication on the current store. */
	PUBLICATION_CONFIGURATION(1470),
	/** An error during the verification of the purchase. */
	VERIFICATION_FAILED(1480),
	/** The customer credentials are invalid, expired or do not exist. */
	INVALID_CREDENTIALS(1490),
	/** The server returned a response that could not be used. */
	BAD_RESPONSE(1600),
	/** The response of the server has a content type that was not expected. */
	UNEXPECTED_CONTENT_TYPE(1610),
	/** An unexpected server error occured. */
	INTERNAL_SERVER_ERROR(1800),
	/** Error parsing the response data from the server. */
	PARSE_ERROR(1810),
	/** An operation was completed more than once. */
	DOUBLE_COMPLETION(2000),
	/** An operation could not proceed because the state of the operation does not allow it.
	 * <br>This is an internal error.
	 */
	INVALID_OPERATION_STATE(2010),
	/** The current app version is not supported by the API, so a forced update is necessary. */
	APP_VERSION_NOT_SUPPORTED(2200),
	/** A „download complete“ request was not accepted by the server. */
	DOWNLOAD_COMPLETE_NOT_ACCEPTED(2210),
	/** The server reported that a folio could not be verified. */
	DOWNLOAD_VERIFICATION_FAILED(2220),
	/** The server reported that the Entitlement verification failed. */
	ENTITLEMENT_VERIFICATION_FAILED(2230),
	/**
	 * Sits beside NO_FREE_DISK_SPACE (2400) as a separate code, so the two are distinct and can be
	 * handled differently.
	 */
	NOT_ENOUGH_SPACE_TO_DOWNLOAD(2240),
	SD_FILESYSTEM_ERROR(2250),
	EXTERNAL_STORAGE_ERROR(2260),
	FOLIO_FORMAT_VERSION_NOT_SUPPORTED(2270),
	/** The assets of a remote article could not be downloaded. */
	DOWNLOAD_ARTICLE_ASSETS_FAILED(2280),
	NO_FREE_DISK_SPACE(2400),
	/** A delivery or encryption error was encoutered when reading a local folio. */
	FULFILLMENT_ERROR(2410),
	/** An entitlement verification failed, access is being denied. */
	ENTITLEMENT_ERROR(2420),
	/**
	 * Part of the 2600 range, together with EXTRACTION_EXCEPTION and INVALID_MD5.
	 */
	INTERNAL_FILESYSTEM_EXCEPTION(2600),
	/** A folio or other ZIP extraction operation could not continue. */
	EXTRACTION_EXCEPTION(2610),
	/** The ZIP checksum is not correct. */
	INVALID_MD5(2620),
	/** Something went wrong while purchasing. */
	PURCHASING_EXCEPTION(2800)
	;
	/**
	 * The numeric code is kept apart from ordinal(), so reordering or adding constants does not
	 * change any number already in use.
	 */
	private final int _code;

	private ViewerExceptionCode(int code) {
		_code = code;
	}
	
	public int getCode() {
		return _code;
	}
}
