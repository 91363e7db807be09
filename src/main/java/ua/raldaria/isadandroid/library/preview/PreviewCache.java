package ua.raldaria.isadandroid.library.preview;

import java.util.List;

import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.model.Folio;

/**
 * A PreviewProvider that answers only what was cached in it before.
 */
public interface PreviewCache extends PreviewProvider
{
    /**
     * Answers without taking a reference, so it costs nothing to check before requesting a
     * preview.
     */
    boolean hasPreview(PreviewDescriptor descriptor);

    /**
     * Keeps the preview under the descriptor; the cache takes its own reference if it needs one.
     */
    void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws Exception;

    /**
     * Drops every preview whose folio is not in the list.
     */
    void trimCache(List<Folio> foliosToKeep) throws InterruptedException;
}
