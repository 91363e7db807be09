/*
 * Turns an article's XML manifest into an ArticleDescriptor by walking a pull parser one element
 * at a time, so each reading method starts on a start tag and returns after that element's end
 * tag. readArticleFolioXml reads the root attributes, then hands each portrait or landscape
 * element to readPages. readPages reads each page and its overlays through readOverlay, which
 * recurses for multi-state overlays and reads event bindings through readActions. Once a page list
 * is complete, readPages shifts every overlay by the width or height of the pages before it. The
 * nextChild loop and the attribute helpers at the end are shared by every level, and any parse
 * failure leaves as a FolioReaderException.
 */
package ua.raldaria.isadandroid.foliomodel.parser;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.AudioOverlay;
import ua.raldaria.isadandroid.foliomodel.BaseOverlayAction;
import ua.raldaria.isadandroid.foliomodel.ButtonOverlay;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.HtmlAsset;
import ua.raldaria.isadandroid.foliomodel.HyperlinkOverlay;
import ua.raldaria.isadandroid.foliomodel.ImageOverlay;
import ua.raldaria.isadandroid.foliomodel.ImagePanOverlay;
import ua.raldaria.isadandroid.foliomodel.ImageSequenceOverlay;
import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.MatchOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.MultiStateOverlay;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.OpenLinkAction;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.OverlayAction;
import ua.raldaria.isadandroid.foliomodel.OverlayActionGroup;
import ua.raldaria.isadandroid.foliomodel.PdfAsset;
import ua.raldaria.isadandroid.foliomodel.RasterAsset;
import ua.raldaria.isadandroid.foliomodel.ScrollableFrameOverlay;
import ua.raldaria.isadandroid.foliomodel.SleepOverlayAction;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.foliomodel.Tile;
import ua.raldaria.isadandroid.foliomodel.VideoOverlay;
import ua.raldaria.isadandroid.foliomodel.WebviewOverlay;
import ua.raldaria.isadandroid.model.vo.ArticleDescriptor;
import ua.raldaria.isadandroid.utils.BaseXmlParser;
import ua.raldaria.isadandroid.utils.Version;

/**
 * Reads an article's Folio.xml (format in README, "Folio.xml") into an ArticleDescriptor: its
 * metadata, its portrait and landscape pages as tiles, and the overlays on each page.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser {

    @Inject
    public FolioXmlReader() {
    }

    /**
     * Closes the stream. Pages are written in reading order; a right-bound horizontal article gets
     * its tiles in reverse, the order they are laid out in. Overlay bounds are written relative to
     * their page and come back in article coordinates. Relative file names resolve in articleFolder.
     */
    public ArticleDescriptor readArticleFolioXml(InputStream inputStream, File articleFolder, boolean isRightBinding) throws FolioReaderException {
        try {
            // nextTag moves past the prolog, whitespace and comments to the first start tag, which
            // require then insists is article.
            XmlPullParser parser = createParser(inputStream);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "article");

            ArticleDescriptor result = new ArticleDescriptor();
            result.root = articleFolder;
            result.id = required(parser, "id");
            // Both a version that Version.fromString returns null for and one below
            // MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION are rejected by the check below.
            result.formatVersion = Version.fromString(required(parser, "version"));
            if (result.formatVersion == null || result.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0) {
                throw new FolioReaderException("Unsupported format version " + attr(parser, "version") + " of article " + result.id);
            }
            String viewerVersion = attr(parser, "targetViewerVersion");
            result.targetViewerVersion = (viewerVersion != null) ? Version.fromString(viewerVersion) : null;
            int wide = requiredInt(parser, "wideDimension");
            int narrow = requiredInt(parser, "narrowDimension");
            // The TargetDimension constructor throws IllegalArgumentException when the edges are
            // not positive or are swapped, and the catch below turns that into a
            // FolioReaderException.
            result.targetDimensions = new TargetDimension(wide, narrow);
            result.title = attr(parser, "title");
            result.description = attr(parser, "description");
            result.author = attr(parser, "author");
            result.kicker = attr(parser, "kicker");
            // These stay null when the attribute is absent (see bool), so a caller can tell a
            // missing value from an explicit false.
            result.isAdvertisement = bool(parser, "isAdvertisement");
            result.hideFromToc = bool(parser, "hideFromToc");
            result.hasPhoto = bool(parser, "hasPhoto");
            result.hasVideo = bool(parser, "hasVideo");
            result.hasAudio = bool(parser, "hasAudio");
            result.hasSlideshow = bool(parser, "hasSlideshow");
            result.alwaysDisplayOverlays = bool(parser, "alwaysDisplayOverlays");
            result.enableZooming = bool(parser, "enableZooming");
            result.isTrustedContent = bool(parser, "isTrustedContent");
            result.tocThumbnail = path(articleFolder, attr(parser, "tocThumbnail"));
            result.portraitThumbnail = path(articleFolder, attr(parser, "portraitThumbnail"));
            result.landscapeThumbnail = path(articleFolder, attr(parser, "landscapeThumbnail"));
            // Boolean.TRUE.equals gives false for a null isTrustedContent, so web overlays count
            // as trusted only with an explicit true.
            boolean trusted = Boolean.TRUE.equals(result.isTrustedContent);

            while (nextChild(parser)) {
                String name = parser.getName();
                if (name.equals("portrait") || name.equals("landscape")) {
                    boolean portrait = name.equals("portrait");
                    // A missing layout defaults to horizontal; any other text is upper-cased and
                    // looked up, so "vertical" gives VERTICAL and an unknown name makes valueOf
                    // throw IllegalArgumentException.
                    LayoutType layout = LayoutType.valueOf(upper(attr(parser, "layout", "horizontal")));
                    Boolean smoothScrolling = bool(parser, "smoothScrolling");
                    // The default page size swaps the target edges by orientation: with wide 1024
                    // and narrow 768, portrait pages default to 768x1024 and landscape pages to
                    // 1024x768.
                    List<Tile> tiles = readPages(parser, articleFolder, portrait, layout, trusted, isRightBinding,
                            portrait ? new Dimension(narrow, wide) : new Dimension(wide, narrow));
                    if (portrait) {
                        // A second portrait element replaces the tiles, layout and smoothScrolling
                        // of the first.
                        result.portraitTiles = tiles;
                        result.portraitLayoutPolicy = layout;
                        result.isPortraitSmoothscrolling = smoothScrolling;
                    }
                    else {
                        result.landscapeTiles = tiles;
                        result.landscapeLayoutPolicy = layout;
                        result.isLandscapeSmoothscrolling = smoothScrolling;
                    }
                }
                else {
                    skipUnexpected(parser);
                }
            }

            if (result.portraitTiles == null && result.landscapeTiles == null) {
                throw new FolioReaderException("Article " + result.id + " has neither portrait nor landscape pages");
            }
            // Portrait pages alone give PORTRAIT_ONLY, landscape pages alone give LANDSCAPE_ONLY,
            // and both give BOTH. The case with neither has already thrown.
            result.orientations = (result.portraitTiles == null) ? SupportedOrientations.LANDSCAPE_ONLY
                    : (result.landscapeTiles == null) ? SupportedOrientations.PORTRAIT_ONLY : SupportedOrientations.BOTH;
            return result;
        }
        catch (XmlPullParserException e) {
            throw new FolioReaderException(e);
        }
        catch (IOException e) {
            throw new FolioReaderException(e);
        }
        catch (IllegalArgumentException e) {
            // A number or a named value (layout, overlay type, event, action) that cannot be read.
            throw new FolioReaderException(e);
        }
        finally {
            // failures while closing are ignored
            try {
                // The stream is closed on success and on every failure path, so callers must not
                // reuse it afterwards.
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the page elements of a portrait or landscape element and moves each page's overlays
     * to the page's place in the article.
     */
    private List<Tile> readPages(XmlPullParser parser, File folder, boolean portrait, LayoutType layout, boolean trusted,
                                 boolean isRightBinding, Dimension pageSize)
            throws XmlPullParserException, IOException, FolioReaderException {
        List<Tile> tiles = new ArrayList<Tile>();
        while (nextChild(parser)) {
            if (!parser.getName().equals("page")) {
                skipUnexpected(parser);
                continue;
            }
            // Width and height on a page override the orientation's default page size only for
            // that page.
            Dimension size = new Dimension(intAttr(parser, "width", pageSize.width), intAttr(parser, "height", pageSize.height));
            // The page source is required, while the browse thumbnail is optional and null when
            // absent.
            Tile tile = new Tile(asset(parser, folder, "src", size, true), raster(parser, folder, "thumbnail", size));
            // readOverlays consumes the rest of the page element, including its end tag, so the
            // outer loop continues with the next sibling.
            tile.overlays.addAll(readOverlays(parser, folder, portrait, trusted));
            tiles.add(tile);
        }
        // A portrait or landscape element with no page children is an error, so an orientation the
        // article has is never left with an empty tile list.
        if (tiles.isEmpty()) {
            throw new FolioReaderException((portrait ? "portrait" : "landscape") + " element without pages");
        }

        boolean vertical = layout == LayoutType.VERTICAL;
        if (isRightBinding && !vertical) {
            // Reversal happens before the offsets are added, so in a right-bound horizontal
            // article the last page in reading order sits at offset 0.
            Collections.reverse(tiles);
        }
        // offset is the running sum of the earlier pages' extent along the layout direction. For
        // three horizontal pages 768 wide, overlays on the second page move right by 768 and those
        // on the third by 1536.
        int offset = 0;
        for (Tile tile : tiles) {
            for (Overlay overlay : tile.overlays) {
                move(overlay, portrait, vertical ? 0 : offset, vertical ? offset : 0);
            }
            // The extent comes from the tile content's size, which is the size read or defaulted
            // for that page.
            offset += vertical ? tile.content.size.height : tile.content.size.width;
        }
        return tiles;
    }

    /**
     * Only the bounds of the orientation being read are shifted, and readOverlay always sets
     * those, so offset never runs on a null Rect. Child overlays of every state lie on the same
     * page, so the recursion moves them by the same amount.
     */
    private static void move(Overlay overlay, boolean portrait, int dx, int dy) {
        (portrait ? overlay.portraitBounds : overlay.landscapeBounds).offset(dx, dy);
        if (overlay instanceof MultiStateOverlay) {
            for (MultiStateOverlay.State state : ((MultiStateOverlay) overlay).states) {
                for (Overlay child : state.overlays) {
                    move(child, portrait, dx, dy);
                }
            }
        }
    }

    /**
     * Reads the overlay elements among the children of the current element (a page or a state).
     */
    private List<Overlay> readOverlays(XmlPullParser parser, File folder, boolean portrait, boolean trusted)
            throws XmlPullParserException, IOException, FolioReaderException {
        // Each overlay child is read through its own end tag before nextChild looks for the next
        // sibling. Any other child is skipped with a warning.
        List<Overlay> overlays = new ArrayList<Overlay>();
        while (nextChild(parser)) {
            if (parser.getName().equals("overlay")) {
                overlays.add(readOverlay(parser, folder, portrait, trusted));
            }
            else {
                skipUnexpected(parser);
            }
        }
        return overlays;
    }

    /**
     * Reads one overlay element through its end tag; only the given orientation's fields are set.
     */
    private Overlay readOverlay(XmlPullParser parser, File folder, boolean portrait, boolean trusted)
            throws XmlPullParserException, IOException, FolioReaderException {
        // The type text is upper-cased before lookup, so "image_pan" becomes IMAGE_PAN. An unknown
        // type makes valueOf throw IllegalArgumentException, which the top-level catch wraps.
        OverlayType type = OverlayType.valueOf(upper(required(parser, "type")));
        String id = required(parser, "id");
        int x = requiredInt(parser, "x");
        int y = requiredInt(parser, "y");
        // Rect takes right and bottom edges, so x=10, y=20, width=100, height=50 gives Rect(10,
        // 20, 110, 70), still relative to the page until readPages moves it.
        Rect bounds = new Rect(x, y, x + requiredInt(parser, "width"), y + requiredInt(parser, "height"));
        Dimension boundsSize = new Dimension(bounds.width(), bounds.height());
        // The asset size defaults to the overlay's own size, so assetWidth and assetHeight are
        // needed only when the image is larger than the bounds, as for panning and scrolling.
        Dimension assetSize = new Dimension(intAttr(parser, "assetWidth", bounds.width()), intAttr(parser, "assetHeight", bounds.height()));

        Overlay result;
        switch (type) {
            case AUDIO: {
                AudioOverlay audio = new AudioOverlay(id);
                // Unlike hyperlinks, media URIs go through uri(), so a bare file name becomes a
                // file in the article folder.
                audio.uri = uri(folder, required(parser, "uri"));
                audio.autoStart = flag(parser, "autoStart", false);
                audio.autoStartDelay = intAttr(parser, "autoStartDelay", 0);
                audio.playInBackground = flag(parser, "playInBackground", false);
                // Play and pause images are sized to the bounds, and each is null when its
                // attribute is absent.
                Asset play = raster(parser, folder, "playAsset", boundsSize);
                Asset pause = raster(parser, folder, "pauseAsset", boundsSize);
                if (portrait) {
                    audio.portraitPlayAsset = play;
                    audio.portraitPauseAsset = pause;
                }
                else {
                    audio.landscapePlayAsset = play;
                    audio.landscapePauseAsset = pause;
                }
                result = audio;
                break;
            }
            case BUTTON: {
                ButtonOverlay button = new ButtonOverlay(id);
                Asset up = raster(parser, folder, "upAsset", boundsSize);
                Asset down = raster(parser, folder, "downAsset", boundsSize);
                if (portrait) {
                    button.portraitNormalAsset = up;
                    button.portraitDownAsset = down;
                }
                else {
                    button.landscapeNormalAsset = up;
                    button.landscapeDownAsset = down;
                }
                result = button;
                break;
            }
            case HYPERLINK: {
                HyperlinkOverlay link = new HyperlinkOverlay(id);
                // Kept as written: a link without a scheme is a path under the folio's HTMLResources.
                link.uri = Uri.parse(required(parser, "uri"));
                link.requestNavigationConfirmation = flag(parser, "requestNavigationConfirmation", false);
                link.openInApplication = flag(parser, "openInApplication", false);
                // The state images are optional; uri() returns null for a missing attribute.
                link.upStateAssetUri = uri(folder, attr(parser, "upAsset"));
                link.downStateAssetUri = uri(folder, attr(parser, "downAsset"));
                result = link;
                break;
            }
            case IMAGE: {
                ImageOverlay image = new ImageOverlay(id);
                Asset asset = asset(parser, folder, "src", assetSize, true);
                Asset thumbnail = raster(parser, folder, "thumbnail", assetSize);
                if (portrait) {
                    image.portraitAsset = asset;
                    image.portraitPdfThumbnail = thumbnail;
                }
                else {
                    image.landscapeAsset = asset;
                    image.landscapePdfThumbnail = thumbnail;
                }
                result = image;
                break;
            }
            case IMAGE_PAN: {
                ImagePanOverlay pan = new ImagePanOverlay(id);
                Asset asset = asset(parser, folder, "src", assetSize, true);
                Rect viewport = null;
                String viewportValue = attr(parser, "viewport");
                if (viewportValue != null) {
                    // The value must be four comma-separated integers in x,y,width,height order,
                    // with spaces allowed around them. "0, 0, 300, 200" gives Rect(0, 0, 300,
                    // 200), and three parts throw.
                    String[] v = viewportValue.split(",");
                    if (v.length != 4) {
                        throw new FolioReaderException("Viewport of overlay " + id + " is not x,y,width,height");
                    }
                    int left = Integer.parseInt(v[0].trim());
                    int top = Integer.parseInt(v[1].trim());
                    viewport = new Rect(left, top, left + Integer.parseInt(v[2].trim()), top + Integer.parseInt(v[3].trim()));
                }
                if (portrait) {
                    pan.portraitAsset = asset;
                    pan.portraitInitialViewport = viewport;
                }
                else {
                    pan.landscapeAsset = asset;
                    pan.landscapeInitialViewport = viewport;
                }
                // A missing anchor coordinate counts as 0, and a non-numeric one throws
                // NumberFormatException.
                pan.anchorPoint = new PointF(Float.parseFloat(attr(parser, "anchorX", "0")), Float.parseFloat(attr(parser, "anchorY", "0")));
                result = pan;
                break;
            }
            case IMAGE_SEQUENCE: {
                ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
                sequence.autoStart = flag(parser, "autoStart", false);
                sequence.autoStartDelay = intAttr(parser, "autoStartDelay", 0);
                // fps keeps the ImageSequenceOverlay default when the attribute is absent. The
                // frames themselves come from image children read in the loop below.
                sequence.fps = intAttr(parser, "fps", sequence.fps);
                sequence.loop = flag(parser, "loop", false);
                sequence.userInteractionEnabled = flag(parser, "userInteractionEnabled", true);
                result = sequence;
                break;
            }
            case MULTI_STATE: {
                MultiStateOverlay slideshow = new MultiStateOverlay(id);
                // The states themselves are read from state children in the loop below;
                // initialStateIndex is stored without checking it against their count.
                slideshow.initialStateIndex = intAttr(parser, "initialStateIndex", 0);
                slideshow.autoStart = flag(parser, "autoStart", false);
                slideshow.autoStartDelay = intAttr(parser, "autoStartDelay", 0);
                // slideDuration keeps the MultiStateOverlay default when absent.
                slideshow.slideDuration = intAttr(parser, "slideDuration", slideshow.slideDuration);
                slideshow.loop = flag(parser, "loop", false);
                slideshow.userInteractionEnabled = flag(parser, "userInteractionEnabled", true);
                result = slideshow;
                break;
            }
            case SCROLLABLE_FRAME: {
                ScrollableFrameOverlay frame = new ScrollableFrameOverlay(id);
                Asset asset = asset(parser, folder, "src", assetSize, true);
                if (portrait) {
                    frame.portraitAsset = asset;
                }
                else {
                    frame.landscapeAsset = asset;
                }
                result = frame;
                break;
            }
            case VIDEO: {
                VideoOverlay video = new VideoOverlay(id);
                video.uri = uri(folder, required(parser, "uri"));
                video.autoStart = flag(parser, "autoStart", false);
                video.autoStartDelay = intAttr(parser, "autoStartDelay", 0);
                video.showControls = flag(parser, "showControls", true);
                video.playFullscreen = flag(parser, "playFullscreen", false);
                result = video;
                break;
            }
            case WEBVIEW: {
                WebviewOverlay web = new WebviewOverlay(id);
                web.uri = uri(folder, required(parser, "uri"));
                web.scaleContentToFit = flag(parser, "scaleContentToFit", false);
                web.useTransparentBackground = flag(parser, "useTransparentBackground", false);
                web.userInteractionEnabled = flag(parser, "userInteractionEnabled", true);
                web.autoStart = flag(parser, "autoStart", false);
                web.autoStartDelay = intAttr(parser, "autoStartDelay", 0);
                // A web overlay takes its trust from the article rather than from an attribute of
                // its own.
                web.isTrustedContent = trusted;
                result = web;
                break;
            }
            default:
                // This is reached for any OverlayType constant without a case above, so a new
                // constant needs a case here before manifests can use it.
                throw new FolioReaderException("Overlay " + id + " has type " + type + ", which is not an overlay");
        }
        if (portrait) {
            result.portraitBounds = bounds;
        }
        else {
            result.landscapeBounds = bounds;
        }
        // The description is read on the start tag, before the child loop moves the parser on.
        result.contentDescriptionForAutomation = attr(parser, "description");

        // Children are read until the overlay's end tag, which leaves the parser where
        // readOverlays expects it for the next sibling.
        while (nextChild(parser)) {
            String name = parser.getName();
            if (name.equals("onEvent")) {
                // The event type is looked up like the overlay type, so an unknown event name
                // throws.
                OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.valueOf(upper(required(parser, "type"))));
                List<BaseOverlayAction> actions = readActions(parser);
                if (actions.isEmpty()) {
                    throw new FolioReaderException("onEvent of overlay " + id + " has no action");
                }
                // A single action is stored as is. Several are wrapped in a SEQUENCE group with
                // the default loopCount of 1, so they run once in document order.
                if (actions.size() == 1) {
                    binding.action = actions.get(0);
                }
                else {
                    // Several actions run one after another.
                    OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
                    group.actions.addAll(actions);
                    binding.action = group;
                }
                result.bindings.add(binding);
            }
            else if (name.equals("match")) {
                // A match element needs all three attributes; its children, if any, are ignored.
                result.matchBindings.add(new MatchOverlayBinding(required(parser, "source"), required(parser, "property"), required(parser, "value")));
                skipTag(parser);
            }
            else if (name.equals("image") && result instanceof ImageSequenceOverlay) {
                ImageSequenceOverlay sequence = (ImageSequenceOverlay) result;
                (portrait ? sequence.portraitAssets : sequence.landscapeAssets).add(asset(parser, folder, "src", assetSize, true));
                skipTag(parser);
            }
            else if (name.equals("state") && result instanceof MultiStateOverlay) {
                // State overlays are read with the same orientation and trust. Their bounds are
                // still page-relative here, and move shifts them later with their parent.
                MultiStateOverlay.State state = new MultiStateOverlay.State(required(parser, "id"));
                state.overlays.addAll(readOverlays(parser, folder, portrait, trusted));
                ((MultiStateOverlay) result).states.add(state);
            }
            else {
                skipUnexpected(parser);
            }
        }
        return result;
    }

    /**
     * Reads the action elements among the children of the current element (onEvent or group).
     */
    private List<BaseOverlayAction> readActions(XmlPullParser parser)
            throws XmlPullParserException, IOException, FolioReaderException {
        // Actions come back in document order, and an element with no action children gives an
        // empty list; onEvent rejects that, but a group accepts it.
        List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
        while (nextChild(parser)) {
            String name = parser.getName();
            if (name.equals("action")) {
                // target and value stay null when absent; see OverlayAction for what null means.
                OverlayAction action = new OverlayAction(OverlayAction.Type.valueOf(upper(required(parser, "type"))));
                action.target = attr(parser, "target");
                action.value = attr(parser, "value");
                actions.add(action);
                skipTag(parser);
            }
            else if (name.equals("openLink")) {
                // The link URI is parsed as written, not resolved against the article folder.
                actions.add(new OpenLinkAction(Uri.parse(required(parser, "uri")),
                        flag(parser, "requestConfirmation", false), flag(parser, "openInApp", false)));
                skipTag(parser);
            }
            else if (name.equals("sleep")) {
                SleepOverlayAction sleep = new SleepOverlayAction();
                sleep.timeInMs = requiredInt(parser, "timeInMs");
                // loopCount defaults to 1 here, matching the field's own default.
                sleep.loopCount = intAttr(parser, "loopCount", 1);
                actions.add(sleep);
                skipTag(parser);
            }
            else if (name.equals("group")) {
                OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.valueOf(upper(required(parser, "type"))));
                group.loopCount = intAttr(parser, "loopCount", 1);
                // readActions recurses for nested groups and consumes the group through its end
                // tag, so no skipTag is needed on this branch.
                group.actions.addAll(readActions(parser));
                actions.add(group);
            }
            else {
                skipUnexpected(parser);
            }
        }
        return actions;
    }

    // region Attributes
    /**
     * A PDF page (a .pdf file, page attribute 1-based, default 1), an HTML page (.html, .htm) or
     * an image; null when the attribute is absent and not required.
     */
    private static Asset asset(XmlPullParser parser, File folder, String name, Dimension size, boolean isRequired) throws FolioReaderException {
        // A required attribute that is missing throws in required, so the null return applies only
        // to optional references.
        String ref = isRequired ? required(parser, name) : attr(parser, name);
        if (ref == null) {
            return null;
        }
        // The extension is compared in lower case, so "Page.PDF" and "page.Htm" are recognised.
        // Anything other than .pdf, .html or .htm is treated as an image.
        String lower = ref.toLowerCase(Locale.US);
        if (lower.endsWith(".pdf")) {
            // The page number is read from the same element as the reference, so an element with a
            // PDF source and a page attribute picks that page.
            return new PdfAsset(uri(folder, ref), size, intAttr(parser, "page", 1));
        }
        if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return new HtmlAsset(uri(folder, ref), size);
        }
        return new RasterAsset(uri(folder, ref), size);
    }

    private static RasterAsset raster(XmlPullParser parser, File folder, String name, Dimension size) {
        String ref = attr(parser, name);
        return (ref != null) ? new RasterAsset(uri(folder, ref), size) : null;
    }

    /**
     * A reference with a scheme (http:, file:) as it is; otherwise a file in the article folder.
     */
    private static Uri uri(File folder, String ref) {
        if (ref == null) {
            return null;
        }
        Uri uri = Uri.parse(ref);
        return (uri.getScheme() != null) ? uri : Uri.fromFile(new File(folder, ref));
    }

    private static String path(File folder, String ref) {
        // Unlike uri(), this always joins the reference to the folder and returns an absolute path
        // string rather than a Uri.
        return (ref != null) ? new File(folder, ref).getAbsolutePath() : null;
    }

    private static String attr(XmlPullParser parser, String name) {
        // The null namespace matches attributes written without a prefix.
        return parser.getAttributeValue(null, name);
    }

    private static String attr(XmlPullParser parser, String name, String defaultValue) {
        String value = parser.getAttributeValue(null, name);
        return (value != null) ? value : defaultValue;
    }

    private static String required(XmlPullParser parser, String name) throws FolioReaderException {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            throw new FolioReaderException(String.format("<%s> at line %d has no %s", parser.getName(), parser.getLineNumber(), name));
        }
        return value;
    }

    private static int requiredInt(XmlPullParser parser, String name) throws FolioReaderException {
        // Surrounding spaces are allowed, but any other non-digit makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(required(parser, name).trim());
    }

    private static int intAttr(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        return (value != null) ? Integer.parseInt(value.trim()) : defaultValue;
    }

    /** Null when absent, as ArticleDescriptor keeps "not supplied". */
    private static Boolean bool(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" read as
        // false, not as absent.
        return (value != null) ? Boolean.valueOf(value.trim()) : null;
    }

    private static boolean flag(XmlPullParser parser, String name, boolean defaultValue) {
        String value = parser.getAttributeValue(null, name);
        // A present but unrecognised value reads as false even when defaultValue is true.
        return (value != null) ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    private static String upper(String value) {
        // Locale.US keeps upper-casing independent of the device locale, for example under Turkish
        // rules, so valueOf lookups match the constant names. A null value throws
        // NullPointerException, so callers pass only required or defaulted text.
        return value.trim().toUpperCase(Locale.US);
    }

    /**
     * Moves to the next child element of the current element; false on reaching its end tag.
     */
    private static boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException, FolioReaderException {
        int event;
        // Text, comments and other events between elements are passed over. The loop stops on the
        // first start tag (a child) or the first end tag (the end of the current element).
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                // Reaching the end of the document before the closing tag means the manifest is
                // truncated, which is reported rather than treated as a normal end.
                throw new FolioReaderException("Folio.xml ends inside an element");
            }
        }
        return false;
    }

    private static void skipUnexpected(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Unknown elements are logged and passed over, not rejected, so a manifest with extra
        // elements still loads.
        DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, "Skipping unexpected start tag [%s] at line %d of Folio.xml", parser.getName(), parser.getLineNumber());
        skipTag(parser);
    }
    // endregion
}
