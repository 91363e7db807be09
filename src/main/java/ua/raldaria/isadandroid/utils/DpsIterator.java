package ua.raldaria.isadandroid.utils;

import java.util.Iterator;
import java.util.List;

/**
 * An iterator for a {@link List} that will return items in a predefined order
 * based on supplied options.
 *
 */
public class DpsIterator<T> implements Iterator<T> {
    public static enum TraversalType {
        OUTWARD_HIGH_INDEX_FIRST,
        OUTWARD_LOW_INDEX_FIRST
    }

    private final List<T> _list;
    private final int _firstInitialIndex;
    private final int _lastInitialIndex;
    private final TraversalType _traversalType;
    private final boolean _wrapsAround;
    /**
     * Position of the item that next() will return; it starts at the first index and becomes -1
     * once iteration is exhausted.
     */
    private int _currentIndex = 0;
    /**
     * Lowest index reached so far when stepping outward; getNextIndex decrements it before use.
     */
    private int _backwardCounter = 0;
    /**
     * Highest index reached so far when stepping outward; getNextIndex increments it before use.
     */
    private int _forwardCounter = 0;
    /**
     * Counts outward steps; its parity picks the side, and once it reaches the number of items
     * outside the initial range next() ends iteration.
     */
    private int _numIterations = 0;

    /**
     * Creates an iterator for the given list which will use the supplied
     * options for wrapping around traversal and how the list is traversed.
     *
     * @param list         the list to iterate over. Must be non-null.
     * @param firstIndex   the first index to visit, must be within the list's
     *                     index range
     * @param lastIndex    the last index to visit, must be less than list
     *                     size and greater than or equal to the first index
     * @param traversalType how the list will be traversed
     * @param wrapsAround  whether or not to wrap around the end of the list
     *                     and begin at the beginning
     */
    private DpsIterator(final List<T> list, final int firstIndex, final int lastIndex, final TraversalType traversalType,
                        final boolean wrapsAround) {
        // An empty list skips the index checks, so hasNext() is false at once because size is
        // zero.
        if (list == null)
            throw new IllegalArgumentException("List must not be null");

        // If the list is empty, then the indexes don't matter.
        if (!list.isEmpty()) {
            if (firstIndex < 0 || firstIndex >= list.size()) {
                throw new IllegalArgumentException(
                        "First index " + firstIndex + " is not contained within the list size " + list.size());
            }
            if (lastIndex < 0 || lastIndex >= list.size()) {
                throw new IllegalArgumentException(
                        "Last index " + lastIndex + " is not contained within the list size " + list.size());
            }
            // Allow first index to be equal.
            if (lastIndex < firstIndex) {
                throw new IllegalArgumentException(
                        "Last index " + lastIndex + " must be greater than or equal to first index " + firstIndex);
            }
        }

        _firstInitialIndex = firstIndex;
        _lastInitialIndex = lastIndex;
        _list = list;
        // Both the current index and the backward edge start at the first index, so the first
        // outward step goes just below the range.
        _backwardCounter = _currentIndex = _firstInitialIndex;
        // The forward edge starts at the last index, so the first outward step goes just above the
        // range.
        _forwardCounter = _lastInitialIndex;
        _traversalType = traversalType;
        _wrapsAround = wrapsAround;
    }

    /**
     * Convenience constructor for one sized range.
     *
     * @see #DpsIterator(List, int, int, TraversalType, boolean)
     */
    public DpsIterator(final List<T> list, final int firstIndex, final TraversalType traversalType,
                       final boolean wrapsAround) {
        this(list, firstIndex, firstIndex, traversalType, wrapsAround);
    }

    @Override
    public boolean hasNext() {
        return (_currentIndex >= 0 && _currentIndex < _list.size());
    }

    @Override
    public T next() {
        // First try returning items within the original range.
        final T retValue = _list.get(_currentIndex);

        // Inside the range the index simply advances; the last index of the range falls through to
        // the outward step.
        if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
            ++_currentIndex;
        } else {
            // If we didn't retrieve an item from within the original range, then use
            // traversal type to get the next index.
            final int nextIndex;
            switch (_traversalType) {
                case OUTWARD_LOW_INDEX_FIRST:
                case OUTWARD_HIGH_INDEX_FIRST:
                    // If every item outside the initial range has been visited, then it's
                    // reached the end. Mark it as such so that hasNext() will return false.
                    if (_numIterations >= _list.size() - (_lastInitialIndex - _firstInitialIndex + 1))
                        nextIndex = -1;
                    else
                        nextIndex = getNextIndex();
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);

            }
            _currentIndex = nextIndex;
        }

        return retValue;
    }

    private int getNextIndex() {
        final int nextIndex;

        switch (_traversalType) {
            case OUTWARD_LOW_INDEX_FIRST:
                // Even steps go down and odd steps go up. Example: size 5, range 2..2 gives 2, 1,
                // 3, 0, 4.
                if (_numIterations++ % 2 == 0) {
                    nextIndex = --_backwardCounter;
                } else {
                    nextIndex = ++_forwardCounter;
                }
                break;
            case OUTWARD_HIGH_INDEX_FIRST:
                if (_numIterations++ % 2 == 0) {
                    nextIndex = ++_forwardCounter;
                } else {
                    nextIndex = --_backwardCounter;
                }
                break;
            default:
                throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
        }

        int fixedIndex = nextIndex;

        // Coerce the index to something sane if it's out of the list bounds.
        if (fixedIndex < 0) {
            if (_wrapsAround) {
                // Wraps below zero to the end of the list. Example: -1 with size 5 becomes 4.
                fixedIndex += _list.size();
            } else {
                // Turn around and continue forward.
                fixedIndex = ++_forwardCounter;
            }
        } else if (fixedIndex >= _list.size()) {
            if (_wrapsAround) {
                // Wraps past the end back to the start. Example: 5 with size 5 becomes 0.
                fixedIndex = fixedIndex % _list.size();
            } else {
                // Turn around and continue backward.
                fixedIndex = --_backwardCounter;
            }
        }


        return fixedIndex;
    }

    /**
     * Not supported.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove is not implemented.");
    }

    /**
     * Gets the index that will be returned by the next call to
     * {@link #next()} if {@link #hasNext()} returns {@code true},
     * otherwise returns -1 for no next index.
     *
     * @return the index of the next item if there is one, otherwise -1
     */
    public int getIndexOfNextItem() {
        // This is the same value next() would read, or -1 once hasNext() is false.
        return hasNext() ? _currentIndex : -1;
    }
}
