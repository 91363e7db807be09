/*
 * Turns a tile of an article into a displayable content object, choosing the view type from the
 * runtime class of the tile's content asset. Raster and PDF content become a CrossfadeView that
 * layers an optional thumbnail background under a foreground AssetView, and PDF content also gets
 * a third viewport view. HTML content becomes an HtmlAssetView. Renderers come from the injected
 * RendererFactory, and every view receives the shared SignalFactory. The class is a singleton
 * whose dependencies are filled by field injection after the empty constructor runs, so its
 * methods rely on the instance having been injected first.
 */
package ua.raldaria.isadandroid.content;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.HtmlAsset;
import ua.raldaria.isadandroid.foliomodel.PdfAsset;
import ua.raldaria.isadandroid.foliomodel.RasterAsset;
import ua.raldaria.isadandroid.foliomodel.Tile;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;

@Singleton
public class ContentFactory {

    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    @Inject SignalFactory _signalFactory;
    @Inject ActivityLifecycleService _activityLifecycleService;

    @Inject public ContentFactory() {}

    /**
     * Returns null when the tile is null or its content is none of the three handled asset types,
     * so callers must cope with a null result.
     */
    public IContent contentForTile(Article article, Tile tile, Context context) {
        IContent result = null;
        if (tile != null) {
            
            // The browse thumbnail is used only when it is a raster asset; any other thumbnail
            // type is treated as absent and gives no background view.
            RasterAsset thumbRasterAsset = null;
            if (tile.browseThumbnail instanceof RasterAsset) {
                thumbRasterAsset = (RasterAsset)tile.browseThumbnail;
            }
            
            if (tile.content instanceof RasterAsset) {
                result = contentForRasterAsset(article, (RasterAsset)tile.content, thumbRasterAsset, context);
            }
            else if (tile.content instanceof PdfAsset) {
                result = contentForPdfAsset(article, (PdfAsset)tile.content, thumbRasterAsset, context);
            }
            else if (tile.content instanceof HtmlAsset) {
                result = contentForHtmlAsset(article, (HtmlAsset)tile.content, thumbRasterAsset, context);
            }
        }
        
        return result;
    }
    
    private CrossfadeView contentForRasterAsset(
        Article article, RasterAsset contentRasterAsset, RasterAsset thumbRasterAsset, Context context)
    {
        // Without a thumbnail the background slot is null and the CrossfadeView is built with only
        // the foreground view.
        AssetView backgroundView = (thumbRasterAsset != null) ?
            new AssetView(
                context, thumbRasterAsset, _rendererFactory.rendererForAsset(article, thumbRasterAsset),
                LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory
            )
            : null;
        
        AssetView foregroundView = new AssetView(
            context, contentRasterAsset, _rendererFactory.rendererForAsset(article, contentRasterAsset),
            LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory
        );
        
        // Raster tiles have no viewport view, so null is passed in that slot.
        return new CrossfadeView(
            context, LoadPriority.ContentType.TILE_BACKGROUND,
            backgroundView, foregroundView, null, _signalFactory, -1
        );
    }
    
    private CrossfadeView contentForPdfAsset(
        Article article, PdfAsset contentPdfAsset, RasterAsset thumbRasterAsset, Context context)
    {
        // Logs the PDF URI and the thumbnail URI, or null when there is no thumbnail; the content
        // URI is dereferenced here, so contentPdfAsset.uri must be non-null.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", contentPdfAsset.uri.toString(), thumbRasterAsset != null ? thumbRasterAsset.uri : null);
        
        AssetView backgroundView = (thumbRasterAsset != null) ?
            new AssetView(
                context, thumbRasterAsset, _rendererFactory.rendererForAsset(article, thumbRasterAsset),
                LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory
            )
            : null;
            
        // The foreground and viewport views share the same PDF asset but get separate renderers
        // that differ only in the last flag passed to rendererForPdfAsset. They also load with
        // different priorities, TILE_FOREGROUND versus TILE_VIEWPORT.
        AssetView foregroundView = new AssetView(
            context, contentPdfAsset, _rendererFactory.rendererForPdfAsset(article, contentPdfAsset, false, false),
            LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory
        );
        
        AssetView viewportView = new AssetView(
            context, contentPdfAsset, _rendererFactory.rendererForPdfAsset(article, contentPdfAsset, false, true),
            LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory
        );
        
        return new CrossfadeView(
            context, LoadPriority.ContentType.TILE_BACKGROUND,
            backgroundView, foregroundView, viewportView, _signalFactory, -1
        );
    }
    
    /**
     * The thumbnail is ignored for HTML content, so HTML tiles never get a background view.
     */
    private IContent contentForHtmlAsset(
        Article article, HtmlAsset htmlAsset, RasterAsset thumbRasterAsset, Context context)
    {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        // The named anchor is fetched through getAndResetNamedAnchor each time an HTML view is
        // built, and the article's trusted flag is passed on as given.
        return new HtmlAssetView(
            context, htmlAsset, LoadPriority.ContentType.TILE_FOREGROUND,
            article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService
        );
    }
}
