/*
 * Buys a single folio from the store as an Operation and then records the folio as entitled.
 * doWork tracks a start event and asks the factory's purchasing service to buy the product. It
 * accepts only OK or ITEM_ALREADY_OWNED; for the latter it looks for the product's receipt through
 * getReceipts. It then registers the receipt with the entitlement service and persists the folio's
 * entitlement type. The injected fields must be set before doWork runs, and failures end in a
 * PurchasingException, sometimes after a dialog is shown.
 */
package ua.raldaria.isadandroid.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.analytics.PurchaseType;
import ua.raldaria.isadandroid.analytics.TrackEventType;
import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.library.operation.exceptions.PurchasingException;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.purchasing.PurchasingActivity;
import ua.raldaria.isadandroid.purchasing.PurchasingService.PurchaseResponse;
import ua.raldaria.isadandroid.purchasing.PurchasingService.Response;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.purchasing.Receipt;

public class FolioPurchase extends Operation<Void> {

    /**
     * These fields are package-visible so the generated adapter in the same package can assign
     * them directly.
     */
    @Inject EntitlementService _entitlementService;
    @Inject TrackerService _trackerService;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject PersistenceManager _persistenceManager;

    private Folio _folio;
    private PurchasingActivity _activity;

    /**
     * The folio must be non-null, since postConstruct and doWork dereference it. The activity is
     * both passed to the store purchase and used to build alert dialogs.
     */
    protected FolioPurchase(Folio folio, PurchasingActivity activity) {
        super(true);
        _folio = folio;
        _activity = activity;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The owner is set only after the superclass's own post-construction step has run.
        this.setOwner(this._folio);
    }

    @Override
    protected void doWork() throws Throwable {

        String productId = _folio.getProductId();

        //
        // Begin the purchase
        //

        _trackerService.trackFolioPurchase(
                TrackEventType.FOLIO_PURCHASE_START, PurchaseType.SINGLE, productId,
                _folio.getId(), _folio.getIssueId(),
                _folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());

        // The start event has already been tracked when this fails, so a missing service leaves a
        // start event with no completion event.
        if(_purchasingServiceFactory.getPurchasingService() == null) {
            throw new PurchasingException(null);
        }

        final PurchaseResponse purchaseResponse = _purchasingServiceFactory.getPurchasingService().purchase(_activity, productId, "");

        if (null == purchaseResponse) {
            throw new PurchasingException(null);
        }

        // If the purchase was not complete or the item was not already owned, mark as error
        if (purchaseResponse.response != Response.ITEM_ALREADY_OWNED  && purchaseResponse.response != Response.OK) {
            // If billing is unavailable, alert user
            if (purchaseResponse.response == Response.BILLING_UNAVAILABLE) {
                // Billing being unavailable is the only failing response that shows a dialog;
                // every failing response, including this one, still throws.
                this.alert(MainApplication.getResourceString(R.string.alert_option_billing_unavailable));
            }
            // Mark error
            throw new PurchasingException("Response: " + purchaseResponse.response);
        }

        // Track the purchase
        if (purchaseResponse.response == Response.OK) {
            // The completion event fires only for a fresh purchase; an already-owned item never
            // records one.
            _trackerService.trackFolioPurchase(
                    TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, productId,
                    _folio.getId(), _folio.getIssueId(),
                    _folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());
        }

        else if (purchaseResponse.response == Response.ITEM_ALREADY_OWNED) {
            // The item is already owned, but there is no receipt with which to complete the purchase.
            // Get the receipts from the purchasing store and use the one matching this product.
            // If a receipt is still not found, the purchase fails.
            DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()...");
            // receipts stays null when the fetch is interrupted, which the receipt check below
            // then treats as no match.
            List<Receipt> receipts = null;

            try {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
            } catch (InterruptedException e) {
                DpsLog.e(DpsLogCategory.PURCHASING, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
            }

            // Iterate through receipts and look for a receipt that matches our product ID
            if (receipts != null) {
                for (Receipt receipt : receipts) {
                    // Calling equals on productId, which is not null here because the purchase
                    // used it, tolerates receipts whose productId is null; the first matching
                    // receipt is used.
                    if (productId.equals(receipt.productId)) {
                        // Receipt found for product ID after getReceipts
                        purchaseResponse.receipt = receipt;
                        DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", productId);
                        break;
                    }
                }
            }

            // This check runs only on the already-owned path, so an OK response passes its receipt
            // to registerReceipt unchecked.
            if (purchaseResponse.receipt == null) {
                // Failed to get a receipt for our product ID.
                DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", productId);
                this.alert(MainApplication.getResourceString(R.string.alert_option_no_receipt));
                throw new PurchasingException("Response: " + purchaseResponse.response);
            }
        }

        //
        // Mark the folio as entitled
        //

        try {
            // setEntitled("receipt") runs only if registration returns normally; any exception
            // skips it and goes to the handler below.
            _entitlementService.registerReceipt(this._folio.getId(), purchaseResponse.receipt);
            this.setEntitled("receipt");
        } catch (Exception e) {
            // Only INVALID_PURCHASE, PUBLICATION_CONFIGURATION and NOT_FOUND abort the purchase;
            // every other ViewerException code, and any non-ViewerException, falls through to the
            // unsynced path.
            if (e instanceof ViewerException) {
                ViewerException ve = (ViewerException) e;
                switch (ve.getErrorCode()) {
                    case INVALID_PURCHASE:
                    case PUBLICATION_CONFIGURATION:
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
                        this.alert(ve.getUserFacingErrorMessage());
                        throw new PurchasingException(null);
                    case NOT_FOUND:
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
                        this.alert(MainApplication.getResourceString(R.string.alert_option_receipt_not_found));
                        throw new PurchasingException(null);
                    default:
                        break;
                }
            }

            // When validation fails for any other reason, the folio is still marked entitled, with
            // the type "UNSYNCED" instead of "receipt".
            this.setEntitled("UNSYNCED");
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation failed. Folio marked entitled anyway.");
        }

    }

    /**
     * Builds a descriptor carrying only the id and the entitlement type, applies it with the
     * inherited _key, and then saves the folio. A SQLException is logged and swallowed, so the
     * in-memory folio stays entitled even if the database write fails.
     */
    private void setEntitled(String entitlementType) {
        FolioDescriptor folioParams = new FolioDescriptor();
        folioParams.id = this._folio.getId();
        folioParams.entitlementType = entitlementType;
        this._folio.updateWith(this._key, folioParams);
        try{
            this._folio.persist();
        } catch (SQLException ex){
            DpsLog.e(DpsLogCategory.DATABASE, ex, "Error when trying to persist folio to database");
        }
    }

    /**
     * A dialog appears only for a non-null message while the current activity is a LibraryActivity
     * that has not disabled native alerts. Otherwise the message is dropped silently.
     */
    private void alert(final String message) {
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (null != message && currentActivity instanceof LibraryActivity
                && !((LibraryActivity)currentActivity).shouldDisableNativeAlert())
        {
            // The dialog is posted to the UI thread and built on _activity rather than on the
            // current activity. The call returns at once, so a throw that follows an alert is not
            // delayed by it.
            this._activity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(_activity)
                            .setMessage(message)
                            .setPositiveButton(R.string.alert_option_ok, null)
                            .show();
                }
            }) ;
        }
    }
}
