package ua.raldaria.isadandroid.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.ViewerExceptionCode;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.entitlement.Entitlement;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.exceptions.DistributionException;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.FolioFactory;
import ua.raldaria.isadandroid.model.Subscription;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.purchasing.Product;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.purchasing.Receipt;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.ModificationKey;
import ua.raldaria.isadandroid.utils.RenditionUtils;

/**
 * {@link Operation} used to retrieve and persist the information of a {@link Folio}
 */
public class GetFolioInfo extends Operation<Void> {
    @Inject SettingsService _settingsService;
    @Inject PersistenceManager _persistenceManager;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject EntitlementService _entitlementService;

    @Inject RenditionUtils _renditionUtils;
    @Inject DistributionService _distributionService;
    @Inject FolioFactory _folioFactory;

    /**
     * Cached by the first doWork() and read by getFolio(); if already set, the database lookup is
     * skipped on later runs.
     */
    protected Folio _existingFolio = null;

    private LibraryModel _libraryModel;

    private final String _productId;

    public GetFolioInfo(final LibraryModel libraryModel, String productId) {
        super(true);
        _libraryModel = libraryModel;

        // This operation can be canceled whenever needed.
        _isCancelable = true;

        _productId = productId;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    public Folio getFolio() {
        return _existingFolio;
    }

    /**
     * @see Operation#doWork()
     */
    @Override
    public void doWork() throws Throwable {
        // check if we already know about the folio by looking it up in the database
        if (_existingFolio == null) {
            try {
                // Only the first row is used when more than one folio shares the product id; a
                // read failure is logged and the lookup treated as a miss.
                List<Folio> foliosList = Folio.getDao().queryForEq("productId", _productId);
                if ( (foliosList != null) && (foliosList.size() > 0) )
                    _existingFolio = foliosList.get(0);
                else
                    _existingFolio = null;
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failure reading from Folio table");
            }
        }

        // get the folio from the distribution server
        DistributionService.GetFoliosResponse result = _distributionService.getFolio(_productId);

        // check the response code
        try {
            checkResponse(result);
        } catch (DistributionException e) {
            // The dialog is shown before rethrowing, so the caller still sees the failure after
            // the user is alerted.
            handleException(e, result);
            throw e;
        }

        // check for interruption
        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1] GetfolioInfo: checkForInterruption()");
        checkForInterruption();

        // get the descriptor, if was no result, clean up folio
        FolioDescriptor descriptor = null;
        // A 304 passes checkResponse but fails this test, so the descriptor stays null and the
        // method ends by throwing IllegalArgumentException.
        if ((result != null) && (result.descriptors != null) && HttpUtils.isHttpSuccessful(result.responseCode)) {
            if (result.descriptors.size() > 0) {
                descriptor = _renditionUtils
                        .filterFolioByRenditions(result.descriptors).get(0);
            }
            // An empty descriptor list, or one emptied by the rendition filter, means the server
            // no longer offers this folio, so the local copy is dropped and nothing else runs.
            if ((descriptor == null) && (_existingFolio != null)) {
                // delete the folio from memory
                _libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
                // and from disk
                _existingFolio.unpersist();
                return;
            }
        }

        // check for interruption
        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] GetfolioInfo: checkForInterruption()");
        checkForInterruption();

        // see if we need to persist, default to false
        boolean shouldPersist = false;

        // get receipt info
        if ((descriptor != null) && (!Strings.isNullOrEmpty(descriptor.productId))) {
            // mark that we should persist the library since we know we'll be making changes
            shouldPersist = true;

                // clear the price if the folio has become free
                if (_existingFolio != null) {
                    // Only the paid-to-free change clears the price; product data fetched later
                    // can still set it again.
                    if (!_existingFolio.isFree() && descriptor.isFree) {
                        descriptor.price = "";
                    }
                }

            // Get receipts
            List<Receipt> receipts = getReceipts(_purchasingServiceFactory);

            if (receipts != null) {
                registerReceipts(_entitlementService, _existingFolio, descriptor, receipts);
                storeSubscriptions(_key, _libraryModel, _entitlementService, _folioFactory, receipts);

                // check for interruption
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] GetFolioInfo: checkForInterruption()");
                checkForInterruption();
            }

            // Update entitlement
            List<Entitlement> entitlements = _entitlementService.getEntitlements(Arrays.asList(descriptor.productId));
            // we should only get one
            if (entitlements != null) {
                Entitlement entitlement = null;
                if (entitlements.size() > 0) {
                    entitlement = entitlements.get(0);
                }
                if (entitlement != null) {
                    // Null fields become empty strings so the descriptor never holds null here.
                    descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                } else {
                    // no entitlement, so clear it
                    descriptor.entitlementType = "";
                }
            }

            // check for interruption
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] GetFolioInfo: checkForInterruption()");
            checkForInterruption();

            // Get and Update Product Data
            List<Product> productInfoList = getProductInfo(_productId);

            // check for interruption
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] GetFolioInfo: checkForInterruption()");
            checkForInterruption();

            // A null list, such as when no purchasing service exists, leaves price and store
            // description unchanged; an empty list clears only the price.
            if (productInfoList != null) {
                if (productInfoList.size() > 1) {
                    // With more than one product, neither price nor description is updated.
                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "More then one productInfo returned for a single productId");
                } else if (productInfoList.size() == 1) {
                    Product info = productInfoList.get(0);
                    updatePrice(descriptor, info.price);
                    updateStoreDescription(descriptor, info.description);
                } else {
                    updatePrice(descriptor, null);
                }
            }
        }

        // Reached when the response held no usable descriptor or the descriptor had no product id.
        if (descriptor == null) {
            throw new IllegalArgumentException("No folio found with the provided productId");
        }

        if (_existingFolio != null) {
            // same folio id: update it in memory
            if (_existingFolio.getId().equals(descriptor.id)) {
                _existingFolio.updateWith(_key, descriptor);
            }
            // The folioId changed so we need to replace the folio.
            // Not when the folio is in use.
            else if ((!_existingFolio.isInstalled()) && (!_existingFolio.isDownloading())) {
                _libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
                _existingFolio.unpersist();
                // Create a new folio
                Folio folio = _folioFactory.createFolio(descriptor);
                // add to memory
                _libraryModel.addFolios(_key, Lists.newArrayList(folio));
                // keep a reference
                _existingFolio = folio;
            }
        } else {
            // create a new folio from the folio descriptor
            Folio folio = _folioFactory.createFolio(descriptor);
            // A new folio is not persisted through its own flag here; the library persist below
            // covers it when shouldPersist is set.
            folio.setShouldPersist(_key, false);
            // add the folio to the library model
            _libraryModel.addFolios(_key, Lists.newArrayList(folio));
            _existingFolio = folio;
        }

        // if needed, persist
        if (shouldPersist) {
            // Only reached when the descriptor had a product id and the receipt, entitlement and
            // product steps ran.
            _libraryModel.persist();
        }
    }

    /**
     * The receipts of the current store; null when there is no store, it could not be asked, or
     * the call was interrupted.
     */
    static List<Receipt> getReceipts(final PurchasingServiceFactory purchasingServiceFactory) {
        List<Receipt> receipts = null;
        try {
            // With no purchasing service, receipts stay null and the whole receipt and
            // subscription pruning block is skipped.
            if(purchasingServiceFactory.getPurchasingService() != null) receipts = purchasingServiceFactory.getPurchasingService().getReceipts();
        } catch (final InterruptedException e) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                    "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
        }
        return receipts;
    }

    /**
     * Registers the single receipts of the descriptor's product when its folio (existingFolio,
     * null for a new one) has no entitlement or an "UNSYNCED" one, and records the outcome in the
     * descriptor. LibraryUpdate does the same for each of the library's folios.
     */
    static void registerReceipts(final EntitlementService entitlementService, final Folio existingFolio,
                                 final FolioDescriptor descriptor, final List<Receipt> receipts) {
        for (Receipt receipt : receipts) {
            // If its for this folio
            if (receipt.type == Product.Type.SINGLE) {
                if (receipt.productId.equals(descriptor.productId)) {
                    String currentEntitlementType = null;
                    // Check if folio is already entitled
                    if (existingFolio != null) {
                        currentEntitlementType = existingFolio.getEntitlementType();
                    }

                    // register receipt if we don't have an entitlementType or if it is unsynced
                    if (Strings.isNullOrEmpty(currentEntitlementType) || currentEntitlementType.equals("UNSYNCED")) {
                        try {
                            entitlementService.registerReceipt(descriptor.id, receipt);
                            descriptor.entitlementType = "receipt";
                        } catch (final Exception e) {
                            // A rejected receipt leaves the folio unentitled; any other
                            // failure marks it as unsynced so the registration is retried.
                            if ((e instanceof ViewerException)
                                    && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE
                                    || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION || ((ViewerException) e)
                                    .getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
                                // These three codes mean the server rejected the receipt,
                                // so the folio is left without the receipt entitlement and
                                // no retry is set up.
                                DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.",
                                        descriptor.productId);
                            } else {
                                // if there is a problem, mark at as unsynced so we keep trying
                                descriptor.entitlementType = "UNSYNCED";
                                DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.",
                                        descriptor.productId);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Adds the subscriptions of the receipts to the library, registering the new ones, updates the
     * known ones and removes those without a receipt, under the operation's key.
     */
    static void storeSubscriptions(final ModificationKey key, final LibraryModel libraryModel, final EntitlementService entitlementService,
                                   final FolioFactory folioFactory, final List<Receipt> receipts) throws SQLException {
        // copy of the known subscriptions; the ones without a matching receipt get removed
        Map<Subscription.SubscriptionHashKey, Subscription> olderSubscriptions = libraryModel.getSubscriptions().clone();
        // Whatever remains in olderSubscriptions after the receipt loop had no subscription
        // receipt and is deleted.
        ArrayList<Subscription> subscriptionsToRemove;

        boolean addedToSubscriptionList = false;
        for (Receipt receipt : receipts) {
            // For subscriptions
            if (receipt.type == Product.Type.SUBSCRIPTION) {
                Subscription updatedSubscription;
                Subscription subscription = folioFactory.createSubscription(receipt);
                // Subscriptions are matched by getHashKey(); an unknown one is added only
                // after its receipt registers without error.
                if (!libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
                    try {
                        entitlementService.registerSubscriptionReceipt(receipt);
                        libraryModel.addSubscriptions(key, Arrays.asList(subscription));

                        // remember that a new subscription was added
                        addedToSubscriptionList = true;
                    } catch (final Exception e) {
                        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list",
                                receipt.productId);
                    }
                } else {
                    updatedSubscription = libraryModel.getSubscriptions().get(subscription.getHashKey());
                    // update the known subscription with the receipt
                    if (updatedSubscription.updateWith(key, receipt) || addedToSubscriptionList) {
                        addedToSubscriptionList = true;
                    }
                }

                // This subscription exists so remove it from the old list of subscriptions.
                olderSubscriptions.remove(subscription.getHashKey());
            }
        }

        // Remove the subscriptions that no longer have a receipt.
        if (olderSubscriptions.size() > 0) {
            // Subscriptions are removed from the model before unpersisting each one.
            subscriptionsToRemove = new ArrayList<Subscription>(olderSubscriptions.values());

            // delete from memory and disk
            libraryModel.removeSubscriptions(key, subscriptionsToRemove);
            for (Subscription sub : subscriptionsToRemove)
                sub.unpersist();
        }
    }

    /**
     * Returns null when there is no purchasing service or the call is interrupted; the interrupt
     * is logged, not rethrown.
     */
    private List<Product> getProductInfo(final String productId) {
        List<Product> infoList = null;

        try {
            if(_purchasingServiceFactory.getPurchasingService() != null) {
                infoList = _purchasingServiceFactory.getPurchasingService().getProducts(Lists.newArrayList(productId));
            }
        } catch (final InterruptedException e) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                    "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }

        return infoList;
    }

    /**
     * A helper method to check the DistributionResponse and throw a DistributionException
     * if there is a problem.
     *
     * @param result the DistributionService response
     * @throws DistributionException describes any error from the DistributionService response
     */
    private void checkResponse(DistributionService.GetFoliosResponse result) throws DistributionException {
        // Expired ticket is checked first so it wins over every other response state.
        if ((result != null) && result.ticketIsExpired) {
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET,
                    "UpdateLibrary failed due to expired ticket", null, null, 0);
        }
        else if ((result == null)
                || (HttpUtils.isHttpSuccessful(result.responseCode) && (result.descriptors == null))) {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR,
                    "UpdateLibrary Failed due to null response", null, null, 0);
        } else if (!HttpUtils.isHttpSuccessful(result.responseCode) && (result.responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)) {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                    "UpdateLibrary Failed due to Bad Distribution Response", null, null,
                    result.responseCode);
        }
    }

    /**
     * A helper method to alert the user to any problems.
     *
     * @param e the {@link DistributionException}
     * @param result the {@link DistributionService.GetFoliosResponse}
     */
    private void handleException(final DistributionException e, final DistributionService.GetFoliosResponse result) {
        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                "Unable to check response code after attempting to get folios from distribution server. Response: %s",
                result);

        // If the library has no folios, or the ticket has expired, then show a dialog.
        if (_libraryModel.getFolios().isEmpty() || (e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)) {
            final Activity currentActivity = MainApplication.getCurrentActivity();
            // The dialog needs a LibraryActivity that has not disabled native alerts; otherwise
            // only a log entry is written.
            if (currentActivity != null && currentActivity instanceof LibraryActivity && !((LibraryActivity) currentActivity).shouldDisableNativeAlert()) {
                // AlertDialog must be built on the UI thread, while doWork runs elsewhere.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = e.getUserFacingErrorMessage();
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(msg);
                        builder.setNegativeButton(R.string.alert_option_ok, null);
                        builder.create().show();
                    }
                });
            } else {
                // Log that we can't show the dialog.
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }

    /**
     * Null and empty prices both store an empty string, never null.
     */
    private void updatePrice(final FolioDescriptor descriptor, final String price) {
        if (!Strings.isNullOrEmpty(price)) {
            descriptor.price = price;
        } else {
            descriptor.price = "";
        }
    }

    /**
     * Null and empty descriptions both store an empty string, never null.
     */
    private void updateStoreDescription(final FolioDescriptor descriptor, final String description) {
        if (!Strings.isNullOrEmpty(description)) {
            descriptor.storeDescription = description;
        } else {
            descriptor.storeDescription = "";
        }
    }

}
