package ua.raldaria.isadandroid.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Orders preview loads: covers in view before memory pre-caching before disk pre-caching. Within
 * a reason, covers in view load the newest request first (the ones just scrolled to), while
 * pre-caching keeps the order in which its folios were listed.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority>
{
    /**
     * Declaration order is rank order: an earlier constant ranks higher.
     */
    public static enum LoadReason
    {
        /**
         * Reordering these constants changes which loads run first.
         */
        IN_VIEW, MEMORY_PRE_CACHE, DISK_PRE_CACHE
    }

    /**
     * Hands out priorities for one reason, each with the next sequence number.
     */
    public static class PreviewLoadPriorityGenerator
    {
        private final LoadReason _reason;
        private final AtomicLong _sequence = new AtomicLong(0);

        public PreviewLoadPriorityGenerator(LoadReason reason)
        {
            _reason = reason;
        }

        public PreviewLoadPriority next()
        {
            // The first priority has sequence 0. getAndIncrement keeps concurrent callers from
            // sharing a number.
            return new PreviewLoadPriority(_reason, _sequence.getAndIncrement());
        }
    }

    private final LoadReason _reason;
    private final long _sequence;

    public PreviewLoadPriority(LoadReason reason, long sequence)
    {
        _reason = reason;
        _sequence = sequence;
    }

    /**
     * Positive when this ranks higher, as content.LoadPriority; a null other ranks lower.
     */
    @Override
    public int compareTo(PreviewLoadPriority other)
    {
        if (other == null)
        {
            return 1;
        }
        if (_reason != other._reason)
        {
            // Example: IN_VIEW (ordinal 0) against DISK_PRE_CACHE (ordinal 2) gives 2 - 0 = 2.
            // That is positive, so IN_VIEW ranks higher.
            return other._reason.ordinal() - _reason.ordinal();
        }
        int order = Long.compare(_sequence, other._sequence);
        // Example: #5 against #3 gives +1 for IN_VIEW (the newer request wins). For pre-caching it
        // gives -1 (the earlier listed folio wins).
        return _reason == LoadReason.IN_VIEW ? order : -order;
    }

    @Override
    public String toString()
    {
        return _reason + "#" + _sequence;
    }
}
