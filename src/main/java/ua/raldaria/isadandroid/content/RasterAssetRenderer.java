package ua.raldaria.isadandroid.content;

import ua.raldaria.isadandroid.foliomodel.RasterAsset;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.utils.concurrent.PrioritizedTaskScheduler;

/**
 * Renders a RasterAsset to a Bitmap.
 */
public class RasterAssetRenderer extends AbstractRenderer {

    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    /**
     * Instances should be created by RendererFactory.
     *
     * Renders the RasterAsset argument.
     *
     * @param asset             Asset to render.
     * @param bitmapFactory     BitmapFactory for accounting memory.
     */
    public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority> rasterScheduler, BitmapFactory bitmapFactory) {
        // The scheduler is only handed to the base class; this renderer just decodes the file
        // through the factory, which accounts for memory.
        super(rasterScheduler);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // The decode is done entirely by the BitmapFactory.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
