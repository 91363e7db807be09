package ua.raldaria.isadandroid.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.model.Marketplace;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * The application's settings: those of res/raw/application_settings.xml under their slash-joined
 * paths (for example "Endpoints/FulfillmentOrigin"), and the endpoints that the configuration
 * service publishes. When "Endpoints/ConfigService" is set, the endpoints are fetched once in the
 * background from there for the "AccountId" application; each one then answers under
 * "Endpoints/" plus its name, in place of the file's value.
 */
@Singleton
public class SettingsService {
    private static final String CONFIG_SERVICE_KEY = "Endpoints/ConfigService";

    private final Map<String, Object> _settings;
    private final ConfigService _configService;

    @Inject
    public SettingsService(LocalSettingsReader localSettingsReader, ConfigService configService,
            BackgroundExecutor executor) {
        // The map is written from the background task while other threads read it, so the file's
        // settings are copied into a concurrent map rather than used as returned.
        _settings = new ConcurrentHashMap<String, Object>(localSettingsReader.getSettings());
        _configService = configService;

        // Only when a configuration service is set does anything go to the network. Until the task
        // ends, getString answers with the file's values.
        if (getString(CONFIG_SERVICE_KEY) != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    updateEndpoints();
                }
            });
        }
    }

    /**
     * The text of a setting, or null when it is not set.
     */
    public String getString(String key) {
        Object value = _settings.get(key);
        // A value that is not text reads as unset.
        return value instanceof String ? (String) value : null;
    }

    /**
     * True for the text "true" (any case), false for any other text, null when not set.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        // Only "true" in any case gives true, so "yes" or "1" give false.
        return value == null ? null : Boolean.valueOf(value);
    }

    /**
     * The store that purchases go through: the Marketplace setting GooglePlay, Amazon or Samsung,
     * NONE otherwise.
     */
    public Marketplace getMarketplace() {
        String marketplace = getString("Marketplace");
        if ("GooglePlay".equals(marketplace)) {
            return Marketplace.GOOGLE;
        } else if ("Amazon".equals(marketplace)) {
            return Marketplace.AMAZON;
        } else if ("Samsung".equals(marketplace)) {
            return Marketplace.SAMSUNG;
        }
        return Marketplace.NONE;
    }

    /**
     * Whether this application is the content viewer, where readers sign in to see the content
     * shared with them (the ContentViewer setting), rather than a publisher's own application.
     */
    public boolean isAdobeContentViewer() {
        // An unset ContentViewer counts as false.
        return Boolean.TRUE.equals(getBoolean("ContentViewer"));
    }

    /**
     * Asks the configuration service for the endpoints; on success they replace the file's values.
     * Blocks on the network.
     *
     * @return whether the endpoints have been retrieved
     */
    boolean updateEndpoints() {
        ConfigService.ViewerRoleResponse response = _configService.getViewerRoleEndpoints(
                getString(CONFIG_SERVICE_KEY), getString("AccountId"), null, null);
        // Each name gets the "Endpoints/" prefix, so "FulfillmentOrigin" replaces
        // "Endpoints/FulfillmentOrigin". The values go in one at a time, so a reader may briefly
        // see old and new endpoints mixed.
        for (Map.Entry<String, String> endpoint : response.endpoints.entrySet()) {
            _settings.put("Endpoints/" + endpoint.getKey(), endpoint.getValue());
        }
        DpsLog.i(DpsLogCategory.CONFIG, "Endpoints from the configuration service: %s", response.endpoints);
        return _configService.hasRetrievedEndpoints();
    }
}
