package ua.raldaria.isadandroid.library.preview;

import ua.raldaria.isadandroid.image.RefCountedBitmap;

/**
 * Loads one preview, doing only the work asked of it (FolioPreviewProvider adds de-duplication,
 * caching and pre-caching).
 */
public interface PreviewProvider
{
    /**
     * Returns the preview with one reference held for the caller, or null when there is none.
     */
    RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception;
}
