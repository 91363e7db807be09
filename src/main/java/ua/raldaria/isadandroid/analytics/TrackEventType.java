package ua.raldaria.isadandroid.analytics;

import java.util.EnumSet;

/**
 * This enum contains the types of events that can be recorded.
 */
public enum TrackEventType
{
    // APPLICATION Lifecycle Events
    ANALYTICS_ENABLED("Helper Event", null, 0),
    /**
     * Short names are padded with spaces to ten characters, and getShortEventName returns them
     * padded. Some are not padded, such as "DldPause", and "CustEvent10" is eleven characters.
     */
    APP_INSTALL("App Installation", "AppInstall", 3),
    APP_START("App Startup", "AppStartup", 1),
    APP_CLOSE("App Close", "AppClose  ", 5),
    APP_URL_CLICK("URL Clicks", "URLClicks ", 31),

    // Purchase Events
    FOLIO_PURCHASE_START("Issue Purchase Started", "PurStart  ", 6),
    FOLIO_PURCHASE_COMPLETE("Issue Purchase Completed", "PurComplet", 7),

    // DOWNLOAD FOLIO Events
    FOLIO_DOWNLOAD_START("Issue Download Started", "DldStart  ", 8),
    FOLIO_DOWNLOAD_COMPLETE("Issue Download Completed", "DldComplet", 9),
    FOLIO_DOWNLOAD_FAIL("Issue Download Terminal Error", "DldTermErr", 10),
    AUDIO_STARTED("Audio Started", "AudioStart", 13),
    AUDIO_STOPPED("Audio Stopped", "AudioStop ", 14),
    FOLIO_DOWNLOAD_RECOVERABLE_ERROR("Issue Download Recoverable Error", "DldRecErr ", 28),
    FOLIO_DOWNLOAD_CANCEL("Issue Download Cancelled", "DldCancel ", 26),
    FOLIO_DOWNLOAD_HELPER("Issue Download State", "DldState  ", 29),
    FOLIO_DOWNLOAD_RESUME("Issue Download Resume", "DldResume ", 0),
    FOLIO_DOWNLOAD_PAUSE("Issue Download Pause (Helper)", "DldPause", 0),

    // Folio Load
    FOLIO_LOADED("Helper Event", null, 0),

    // Content View Events
    FOLIO_CONTENT_VIEW("Content View", "ContView  ", 2),
    FOLIO_CONTENT_BROWSE("Content Browse", "ContBrowse", 4),

    // Ad View Events
    FOLIO_AD_VIEW("Ad View", "AdView    ", 24),

    // EditorsNote View Events
    FOLIO_EDIT_VIEW("Edit View", "EditView  ", 35),

    // Video Events
    FOLIO_VIDEO_START("Video Started", "VideoStart", 11),
    FOLIO_VIDEO_RESUME("Video Resume (Helper)", "VideoResum", 0),
    FOLIO_VIDEO_SEGMENT("Video Segment", "VideoSeg  ", 0),
    FOLIO_VIDEO_PAUSE("Video Pause (Helper)", "VideoPause", 0),
    FOLIO_VIDEO_STOP("Video Stopped", "VideoStop", 12),

    // Audio Events
    FOLIO_AUDIO_START("Audio Started", "AudioStart", 13),
    FOLIO_AUDIO_STOP("Audio Stopped", "AudioStop ", 14),

    // Overlay Events
    FOLIO_OVERLAY_START("Overlay Started", "OverStart", 15),
    FOLIO_OVERLAY_STOP("Overlay Stopped", "OverStop", 16),

    // Social Events
    FOLIO_SOCIAL_SHARE("Article Social Share", "SocialShar", 27),
    FOLIO_ARTICLE_END_REACHED("End of article reached", "EndArticle", 30),

    // URL Click Events
    FOLIO_URL_CLICK("URL Clicks", "URLClicks", 31),

    // CUSTOM Events
    CUSTOM("Helper Event", null, 0),
    CUSTOM_EVENT1("Custom Event 1", "CustEvent1", 46),
    CUSTOM_EVENT2("Custom Event 2", "CustEvent2", 47),
    CUSTOM_EVENT3("Custom Event 3", "CustEvent3", 48),
    CUSTOM_EVENT4("Custom Event 4", "CustEvent4", 49),
    CUSTOM_EVENT5("Custom Event 5", "CustEvent5", 50),
    CUSTOM_EVENT6("Custom Event 6", "CustEvent6", 96),
    CUSTOM_EVENT7("Custom Event 7", "CustEvent7", 97),
    CUSTOM_EVENT8("Custom Event 8", "CustEvent8", 98),
    CUSTOM_EVENT9("Custom Event 9", "CustEvent9", 99),
    CUSTOM_EVENT10("Custom Event 10", "CustEvent10", 100),

    // HELPER Events - these events are created artificially as helpers
    ACTIVITY_START("Helper Start Activity", null, 0),
    ACTIVITY_PAUSE("Helper Pause Activity", null, 0),
    ACTIVITY_RESUME("Helper Resume Activity", null, 0),
    ACTIVITY_STOP("Helper Stop Activity", null, 0),
    ACTIVITY_DESTROYED("Helper Event", null, 0);

    private final String _name;
    private final String _shortName;
    private final int _index;
    /**
     * Membership decides isFolioRelatedEvent; a new folio event type is not folio related until it
     * is added here. FOLIO_LOADED, the download types and FOLIO_VIDEO_SEGMENT are left out.
     */
    private static EnumSet<TrackEventType> folioRelatedEvents = EnumSet.of(FOLIO_AD_VIEW, FOLIO_AUDIO_START,
            FOLIO_AUDIO_STOP, FOLIO_CONTENT_BROWSE, FOLIO_CONTENT_VIEW, FOLIO_EDIT_VIEW,FOLIO_OVERLAY_START, FOLIO_OVERLAY_STOP,
            FOLIO_SOCIAL_SHARE, FOLIO_URL_CLICK, FOLIO_VIDEO_PAUSE, FOLIO_VIDEO_START, FOLIO_VIDEO_STOP,
            FOLIO_VIDEO_RESUME, FOLIO_ARTICLE_END_REACHED);

    /**
     * Constructor.
     *
     * @param name
     *            event name.
     * @param shortName
     *            shortened event name.
     */
    TrackEventType(String name, String shortName, int index)
    {
        this._name = name;
        this._shortName = shortName;
        this._index = index;
    }

    /**
     * Return whether the event passed is folio related or not.
     *
     * @param eventType
     *            the event type.
     * @return true if folio related, false otherwise.
     */
    public static boolean isFolioRelatedEvent(TrackEventType eventType)
    {
        // EnumSet.contains returns false for null, so a null type counts as not folio related.
        return folioRelatedEvents.contains(eventType);
    }

    /**
     * Returns the name of the event.
     *
     * @return event name.
     */
    @Override
    public String toString()
    {
        return this._name;
    }

    /**
     * Returns the key of the event.
     *
     * @return the event key.
     */
    public String getKey()
    {
        // The key is built from the index, so entries sharing an index share a key, such as the
        // two URL click types (31) or the two audio start pairs (13). Entries with index 0 all
        // give "event0".
        return "event" + this._index;
    }

    /**
     * Returns the actual short name of the event.
     *
     * @return the actual event short name.
     */
    public String getShortEventName()
    {
        return this._shortName;
    }
}
