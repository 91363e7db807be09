package ua.raldaria.isadandroid.folioview.gesture;

/**
 * Implemented by views that may be attached but should be skipped by gesture handling.
 */
public interface VisibilityOverrider {
	/**
	 * Allows for gesture events to not be associated with this View if this method returns false 
	 * @return true - View is visible and must be processed
	 */
	boolean actingVisible();

}
