package ua.raldaria.isadandroid.model;

import java.io.Serializable;

/**
 * A position in a list of pages or articles: the index that has the focus and the last index in
 * view. Immutable, compared by value; serializable, as the model stores it. BEGINNING is at [0, 0]
 * but equals no placed position, so it still means "not placed yet" where [0, 0] is a real page.
 */
public class ScrollPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This is the only unplaced instance; the public constructor always makes placed ones.
	 */
	public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0, false);

	private final int _focusIndex;
	private final int _lastIndex;
	private final boolean _placed;

	public ScrollPosition(int focusIndex, int lastIndex) {
		this(focusIndex, lastIndex, true);
	}

	private ScrollPosition(int focusIndex, int lastIndex, boolean placed) {
		_focusIndex = focusIndex;
		_lastIndex = lastIndex;
		_placed = placed;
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
		return _focusIndex == other._focusIndex && _lastIndex == other._lastIndex && _placed == other._placed;
	}

	@Override
	public int hashCode() {
		// _placed is left out, so BEGINNING and a placed [0, 0] share a hash while unequal, which
		// the hash contract allows. Example: [2, 5] hashes to 31 * 2 + 5 = 67.
		return 31 * _focusIndex + _lastIndex;
	}

	@Override
	public String toString() {
		// The placed flag is not printed, so BEGINNING reads like a placed [0, 0].
		return "ScrollPosition[" + _focusIndex + ", " + _lastIndex + "]";
	}
}
