/*
 * Two screen orientations, each of which prints as its capitalised display name.
 */
package ua.raldaria.isadandroid.model;

public enum Orientation {
	PORTRAIT("Portrait"),
	LANDSCAPE("Landscape");
	
	String _orientation;
	
	Orientation(String s) {
		_orientation = s;
	}
	
	public String toString() {
		return _orientation;
	}
	
}
