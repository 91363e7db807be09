/*
 * Keeps a FolioPreviewProvider's memory and disk caching windows centered on what a CoverGridView
 * shows. Scroll callbacks and layout changes both feed updateCachingWindows, which gathers the
 * folios at grid positions around the visible range and hands them to the provider. The memory
 * window extends 8 positions on each side and is rebuilt whenever the first visible position
 * changes. The disk window extends 500 positions on each side and is rebuilt only after a move of
 * 250 positions or more. A layout change resets both last-update positions so both windows are
 * rebuilt; the constructor hooks only layout changes, so scroll updates arrive only if the caller
 * also sets this object as the grid's scroll listener.
 */
package ua.raldaria.isadandroid.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.model.Orientation;

/**
 * This class manages the caching window sizes and positions of a FolioPreviewProvider.
 * It listens to scroll and layout changes of a CoverGridView and updates the provider
 * if the window has moved too far.
 */
public class PreviewCachingStrategy
        extends DataSetObserver
        implements View.OnLayoutChangeListener, AbsListView.OnScrollListener {

    private final FolioPreviewProvider _previewProvider;
    private final CoverGridView _view;
    /**
     * -1 means no memory window has been sent yet; otherwise this is the first visible position
     * used for the last memory update.
     */
    private int _lastMemoryUpdatePosition = -1;
    /**
     * Same as above for the disk window; -1 forces the next update to send it.
     */
    private int _lastDiskUpdatePosition = -1;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider)
    {
        _previewProvider = previewProvider;
        // The provider comes from a singleton factory and is shared by every strategy, so this
        // portrait preference applies to all of them.
        _previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);

        _view = view;

        _view.addOnLayoutChangeListener(this);
    }

    /**
     * Scroll state is not needed; only the positions passed to onScroll are used.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    /**
     * Here we budge the caching windows according to the positions of the visible items
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Keeps a small window around the visible items in memory and a much larger one on disk.
     * The disk window is only moved after the first visible item has shifted far enough.
     */
    private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // An empty grid or an empty screen leaves both windows and both last positions unchanged.
        if (visibleItemCount > 0 && totalItemCount > 0)
        {
            if (_lastMemoryUpdatePosition != firstVisibleItem)
            {
                // Example: first visible 20, 6 visible, 100 items gives a memory window of 12 to
                // 33; with first visible 3 the start is clamped to 0.
                int windowStart = Math.max(0, firstVisibleItem - 8);
                // The end is clamped to the last item index, and the outer max keeps it at 0 or
                // above.
                int windowEnd = Math.max(0, Math.min(totalItemCount - 1, firstVisibleItem + visibleItemCount - 1 + 8));
                List foliosToCacheInMemory = new ArrayList(windowEnd - windowStart + 1);
                for (int position=windowStart; position<=windowEnd; position++) {
                    // Each grid item is a list of folios, so one position can add several folios;
                    // null items are skipped.
                    List foliosAtPosition = (List) _view.getItemAtPosition(position);
                    if (foliosAtPosition != null) {
                        foliosToCacheInMemory.addAll(foliosAtPosition);
                    }
                }
                _previewProvider.setFoliosToCacheInMemory(foliosToCacheInMemory);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", windowStart, windowEnd);
                _lastMemoryUpdatePosition = firstVisibleItem;
            }
            // Example: after a disk update at position 0, scrolling to 249 keeps the old disk
            // window, and reaching 250 rebuilds it around 250.
            if (_lastDiskUpdatePosition == -1 || Math.abs(_lastDiskUpdatePosition - firstVisibleItem) >= 250)
            {
                // With 100 items and first visible 20, the disk window covers 0 to 99, so a
                // library this small is cached on disk in full.
                int windowStart = Math.max(0, firstVisibleItem - 500);
                int windowEnd = Math.max(0, Math.min(totalItemCount - 1, firstVisibleItem + visibleItemCount - 1 + 500));
                List foliosToCacheOnDisk = new ArrayList(windowEnd - windowStart + 1);
                for (int position=windowStart; position<=windowEnd; position++) {
                    List foliosAtPosition = (List) _view.getItemAtPosition(position);
                    if (foliosAtPosition != null) {
                        foliosToCacheOnDisk.addAll(foliosAtPosition);
                    }
                }
                _previewProvider.setFoliosToCacheOnDisk(foliosToCacheOnDisk);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)", windowStart, windowEnd);
                _lastDiskUpdatePosition = firstVisibleItem;
            }
        }
    }

    private void invalidateCurrentCachingWindow()
    {
        _lastDiskUpdatePosition = -1;
        _lastMemoryUpdatePosition = -1;
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // The count comes out zero or less when the grid shows nothing, and then no update is
        // made.
        int visibleItemCount = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;
        if (visibleItemCount > 0)
        {
            // Reset first so that both windows are resent even when the first visible position is
            // unchanged, because a new layout can change how many items are visible.
            invalidateCurrentCachingWindow();
            updateCachingWindows(_view.getFirstVisiblePosition(), visibleItemCount, _view.getAdapter().getCount());
        }
    }

}
