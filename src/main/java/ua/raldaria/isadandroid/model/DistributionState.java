package ua.raldaria.isadandroid.model;

/**
 * The distribution state of a folio on the server, as the server spells it. Each constant carries
 * its lowercase text form.
 */
public enum DistributionState {
	PUBLIC("public"), PRIVATE("private");

	private final String _state;

	DistributionState(String state) {
		_state = state;
	}

	/**
	 * Matching ignores case. A null or unknown string returns null.
	 */
	public static DistributionState fromString(String state) {
		if (state != null) {
			for (DistributionState ds : DistributionState.values()) {
				if (state.equalsIgnoreCase(ds._state)) {
					return ds;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return _state;
	}
}
