package ua.raldaria.isadandroid.model;

import java.io.Serializable;

/**
 * A position in a list of pages or articles: the index that has the focus and the last index in
 * view. Immutable, compared by value; serializable, as the model stores it.
 */
public class ScrollPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0);

	private final int _focusIndex;
	private final int _lastIndex;

	public ScrollPosition(int focusIndex, int lastIndex) {
		_focusIndex = focusIndex;
		_lastIndex = lastIndex;
	}

	public int getFocusIndex() {
		return _focusIndex;
	}

	public int getLastIndex() {
		return _lastIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ScrollPosition)) {
			return false;
		}
		ScrollPosition other = (ScrollPosition) o;
		return _focusIndex == other._focusIndex && _lastIndex == other._lastIndex;
	}

	@Override
	public int hashCode() {
		return 31 * _focusIndex + _lastIndex;
	}

	@Override
	public String toString() {
		return "ScrollPosition[" + _focusIndex + ", " + _lastIndex + "]";
	}
}
