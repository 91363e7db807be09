/*
 * Holds a download's byte counters: total, downloaded, validated and extracted. Only the total
 * comes from the constructor and only the downloaded count has a setter; validated and extracted
 * change solely through override, which writes into another instance. Equality and hashing use all
 * four counters.
 */
package ua.raldaria.isadandroid.library.operation;

public class DownloadProgress {

	//
	//  Members
	//

	private long _totalBytes = 0;
	private long _bytesDownloaded = 0;
	/**
	 * Both stay 0 unless override sets them.
	 */
	private long _bytesValidated = 0;
	private long _bytesExtracted = 0;

	//
	//  Constructor
	//

	public DownloadProgress (long totalBytes) {
		_totalBytes = totalBytes;
	}

	//
	//  Setters
	//

	protected void setBytesDownloaded (long bytesDownloaded) {
		_bytesDownloaded = bytesDownloaded;
	}

	//
	//  Getters
	//

	public long getTotalBytes () {
		return _totalBytes;
	}

	public long getBytesDownloaded () {
		return _bytesDownloaded;
	}

	public long getBytesValidated () {
		return _bytesValidated;
	}

	public long getBytesExtracted () {
		return _bytesExtracted;
	}

	//
	//  Methods - equals, hashCode
	//

	@Override
	public int hashCode () {
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XORing its high and low 32 bits; for example 4294967297
		// (2^32 + 1) folds to 1 ^ 1 = 0.
		result = prime * result + (int)(_bytesDownloaded ^ (_bytesDownloaded >>> 32));
		result = prime * result + (int)(_bytesExtracted ^ (_bytesExtracted >>> 32));
		result = prime * result + (int)(_bytesValidated ^ (_bytesValidated >>> 32));
		result = prime * result + (int)(_totalBytes ^ (_totalBytes >>> 32));
		return result;
	}

	@Override
	public boolean equals (Object o) {
		if(this == o) return true;
		if(o == null) return false;
		// Comparing classes rather than using instanceof keeps a subclass instance from ever
		// equaling a plain DownloadProgress.
		if(getClass() != o.getClass()) return false;
		DownloadProgress other = (DownloadProgress)o;

		if(_bytesDownloaded != other._bytesDownloaded) return false;
		if(_bytesExtracted != other._bytesExtracted) return false;
		if(_bytesValidated != other._bytesValidated) return false;
		if(_totalBytes != other._totalBytes) return false;

		return true;
	}

	//
	//  Methods - etc
	//

	/**
	 * Copies this progress into the given one, taking each non-null argument in place of the matching value.
	 */
	protected void override (DownloadProgress progress, Long totalBytes, Long bytesDownloaded,
		Long bytesExtracted, Long bytesValidated) {
		// Passing this as the target updates it in place. With total 100 and downloaded 40,
		// override(p, null, 60L, null, null) leaves p at total 100, downloaded 60. Extracted
		// precedes validated in the parameter list.
		progress._totalBytes = totalBytes != null ? totalBytes : _totalBytes;
		progress._bytesDownloaded = bytesDownloaded != null ? bytesDownloaded : _bytesDownloaded;
		progress._bytesValidated = bytesValidated != null ? bytesValidated : _bytesValidated;
		progress._bytesExtracted = bytesExtracted != null ? bytesExtracted : _bytesExtracted;
	}
}
