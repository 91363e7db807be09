package ua.raldaria.isadandroid.analytics;

import ua.raldaria.isadandroid.model.Folio;

/**
 * Types of Purchase.
 * <ol>
 * <li>Single issue purchase - individual purchase from catalog.
 * <li>Subscription - hit the subscribe button and fill in the required info.
 * <li>Free issue - Purchase entitlement provided for free.
 * <li>External service - Purchase or Subscribe information provide by external service.
 * <li>Promotion - Promotional entitlement.
 * <li>Other - Any other external login its identity.
 * </ol>
 */
public enum PurchaseType
{
    /**
     * Purchase a single issue for monetary value.
     */
    SINGLE("single", "receipt"),
    /**
     * A subscription to the folio feed for monetary value.
     */
    SUBSCRIPTION("subscription", "subscription"),
    /**
     * Free folio issues.
     */
    FREE("free", "free"),
    /**
     * Using a external system to handle login.
     */
    EXTERNAL("external", "integrator"),
    /**
     * Promotion folio issues.
     */
    PROMOTION("promotion", "promotion"),
    /**
     * Other unspecified login provider.
     */
    OTHER("other", "other"),
    /**
     * Unknown purchase type.
     */
    UNKNOWN(null, null);

    /**
     * Purchase Type.
     */
    String _purchaseType;

    /**
     * Purchase Type notation used in the Viewer API.
     */
    String _viewerPurchaseTypeNotation;

    /**
     * Constructor of Enum.
     *
     * @param type
     *            - purchase type identifier.
     */
    PurchaseType(String type, String viewerPurchaseTypeNotation)
    {
        // UNKNOWN stores null in both fields, so code reading them must handle null.
        this._purchaseType = type;
        this._viewerPurchaseTypeNotation = viewerPurchaseTypeNotation;
    }

    /**
     * Returns purchase type as string.
     *
     * @return string type.
     */
    @Override
    public String toString()
    {
        // Returns null for UNKNOWN.
        return this._purchaseType;
    }

    /**
     * Returns purchase type notation string used in the Viewer API (such as. 'receipt' or 'subscription').
     *
     * @return string type viewer purchase notation.
     */
    public String getViewerPurchaseTypeNotation()
    {
        return this._viewerPurchaseTypeNotation;
    }

    /**
     * Return matching purchase type associated with the folio. Free folios are FREE, otherwise the type is
     * derived from the folio's entitlement type.
     *
     * @param folio - The folio.
     *
     * @return Purchase Type.
     */
    public static PurchaseType calculateDownloadEntitlementType(Folio folio)
    {
        PurchaseType type;
        if(folio.isFree())
        {
            type = PurchaseType.FREE;
        }
        else
        {
            // A non-free folio whose entitlement type matches no notation yields UNKNOWN, not
            // FREE.
            type = PurchaseType.getPurchaseType(folio.getEntitlementType());
        }

        return type;
    }

    /**
     * Static method to convert String into enum.
     *
     * @param viewerNotation
     *            - purchase type associated with the Enum.
     *
     * @return purchase type.
     */
    public static PurchaseType getPurchaseType(String viewerNotation)
    {
        // Falls back to UNKNOWN when no notation matches, including a null argument, so callers
        // never receive null from this method.
        PurchaseType type = PurchaseType.UNKNOWN;
        for (PurchaseType purchaseType : PurchaseType.values())
        {
            // UNKNOWN is skipped first because its notation is null and calling equals on it would
            // throw; the argument itself may be null, since equals(null) just returns false.
            if (purchaseType != PurchaseType.UNKNOWN && purchaseType._viewerPurchaseTypeNotation.equals(viewerNotation))
            {
                type = purchaseType;
                break;
            }
        }
        return type;
    }

    /**
     * Static method to convert String into enum.
     *
     * @param value
     *            - purchase type - presumably associated with the Enum.
     *
     * @return purchase type.
     */
    public static PurchaseType fromString(String value) {
        // A null input returns null rather than UNKNOWN, unlike getPurchaseType.
        if (value != null) {
           for (PurchaseType actualValue : PurchaseType.values()) {
                // Matches the display name, not the viewer notation, ignoring case and surrounding
                // spaces: " Single " gives SINGLE. UNKNOWN's toString is null, so equalsIgnoreCase
                // just returns false for it.
                if (value.trim().equalsIgnoreCase(actualValue.toString())) {
                    return actualValue;
                }
            }
        }
        return null;
    }
}
