package ua.raldaria.isadandroid.library.operation;

import ua.raldaria.isadandroid.model.Folio;

/**
 * DownloadManager serves as the download queue for download operations.
 */
public interface DownloadManager {
	/**
	 * Monitor the given {@link BaseFolioDownload} operation in the download queue.
	 *
	 * @param operation - The {@link BaseFolioDownload} that needs to be managed.
	 */
	void monitor (BaseFolioDownload<?> operation);

	/**
	 * Clear the download queue, retaining the top item.
	 */
	void clearDownloadQueueExceptTop ();

	/**
	 * Notify the DownloadManager that a folio was archived.
	 *
	 * @param folio - The archived folio.
	 */
	void informOfArchive (Folio folio);
}
