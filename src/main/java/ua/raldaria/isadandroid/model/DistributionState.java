package ua.raldaria.isadandroid.model;

/**
 * The distribution state of a folio on the server.
 */
public enum DistributionState {
	/**
	 * A folio is in exactly one of these two states.
	 */
	PUBLIC, PRIVATE
}
