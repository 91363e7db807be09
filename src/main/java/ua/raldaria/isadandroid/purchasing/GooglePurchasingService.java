/*
 * Implements PurchasingService over Google Play's in-app billing service. The constructor binds to
 * the service, and the connection callback stores the binder and opens the _connected latch; every
 * call waits on that latch for up to ten seconds through getBillingService. purchase fetches a buy
 * intent, opens the store's screen on the activity's UI thread and blocks on a latch of its own.
 * handleActivityResult, fed from the activity's onActivityResult, builds the result and hands it
 * over through finishPurchase. Both sides share _purchaseDone and _purchaseResponse under this
 * object's lock, while getReceipts and getProducts query the service directly and give null on
 * failure.
 */
package ua.raldaria.isadandroid.purchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.logging.LoggingService.ClientEvent;
import ua.raldaria.isadandroid.logging.LoggingService.ClientEventErrorType;
import ua.raldaria.isadandroid.logging.LoggingService.ClientEventUnderlyingReason;

/**
 * Purchases through Google Play's in-app billing service (version 3), which the app binds to.
 * Without Google Play there is nothing to bind to, and billing is unavailable.
 */
public class GooglePurchasingService implements PurchasingService
{
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Request code that lets handleActivityResult pick out the purchase screen's result from the
     * activity's other results.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /**
     * These are response codes of the billing service, not activity result codes. Here 0 is
     * success, while Activity.RESULT_OK is a separate value that is checked alongside it.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;

    private final LoggingService _loggingService;
    private final String _packageName;
    /**
     * Opened once, either on connection or when binding fails, and never closed again. After a
     * disconnect, calls therefore return at once with a null service instead of waiting.
     */
    private final CountDownLatch _connected = new CountDownLatch(1);
    /**
     * Volatile because the connection callbacks write it on the main thread while calls read it on
     * their own threads.
     */
    private volatile IInAppBillingService _billingService = null;

    /**
     * Guarded by this object's lock. _purchaseDone is set only while a purchase waits for its
     * result, and _purchaseResponse holds that result once it is handed over.
     */
    private CountDownLatch _purchaseDone = null;
    private PurchaseResponse _purchaseResponse = null;

    private final ServiceConnection _connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            _billingService = IInAppBillingService.Stub.asInterface(service);
            DpsLog.i(DpsLogCategory.PURCHASING, "Billing service connected: %s", _billingService != null);
            _connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            _billingService = null;
        }
    };

    public GooglePurchasingService(LoggingService loggingService)
    {
        _loggingService = loggingService;
        Context context = MainApplication.getAppContext();
        _packageName = context.getPackageName();

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding fails, no connection callback will come. The latch is opened here to spare
        // each caller the ten-second wait.
        if (!context.bindService(intent, _connection, Context.BIND_AUTO_CREATE))
        {
            DpsLog.w(DpsLogCategory.PURCHASING, "No billing service to bind to");
            _connected.countDown();
        }
    }

    @Override
    public PurchaseResponse purchase(final PurchasingActivity activity, String productId, String developerPayload) throws InterruptedException
    {
        // No service means the store can't be reached. This is logged and answered with
        // BILLING_UNAVAILABLE rather than ERROR.
        IInAppBillingService billingService = getBillingService();
        if (billingService == null)
        {
            logError(ClientEventUnderlyingReason.CANNOT_CONTACT_STORE);
            return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
        }

        Bundle buyIntentBundle;
        try
        {
            buyIntentBundle = billingService.getBuyIntent(API_VERSION, _packageName, productId, ITEM_TYPE_INAPP, developerPayload);
        }
        catch (RemoteException e)
        {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "getBuyIntent failed for %s", productId);
            logError(ClientEventUnderlyingReason.BILLING_SERVICE_FAILURE);
            return new PurchaseResponse(Response.ERROR, null);
        }

        // A refused buy intent is mapped by toResponse, so code 7 returns ITEM_ALREADY_OWNED
        // without showing any screen.
        int responseCode = getResponseCode(buyIntentBundle);
        if (responseCode != RESULT_OK)
        {
            DpsLog.w(DpsLogCategory.PURCHASING, "getBuyIntent for %s answered %d", productId, responseCode);
            return new PurchaseResponse(toResponse(responseCode), null);
        }

        // The store's purchase screen answers through the activity's onActivityResult.
        final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // A latch for this purchase is set under the lock together with a cleared response.
        // handleActivityResult, running on the UI thread, then finds this purchase and not an
        // earlier one.
        final CountDownLatch purchaseDone = new CountDownLatch(1);
        synchronized (this)
        {
            _purchaseDone = purchaseDone;
            _purchaseResponse = null;
        }
        // The screen is started from the UI thread while this thread stays blocked below. Its
        // result arrives later through handleActivityResult.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
                }
                catch (IntentSender.SendIntentException | RuntimeException e)
                {
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Unable to open the purchase screen");
                    logError(ClientEventUnderlyingReason.CANNOT_OPEN_PURCHASE_DIALOG);
                    finishPurchase(new PurchaseResponse(Response.ERROR, null));
                }
            }
        });
        // Waits without a timeout until finishPurchase runs, from either handleActivityResult or
        // the failure path above.
        purchaseDone.await();

        synchronized (this)
        {
            return _purchaseResponse;
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes are left to the caller, which sees false.
        if (requestCode != PURCHASE_REQUEST_CODE)
        {
            return false;
        }

        // Starts as ERROR. This stands when there is no data, when there is no purchase data or it
        // can't be parsed, or when the activity result is not OK while the service code is.
        PurchaseResponse response = new PurchaseResponse(Response.ERROR, null);
        if (data != null)
        {
            // A missing RESPONSE_CODE counts as success, as in getResponseCode.
            int responseCode = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK && responseCode == RESULT_OK && purchaseData != null)
            {
                try
                {
                    response = new PurchaseResponse(Response.OK, new Receipt(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")));
                }
                catch (JSONException e)
                {
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase data: %s", purchaseData);
                    logError(ClientEventUnderlyingReason.MISSING_PURCHASE_INFO);
                }
            }
            else if (responseCode != RESULT_OK)
            {
                response = new PurchaseResponse(toResponse(responseCode), null);
            }
        }
        DpsLog.d(DpsLogCategory.PURCHASING, "Purchase result %d: %s", resultCode, response);
        // Hands the result to the waiting purchase call. With no purchase waiting, finishPurchase
        // does nothing, and true is still returned because the request code was ours.
        finishPurchase(response);
        return true;
    }

    @Override
    public List<Receipt> getReceipts() throws InterruptedException
    {
        IInAppBillingService billingService = getBillingService();
        if (billingService == null)
        {
            return null;
        }

        List<Receipt> receipts = new ArrayList<Receipt>();
        // A null token asks for the first page. Each answer's INAPP_CONTINUATION_TOKEN asks for
        // the next, and a missing token ends the loop.
        String continuationToken = null;
        try
        {
            do
            {
                Bundle ownedItems = billingService.getPurchases(API_VERSION, _packageName, ITEM_TYPE_INAPP, continuationToken);
                // A failed page returns null and drops the receipts already gathered, so callers
                // can tell a failure from having no purchases.
                if (getResponseCode(ownedItems) != RESULT_OK)
                {
                    DpsLog.w(DpsLogCategory.PURCHASING, "getPurchases answered %d", getResponseCode(ownedItems));
                    return null;
                }
                List<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // A page without a data list adds nothing. Signatures are paired with data by
                // index, and a missing signature list gives receipts with a null signature.
                for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); i++)
                {
                    try
                    {
                        receipts.add(new Receipt(purchaseDataList.get(i), signatureList != null ? signatureList.get(i) : null));
                    }
                    catch (JSONException e)
                    {
                        // An unreadable entry is logged and skipped; the other receipts are kept.
                        DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase data: %s", purchaseDataList.get(i));
                    }
                }
                continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            }
            while (continuationToken != null);
        }
        catch (RemoteException e)
        {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "getPurchases failed");
            return null;
        }
        return receipts;
    }

    @Override
    public List<Product> getProducts(List<String> productIds) throws InterruptedException
    {
        IInAppBillingService billingService = getBillingService();
        if (billingService == null)
        {
            return null;
        }

        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIds));
        List<Product> products = new ArrayList<Product>();
        try
        {
            Bundle skuDetails = billingService.getSkuDetails(API_VERSION, _packageName, ITEM_TYPE_INAPP, query);
            if (getResponseCode(skuDetails) != RESULT_OK)
            {
                DpsLog.w(DpsLogCategory.PURCHASING, "getSkuDetails answered %d", getResponseCode(skuDetails));
                return null;
            }
            List<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
            for (int i = 0; detailsList != null && i < detailsList.size(); i++)
            {
                // Unlike getReceipts, one entry that can't be parsed fails the whole call with
                // null. optString turns a missing price or description into an empty string.
                // Products come in the order of DETAILS_LIST and carry no id.
                JSONObject details = new JSONObject(detailsList.get(i));
                products.add(new Product(details.optString("price"), details.optString("description")));
            }
        }
        catch (RemoteException | JSONException e)
        {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "getSkuDetails failed");
            return null;
        }
        return products;
    }

    /**
     * Waits a while for the connection to the billing service; null when there is none.
     */
    private IInAppBillingService getBillingService() throws InterruptedException
    {
        // The result of the timed wait is ignored. Whatever service is set after at most ten
        // seconds is returned, or null if the connection has not been made.
        _connected.await(10, TimeUnit.SECONDS);
        return _billingService;
    }

    /**
     * Clearing _purchaseDone makes the handover happen once per purchase, so a later call, such as
     * a late activity result, changes nothing.
     */
    private synchronized void finishPurchase(PurchaseResponse response)
    {
        if (_purchaseDone != null)
        {
            _purchaseResponse = response;
            _purchaseDone.countDown();
            _purchaseDone = null;
        }
    }

    /**
     * A bundle's RESPONSE_CODE; the service leaves it out when it is 0 (OK). No bundle is an error.
     */
    private static int getResponseCode(Bundle bundle)
    {
        // A missing bundle maps to code 6, which toResponse turns into ERROR.
        if (bundle == null)
        {
            return RESULT_ERROR;
        }
        Object responseCode = bundle.get("RESPONSE_CODE");
        return responseCode instanceof Number ? ((Number) responseCode).intValue() : RESULT_OK;
    }

    /**
     * Maps the billing service's response codes: 3 billing unavailable, 4 item unavailable, 7 item
     * already owned; user cancelled (1) and the errors are ERROR.
     */
    private static Response toResponse(int responseCode)
    {
        switch (responseCode)
        {
            case RESULT_OK:
                return Response.OK;
            case 3:
                return Response.BILLING_UNAVAILABLE;
            case 4:
                return Response.ITEM_UNAVAILABLE;
            case 7:
                return Response.ITEM_ALREADY_OWNED;
            default:
                return Response.ERROR;
        }
    }

    /**
     * Reports a failed purchase to the logging service.
     */
    private void logError(ClientEventUnderlyingReason reason)
    {
        // Every report uses the purchase-error event and the UNAVAILABLE error type; only the
        // underlying reason differs between callers.
        _loggingService.createLogBuilder()
                .setClientEvent(ClientEvent.VIEWER_FOLIOPURCHASE_ERROR)
                .setClientEventErrorType(ClientEventErrorType.UNAVAILABLE)
                .setClientEventUnderlyingReason(reason)
                .send();
    }
}
