/*
 * A metadata retrieval failure for manifests; it inherits the empty message and the fixed
 * download-failed alert, and uses UNKNOWN_ERROR when no code is given.
 */
package ua.raldaria.isadandroid.library.operation.exceptions;

import ua.raldaria.isadandroid.ViewerExceptionCode;

public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException
{
	private static final long serialVersionUID = 1L;

	public ManifestRetrievalFailedException(ViewerExceptionCode exceptionCode)
	{
		super(exceptionCode);
	}

	public ManifestRetrievalFailedException()
	{
		this(ViewerExceptionCode.UNKNOWN_ERROR);
	}
}
