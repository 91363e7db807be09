package ua.raldaria.isadandroid.library.operation;

/**
 * Progress of a folio download or update: the bytes of the parts it fetches. Each update is a new
 * object, so a listener can keep the one it was handed.
 */
public class FolioDownloadProgress extends DownloadProgress {

	public FolioDownloadProgress (long totalBytes) {
		super(totalBytes);
	}

	/**
	 * A copy of this progress with another count of downloaded bytes.
	 */
	FolioDownloadProgress withBytesDownloaded (long bytesDownloaded) {
		final FolioDownloadProgress progress = new FolioDownloadProgress(0);
		// reportProgress reads the total from the object returned here, so the copy must carry
		// this progress's total.
		override(progress, null, bytesDownloaded, null, null);
		return progress;
	}
}
