/*
 * Picks the portrait or landscape variant of folio and article data. Orientation is resolved from
 * the folio's supported orientations, and the device's current orientation is consulted only when
 * both are supported. Every article helper gets its orientation from the article's folio, then
 * chooses between the article's portrait and landscape fields. Resolving a BOTH folio reads the
 * static _deviceUtils, so static injection must have run before that call.
 */
package ua.raldaria.isadandroid.folioview.controller;

import android.graphics.Rect;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.HtmlAsset;
import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.foliomodel.Tile;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.utils.DeviceUtils;

@Singleton
public class FolioViewUtils {
    /**
     * Static so that one static injection serves all instances; it remains null until
     * FolioViewUtils$$StaticInjection.inject runs.
     */
    @Inject
    static DeviceUtils _deviceUtils;

    @Inject
    public FolioViewUtils() {
    }

    /**
     * Any supported-orientations value other than BOTH or LANDSCAPE_ONLY yields PORTRAIT.
     * LANDSCAPE_ONLY always gives LANDSCAPE, whatever the device orientation.
     */
    public Orientation getCurrentFolioOrientation(Folio folio) {
        Orientation orientation = Orientation.PORTRAIT;
        if (folio.getSupportedOrientations() == SupportedOrientations.BOTH) {
            orientation = _deviceUtils.getCurrentOrientation();
        } else if (folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY) {
            orientation = Orientation.LANDSCAPE;
        }

        return orientation;
    }

    /**
     * Any orientation other than PORTRAIT selects the landscape bounds.
     */
    public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation) {
        return (orientation == Orientation.PORTRAIT)
                ? overlay.portraitBounds
                : overlay.landscapeBounds;
    }

    public Rect getCurrentOverlayBounds(Overlay overlay, Article article) {
        return getCurrentOverlayBounds(overlay, getArticleOrientation(article));
    }

    /**
     * The orientation comes only from the article's folio; the article itself has no orientation
     * setting that is read here.
     */
    public Orientation getArticleOrientation(Article article) {
        return getCurrentFolioOrientation(article.getFolio());
    }

    public boolean articleIsPortrait(Article article) {
        return getArticleOrientation(article) == Orientation.PORTRAIT;
    }

    /**
     * Portrait puts the narrow side first. For example, narrow 768 and wide 1024 give
     * Dimension(768, 1024) in portrait and Dimension(1024, 768) in landscape.
     */
    public Dimension getCurrentFolioDimensions(Folio folio) {
        TargetDimension dimensions = folio.getTargetDimensions();
        Dimension tDimension;
        Orientation orientation = getCurrentFolioOrientation(folio);
        if (orientation == Orientation.PORTRAIT) {
            tDimension = new Dimension(dimensions.narrowDimension, dimensions.wideDimension);
        } else {
            tDimension = new Dimension(dimensions.wideDimension, dimensions.narrowDimension);
        }

        return tDimension;
    }

    public List<Tile> getCurrentArticleTiles(Article article) {
        return articleIsPortrait(article) ? article.getPortraitTiles() : article.getLandscapeTiles();
    }

    /**
     * A page count of -1 means the count is unset, and the method falls back to the number of
     * tiles for that orientation. For example, portrait pages of -1 with 12 portrait tiles returns
     * 12. If the tile list is null, the result stays -1.
     */
    public int getCurrentArticleNumberOfPages(Article article) {
        int numberOfPages;
        if (articleIsPortrait(article)) {
            numberOfPages = article.getPortraitPages();
            if (numberOfPages == -1) {
                List<Tile> tiles = article.getPortraitTiles();
                if (tiles != null) {
                    numberOfPages = tiles.size();
                }
            }

        } else {
            numberOfPages = article.getLandscapePages();
            if (numberOfPages == -1) {
                List<Tile> tiles = article.getLandscapeTiles();
                if (tiles != null) {
                    numberOfPages = tiles.size();
                }
            }
        }

        return numberOfPages;
    }

    public LayoutType getCurrentArticleLayoutPolicy(Article article) {
        return articleIsPortrait(article) ? article.getPortraitLayoutPolicy() : article.getLandscapeLayoutPolicy();
    }

    public boolean isCurrentArticleSmoothscrolling(Article article) {
        return articleIsPortrait(article) ? article.isPortraitSmoothscrolling() : article.isLandscapeSmoothscrolling();
    }

    /**
     * Same narrow/wide swap as getCurrentFolioDimensions, but it uses the article's target
     * dimensions; the orientation still comes from the folio.
     */
    public Dimension getCurrentArticleDimensions(Article article) {
        TargetDimension dimensions = article.getTargetDimensions();
        Dimension tDimension;
        if (articleIsPortrait(article)) {
            tDimension = new Dimension(dimensions.narrowDimension, dimensions.wideDimension);
        } else {
            tDimension = new Dimension(dimensions.wideDimension, dimensions.narrowDimension);
        }

        return tDimension;
    }

    /**
     * Returns true at the first tile whose content is an HtmlAsset; a null or empty tile list
     * returns false.
     */
    public boolean isCurrentArticleHTML(Article article) {
        List<Tile> tiles = getCurrentArticleTiles(article);
        if (tiles != null) {
            for (Tile t : tiles) {
                if (t.content instanceof HtmlAsset) {
                    return true;
                }
            }
        }
        return false;
    }
}
