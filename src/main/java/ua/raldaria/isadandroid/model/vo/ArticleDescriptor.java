package ua.raldaria.isadandroid.model.vo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.foliomodel.Tile;
import ua.raldaria.isadandroid.utils.Version;

/**
 * Serializable value object describing one article of a folio. Fields start null, meaning "not
 * supplied", so callers must null-check before unboxing the Boolean and Integer fields.
 */
public class ArticleDescriptor
  implements Serializable
{
  /**
   * Boxed, so it stays null until a position is assigned. Unboxing it before then throws a
   * NullPointerException.
   */
  public Integer index;

  /** The DOM id of the article in the manifest */
  public String id = null;

  /** The id for the article on serverModels: supplied from manifest.json */
  public String serverId = null;

  /** The version for the article on serverModels:  supplied from manifest.json */
  public Integer serverVersion = null;

  /** The download size in bytes: supplied from manifest.json. */
  public Long downloadSize = null;
  /** The uncompressed download size in bytes: supplied from manifest.json. */
  public Long uncompressedSize = null;

  /** The MD5 hash */
  public String md5 = null;

  /** The section of the article */
  public String section = null;

  /** The download priority - (low, medium, high) */
  public DownloadPriority downloadPriority = null;

  /** Number of pages in portrait orientation zip. null means all the pages: supplied from manifest.json */
  public Integer portraitPages = null;

  /** Number of pages in landscape orientation zip. null means all the pages: supplied from manifest.json */
  public Integer landscapePages = null;

  /** Links for overlay generation when running in portrait mode: supplied from manifest.json */
  public List<Tile> portraitTiles = null;

  /** Links for overlay generation when running in landscape mode:  supplied from manifest.json  */
  public List<Tile> landscapeTiles = null;

  /** The page layout policy for portrait pages */
  public LayoutType portraitLayoutPolicy = null;

  /**  The orientations SupportedOrientations for this page */
  public SupportedOrientations orientations = null;

  /** TRUE if the portrait content can support arbitrary offsets in the Y axis (forced into the left margin, but arbitrary offsets along the other 3 margins).  FALSE if the portrait content must be justified along the top, right, bottom, or left. */
  public Boolean isPortraitSmoothscrolling = null;

  /** The page layout policy for landscape pages. */
  public LayoutType landscapeLayoutPolicy  = null;

  /** TRUE if the landscape content can support arbitrary offsets in the X axis (forced into the top margin, but arbitrary offsets along the other 3 margins).  FALSE if the landscape content must be justified along the top, right, bottom, or left :  supplied from manifest.json */
  public Boolean isLandscapeSmoothscrolling = null;

  /** title of the article: supplied from manifest.json */
  public String title = null;

  /** Description of the article */
  public String description = null;

  /** Author of the article: supplied from manifest.json */
  public String author = null;

  /** Kicker of the article: supplied from manifest.json */
  public String kicker = null;

  /** TRUE if the article has photo contents: supplied from manifest.json */
  public Boolean hasPhoto = null;

  /** TRUE if the article has video contents: supplied from manifest.json */
  public Boolean hasVideo = null;

  /** TRUE if the article has audio contents: supplied from manifest.json */
  public Boolean hasAudio = null;

  /** TRUE if the article has slideshow contents: supplied from manifest.json */
  public Boolean hasSlideshow = null;

  /** True if this item is an advertisement: supplied from manifest.json */
  public Boolean isAdvertisement = null;

  /**  True if this item should be hidden in the TOC: supplied from manifest.json */
  public Boolean hideFromToc = null;

  /** The target dimensions for which this article was created: supplied from manifest.json */
  public TargetDimension targetDimensions = null;

  /** The format version of the article: supplied from manifest.json */
  public Version formatVersion = null;

  /** The target viewer version specified in the manifest, the version of the viewer this article was authored for: supplied from manifest.json */
  public Version targetViewerVersion = null;

  /** Thumbnail when viewing in portrait */
  public String portraitThumbnail = null;

  /** Thumbnail when viewing in landscape */
  public String landscapeThumbnail = null;

  /** Thumbnail for the table of contents */
  public String tocThumbnail = null;

  /** The last updated timestamp: supplied from manifest.json */
  public Date lastUpdated = null;

  /**  If this is TRUE, overlays will show even when the gesture handle is scrolling */
  public Boolean alwaysDisplayOverlays = null;

  /**  If this is TRUE, pan/zoom behavior will be enabled */
  public Boolean enableZooming = null;

  /** An array with the tags of the article */
  public ArrayList<String> tags = null;

  /** An array of the intents for the article */
  public ArrayList<String> intents = null;

  /** other metadata in the manifest not defined in the spec: supplied from manifest.json */
  public HashMap<String, String> otherMetadata = null;

  /** Place to store this article's zip file. */
  public File root = null;

  /**
   * Null means the value was never set. It is distinct from FALSE, so test it with
   * Boolean.TRUE.equals rather than by unboxing.
   */
  public Boolean isTrustedContent = null;

}
