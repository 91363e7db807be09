package ua.raldaria.isadandroid.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an article in one orientation: its content, the thumbnail shown while browsing and
 * the overlays on it (bounds in article coordinates).
 */
public class Tile {
    public final Asset content;
    public final Asset browseThumbnail;
    /**
     * Filled by FolioXmlReader with bounds already offset to the page's place in the article.
     */
    public final List<Overlay> overlays = new ArrayList<Overlay>();

    public Tile(Asset content, Asset browseThumbnail) {
        // FolioXmlReader never passes a null content, because the page src is required;
        // browseThumbnail is null without a thumbnail attribute.
        this.content = content;
        this.browseThumbnail = browseThumbnail;
    }
}
