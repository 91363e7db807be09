/*
 * Picks and caches one PurchasingService for the app store named in the settings. The first call
 * creates either a Google service given the logging service or an Amazon service with a new
 * purchasing manager, and later calls return that same instance. The method is synchronized so
 * that concurrent first calls cannot create two services.
 */
package ua.raldaria.isadandroid.purchasing;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.model.Marketplace;
import ua.raldaria.isadandroid.logging.LoggingService;

@Singleton
public class PurchasingServiceFactory {

    //region Fields

	private PurchasingService _enabledPurchasingService = null;

	@Inject
	SettingsService   _settingsService;

    @Inject
    LoggingService _loggingService;

	//endregion


	//region Creation and Destruction

	@Inject
	public PurchasingServiceFactory() {
		super();
	}

	//endregion


	//region Public Methods

	synchronized public PurchasingService getPurchasingService() {
		// For any other marketplace nothing is cached and null is returned, so each later call
		// checks the setting again.
		if (_enabledPurchasingService == null) {
			if (_settingsService.getMarketplace() == Marketplace.GOOGLE) {
                DpsLog.i(DpsLogCategory.PURCHASING, "GooglePurchasingService registered");
                _enabledPurchasingService = new GooglePurchasingService(_loggingService);
			} else if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
                DpsLog.i(DpsLogCategory.PURCHASING, "AmazonPurchasingService registered");
                _enabledPurchasingService = new AmazonPurchasingService(new AmazonPurchasingManager());
            }
		}
		return _enabledPurchasingService;
	}

	//endregion

}
