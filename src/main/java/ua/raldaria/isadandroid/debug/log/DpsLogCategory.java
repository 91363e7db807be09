package ua.raldaria.isadandroid.debug.log;

/**
 * This enum represents the list of log categories.
 * 
 * To make it easier to turn off debugging for specific logging categories, we should always use one of these values
 * for registering, getting a tag for debug output or any methods that ask for a log tag.
 * Reminder, if you add a new category, you need to be mindful the string value cannot be longer than 23 characters since
 * the android.util.Log will throw up if it is too long.
 */
public enum DpsLogCategory
{
	ACTIVITY("ACTIVITY"),
	ANALYTICS("ANALYTICS"),
	AUDIO("AUDIO"),
	AUTHENTICATION("AUTHENTICATION"),
	AUTH_VIEW("AUTH VIEW"),
	BACKGROUND_SERVICE("BACKGROUND SERVICE"),
	BITMAP_POOLING("BITMAP POOLING", true),
	CONFIG("CONFIG"),
	CONTENT_LIFECYCLE("CONTENT LIFECYCLE"),
	DATABASE("DATABASE"),
	DISTRIBUTION("DISTRIBUTION"),
	DOWNLOAD("DOWNLOAD"),
	ENTITLEMENT("ENTITLEMENT"),
	EXTERNAL_INTENT_HANDLER("EXTERNAL INTENT HANDLER"),
	FOLIO_ARCHIVE("FOLIO ARCHIVE"),
	FOLIO_CACHE_STRATEGY("FOLIO CACHE STRATEGY"),
	FOLIO_CONTROLLER("FOLIO CONTROLLER"),
	FOLIO_PROCESSING("FOLIO PROCESSING"),
	FOLIO_VIEW("FOLIO VIEW"),
	FOLIO_VIEWMODEL("FOLIO VIEWMODEL"),
	GESTURE("GESTURE"),
	PURCHASING("PURCHASING"),
	HYPERLINKS("HYPERLINKS"),
	IMAGE_VIEW_LOADING("IMAGE VIEW LOADING"),
	JS_BRIDGE("JS BRIDGE"),
	/**
	 * This tag keeps its underscore, unlike the other multi-word tags, so log filters must match
	 * it as written.
	 */
	LIBRARY_UPDATE("LIBRARY_UPDATE"),
	LIBRARY_VIEW("LIBRARY VIEW"),
	LOG_TEST("LOG TEST"),
	MEMORY("MEMORY"),
	MODEL("MODEL"),
	MSO("MSO"),
	NETWORK("NETWORK"),
	OPERATIONS("OPERATIONS"),
	OVERLAYS("OVERLAYS"),
	PDF("PDF"),
	PREVIEW_IMAGES("PREVIEW IMAGES", false),
	REMOTE_IMAGE_SERVICE("REMOTE IMAGE SERVICE"),
	RENDERER("RENDERER", false),
	SDK("SDK"),
	SETTINGS("SETTINGS"),
	TOC("TOC"),
	TEMPORARY("TEMPORARY"),
	PERFORMANCE("PERFORMANCE", true),
    UTILS("UTILS"),
    VIDEO("VIDEO"),
    WEBVIEW("WEBVIEW"),
    LOGGING("LOGGING"),
    HTML("HTML");

    /**
     * Categories are enabled unless a constant passes false, as PREVIEW_IMAGES and RENDERER do.
     */
    private boolean _isEnabled = true;
    private final String _tag;

    DpsLogCategory(String tag)
	{
		if (tag == null)
        {
            // A null tag falls back to DEFAULT_TAG before truncation, so _tag is never null.
            tag = DpsLog.DEFAULT_TAG;
        }

        // We need to ensure that the tag isn't greater than 23 characters, else Android's log methods will throw up.
        _tag = tag.length() > DpsLog.MAX_TAG_LENGTH ? tag.substring(0, DpsLog.MAX_TAG_LENGTH) : tag;
	}

    DpsLogCategory(String tag, boolean isEnabled)
    {
        this(tag);
        // This runs after this(tag), so the explicit flag overrides the default of true.
        _isEnabled = isEnabled;
    }

    public boolean isEnabled()
    {
        return _isEnabled;
    }

    public String getTag()
    {
        return _tag;
    }
}
