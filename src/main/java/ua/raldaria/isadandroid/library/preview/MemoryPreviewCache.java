/*
 * Keeps previews in memory keyed by descriptor, so a hit needs the same folio id, version,
 * orientation and size. Every method is synchronized on the cache.
 */
package ua.raldaria.isadandroid.library.preview;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.model.Folio;

/**
 * Holds one reference on each cached preview until it is replaced or trimmed away.
 */
public class MemoryPreviewCache implements PreviewCache
{
    private final Map<PreviewDescriptor, RefCountedBitmap> _previews = new HashMap<PreviewDescriptor, RefCountedBitmap>();

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor)
    {
        RefCountedBitmap bitmap = _previews.get(descriptor);
        if (bitmap != null)
        {
            // The caller receives its own reference on top of the one the cache holds.
            bitmap.retain();
        }
        return bitmap;
    }

    @Override
    public synchronized boolean hasPreview(PreviewDescriptor descriptor)
    {
        return _previews.containsKey(descriptor);
    }

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor)
    {
        // Retaining before releasing the old entry keeps a bitmap cached twice under one
        // descriptor alive: its count rises by one, then falls by one.
        bitmap.retain();
        RefCountedBitmap old = _previews.put(descriptor, bitmap);
        if (old != null)
        {
            old.release();
        }
    }

    @Override
    public synchronized void trimCache(List<Folio> foliosToKeep)
    {
        Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> it = _previews.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = it.next();
            // Compares Folio objects with the list's contains, while the disk cache compares folio
            // ids.
            if (!foliosToKeep.contains(entry.getKey().folio))
            {
                // Releases the cache's reference before dropping the entry.
                entry.getValue().release();
                it.remove();
            }
        }
    }
}
