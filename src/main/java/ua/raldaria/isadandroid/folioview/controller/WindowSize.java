/*
 * Tracks which of the WindowLocation slots are enabled for loading, plus a center location, in a
 * boolean array indexed by enum ordinal. A caller fills it from initial values or from another
 * WindowSize, sets a center directly or through the left or right copy methods, and then narrows
 * it to a vertical or horizontal slice. The unconsume methods also clear slots that fall outside
 * the folio and write the covered article range into sliceBounds. A null center makes the slice
 * methods throw NullPointerException in their switch. A down or up center makes them throw
 * IllegalStateException.
 */
package ua.raldaria.isadandroid.folioview.controller;

public class WindowSize {
	/**
	 * Null until set. The left and right copy methods reset it and leave it null when no slot on
	 * their side is enabled.
	 */
	private WindowLocation _centerLocation;
	
	// this array is a view that displays only those window locations that can be loaded according to current motion of the fling and priorities;
	// it displays array slices that are loadable at the moment (and empty slices for those slices that are outside of bounds) 
	private final boolean[] _locations = new boolean[WindowLocation.values().length];
	
	public WindowSize() {
		setLocationsToDisabled();
	}

	public void setCenterLocation(WindowLocation centerLocation) {
		_centerLocation = centerLocation;
	}

	public WindowLocation getCenterLocation() {
		return _centerLocation;
	}

	public void setLocationsToDisabled() {
		for (WindowLocation location : WindowLocation.values()) {
			_locations[location.ordinal()] = false;
		}
	}

	/**
	 * Each value comes from the location's isEnabled; with the shown constants, every slot becomes
	 * enabled.
	 */
	public void setLocationsToInitialValues() {
		for (WindowLocation location : WindowLocation.values()) {
			_locations[location.ordinal()] = location.isEnabled();
		}
	}

	public boolean containsEnabledWindowLocation() {
		boolean result = false;
		for (boolean enabled : _locations) {
			if (enabled) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	public boolean containsEnabledRightSideWindowLocation() {
		return (_locations[WindowLocation.NEAR_RIGHT.ordinal()] || _locations[WindowLocation.FAR_RIGHT.ordinal()]);
	}

	public boolean containsEnabledLeftSideWindowLocation() {
		return (_locations[WindowLocation.NEAR_LEFT.ordinal()] || _locations[WindowLocation.FAR_LEFT.ordinal()]);
	}

	public void copyEnabledWindowLocations(WindowSize sourceWindowSize) {
		// NOTE the center location is not copied
		for (WindowLocation location : WindowLocation.values()) {
			_locations[location.ordinal()] = sourceWindowSize.get(location);
		}
	}

	/**
	 * Keeps only NEAR_RIGHT and FAR_RIGHT from the source. The center becomes the first enabled
	 * one in enum order, so NEAR_RIGHT wins over FAR_RIGHT. Example: if only FAR_RIGHT is enabled,
	 * the center is FAR_RIGHT; if neither is, it stays null.
	 */
	public void copyEnabledRightWindowLocations(WindowSize sourceWindowSize) {
		_centerLocation = null;
		for (WindowLocation location : WindowLocation.values()) {
			switch (location) {
			case NEAR_RIGHT:
			case FAR_RIGHT:
				boolean enabled = sourceWindowSize.get(location);
				if (enabled && _centerLocation == null) {
					this._centerLocation = location;
				}
				_locations[location.ordinal()] = enabled;
				break;
			default:
				// NOTE disable all non-right sides 
				_locations[location.ordinal()] = false;
			}
		}
	}

	/**
	 * Same as the right-side copy, with NEAR_LEFT taking precedence over FAR_LEFT as center.
	 */
	public void copyEnabledLeftWindowLocations(WindowSize sourceWindowSize) {
		_centerLocation = null;
		for (WindowLocation location : WindowLocation.values()) {
			switch (location) {
			case NEAR_LEFT:
			case FAR_LEFT:
				boolean enabled = sourceWindowSize.get(location);
				if (enabled && _centerLocation == null) {
					this._centerLocation = location;
				}
				_locations[location.ordinal()] = enabled;
				break;
			default:
				// NOTE disable all non-left sides
				_locations[location.ordinal()] = false;
			}
		}
	}

	/**
	 * With a side center, the center slot keeps its current value and every other slot is cleared.
	 * With IN_VIEW, the five vertical slots are set true whatever they were before.
	 */
	public void consumeVerticalSlice() {
		switch (_centerLocation) {
		case NEAR_RIGHT:
		case FAR_RIGHT:
		case NEAR_LEFT:
		case FAR_LEFT:
			// disable all except center
			int fullyVisibleOrdinal = _centerLocation.ordinal();
			for (int i = 0; i < _locations.length; i++) {
				if (i != fullyVisibleOrdinal) {
					_locations[i] = false;
				}
			}
			break;
		case IN_VIEW:
			// enable vertical slice only
			for (int i = 0; i < _locations.length; i++) {
				WindowLocation loc = WindowLocation.values()[i];
				switch(loc) {
				case IN_VIEW:
				case NEAR_DOWN:
				case NEAR_UP:
				case FAR_DOWN:
				case FAR_UP:
					_locations[i] = true;
					break;
				default:
					_locations[i] = false; // disable all others
				}
			}
			break;
		default:
			throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
		}
	}

	/**
	 * sliceBounds needs at least two entries and receives the first and last article index
	 * covered. For a side center, an enabled center slot gives current..current, and a disabled
	 * one gives -1..-1 to mark an empty slice.
	 */
	public void unconsumeAroundVerticalSlice(int [] sliceBounds, int currentActiveArticleInFolio, int folioStart, int folioEnd) {
		switch (_centerLocation) {
		case NEAR_RIGHT:
		case FAR_RIGHT:
		case NEAR_LEFT:
		case FAR_LEFT:
			// disable all except center
			int fullyVisibleLocationOrdinal = _centerLocation.ordinal();
			for (int i = 0; i < _locations.length; i++) {
				if (i == fullyVisibleLocationOrdinal) {
					if (_locations[i]) {
						sliceBounds[0] = currentActiveArticleInFolio;
						sliceBounds[1] = currentActiveArticleInFolio;
					} else {
						sliceBounds[0] = - 1;
						sliceBounds[1] = - 1;
					}
				} else {
					_locations[i] = false;
				}
			}
			break;
		case IN_VIEW:
			sliceBounds[0] = currentActiveArticleInFolio;
			sliceBounds[1] = currentActiveArticleInFolio;
			
			for (int i = 0; i < _locations.length; i++) {
				// Only slots that are already enabled are checked, so this never re-enables a
				// vertical slot.
				if (_locations[i]) {
					WindowLocation loc = WindowLocation.values()[i];
					switch(loc) {
					case IN_VIEW:
					case NEAR_DOWN:
					case NEAR_UP:
					case FAR_DOWN:
					case FAR_UP:
						// The vertical distances are IN_VIEW 0, NEAR_DOWN 1, NEAR_UP -1, FAR_DOWN
						// 2 and FAR_UP -2. Example: current 5 and folio 0..6 give 5, 6, 4, 7 and
						// 3. FAR_DOWN (7) is dropped, so the bounds become 3..6.
						int curArticleNumberInFolio = currentActiveArticleInFolio + loc.getDistanceFromInView();
						_locations[i] = _locations[i] && curArticleNumberInFolio >= folioStart && curArticleNumberInFolio <= folioEnd;
						if (_locations[i]) {
							if (curArticleNumberInFolio < sliceBounds[0]) {
								sliceBounds[0] = curArticleNumberInFolio;
							} else if (curArticleNumberInFolio > sliceBounds[1]) {
								sliceBounds[1] = curArticleNumberInFolio;
							}
						}
						break;
					default:
						_locations[i] = false; // disable all others
					}
				}
			}
			break;
		default:
			throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
		}
	}

	/**
	 * Accepts IN_VIEW and side centers. Offsets are measured from the center, so
	 * currentActiveArticleInFolio is the article at the center slot. If no slot survives, the
	 * bounds stay current..current.
	 */
	public void unconsumeAroundHorizontalSlice(int[] sliceBounds, int currentActiveArticleInFolio, int folioStart, int folioEnd) {
		switch (_centerLocation) {
		case NEAR_RIGHT:
		case FAR_RIGHT:
		case NEAR_LEFT:
		case FAR_LEFT:
		case IN_VIEW:
			sliceBounds[0] = currentActiveArticleInFolio;
			sliceBounds[1] = currentActiveArticleInFolio;
			
			for (int i = 0; i < _locations.length; i++) {
				if (_locations[i]) {
					WindowLocation loc = WindowLocation.values()[i];
					switch(loc) {
					case NEAR_RIGHT:
					case FAR_RIGHT:
					case NEAR_LEFT:
					case FAR_LEFT:
					case IN_VIEW:
						// Example: with center NEAR_RIGHT (distance 1) and current 5, FAR_LEFT
						// maps to 5 - 2 - 1 = 2, IN_VIEW to 4 and FAR_RIGHT to 6.
						int curArticleNumberInFolio = currentActiveArticleInFolio + loc.getDistanceFromInView() - _centerLocation.getDistanceFromInView();
						_locations[i] = _locations[i] && curArticleNumberInFolio >= folioStart && curArticleNumberInFolio <= folioEnd;
						if (_locations[i]) {
							if (curArticleNumberInFolio < sliceBounds[0]) {
								sliceBounds[0] = curArticleNumberInFolio;
							} else if (curArticleNumberInFolio > sliceBounds[1]) {
								sliceBounds[1] = curArticleNumberInFolio;
							}
						}
						break;
					default:
						_locations[i] = false; // disable all others
					}
				}
			}
			break;
		default:
			throw new IllegalStateException("Unsupported location for horizontal slice " + _centerLocation);
		}
	}

	/**
	 * Only clears slots and never enables one; the center is left unchanged.
	 */
	public void disableFrom(WindowSize windowSliceToExclude) {
		for (WindowLocation location : WindowLocation.values()) {
			if (windowSliceToExclude.get(location)) {
				_locations[location.ordinal()] = false;
			}
		}
	}

	public boolean get(WindowLocation location) {
		return _locations[location.ordinal()];
	}
}
