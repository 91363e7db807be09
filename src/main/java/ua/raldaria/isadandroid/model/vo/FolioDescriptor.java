package ua.raldaria.isadandroid.model.vo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.model.DistributionState;
import ua.raldaria.isadandroid.utils.Version;

/**
 * Serializable description of one folio, mostly filled from server and manifest data. Object
 * fields default to null, meaning "not supplied".
 */
public class FolioDescriptor
	implements Serializable {

	/**
	 * Boxed with no initializer, so it is null until set. Unboxing it before then throws a
	 * NullPointerException.
	 */
	public Long downloadSize;

	/**
	 * Primitive, so unlike the other flags it is never null and defaults to false.
	 */
	public boolean updateOnly = false;

	public String id = null;

  public Version formatVersion = null;

  public Version targetViewerVersion = null;

  public SupportedOrientations orientation = null;

  /**  Specifies that the content is right-to-left, and to take that into account performing gestures */
  public Boolean isRightBinding = null;

  public TargetDimension targetDimensions = null;

  public Date date = null;

  public Date lastUpdated = null;

  public File root = null;

  /** a list of ArticleDescriptor */
  public List<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();

  /** a list of SectionDescriptor */
  public List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();

  public String magazineTitle = null;

  public String folioNumber = null;

  public String description = null;

	public String storeDescription = null;

  public String issueTitle = null;

  public String subpath = null;

  public String filter = null;

  public Date coverDate = null;

  /** The store product id for this FolioDescriptor. */
  public String productId = null;

  /**
   * Null means unknown, which is distinct from FALSE.
   */
  public Boolean isFree = null;

  /** The product id for the folio on serverModels */
	public String issueId = null;

	public Integer serverVersion = null;
	/**
	 * Null means unknown. Unboxing it in an if throws while it is unset.
	 */
	public Boolean hasSections = null;
  /* The distribution state of the folio on the serverModels. */
	public DistributionState distributionState = null;


	public Integer landscapePreviewVersion = null;

  /* The version of the portrait preview */
  public Integer portraitPreviewVersion = null;

  /**
   * The price field is returned with the current price for the product priced in the specified currency or the currency of the device's store.
   */
	public String price = null;
  /**
   * Kept as a String, so any arithmetic on the price needs explicit parsing.
   */
  public String priceAmountMicros = null;
  public String priceCurrencyCode = null;

	/**
	 * The entitlement and subscriber fields hold raw strings. Nothing in this class checks them
	 * against a fixed set of values.
	 */
	public String entitlementType = null;
	public String subscriberId = null;
	public String subscriberType = null;

}
