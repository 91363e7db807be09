/*
 * Maps the manifest's priority words to constants; fromString matches each constant's lowercase
 * text ignoring case, so "High" gives HIGH, and returns null for null or unknown input.
 */
package ua.raldaria.isadandroid.model.vo;

public enum DownloadPriority {
	LOW("low"), MEDIUM("medium"), HIGH("high");

	private final String _priority;

	DownloadPriority(String priority) {
		_priority = priority;
	}

	public static DownloadPriority fromString(String priority) {
		if (priority != null) {
			for (DownloadPriority downloadPriority : DownloadPriority.values()) {
				if (priority.equalsIgnoreCase(downloadPriority.toString())) {
					return downloadPriority;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this._priority;
	}
}
