/*
 * Drives the purchase of the priced folio stub-priced-2 from its cover and checks four things: the
 * alert the user sees, the entitlement the folio ends with, the receipt and logging requests the
 * stub server records, and where the cover sits while the store has not yet answered. Each test
 * either binds its own billing service under the Play billing intent, or adds an item to the
 * Amazon test store and switches to that store. buyIssue2 opens the library and taps the buy
 * button, and purchaseAlert waits for the folio's operation to end before it reads the new alert.
 * The @After hook clears the test store's items between tests.
 */
package ua.raldaria.isadandroid.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.IInAppBillingService;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.StubServerRule;
import ua.raldaria.isadandroid.Views;
import ua.raldaria.isadandroid.library.CoverView;
import ua.raldaria.isadandroid.model.Folio;

/**
 * Buying the priced folio "Issue 2" from the library's cover, through the store the settings
 * choose. The stores are the stand-ins of stubs/; the tests' own calls make them price the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
    /**
     * Gives each test the stub server whose recorded receipt and logging requests the assertions
     * read.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    @After
    public void forgetTestItems()
    {
        // addTestItem is a static call on PurchasingManager, so its items are cleared after every
        // test; without this, a later test would still see the earlier test's products.
        PurchasingManager.resetTestStore();
    }

    /**
     * The test's own Google Play billing service: it prices every product at $1.99 and answers a
     * purchase with BILLING_UNAVAILABLE (3), or fails the call.
     */
    static class TestBillingService extends IInAppBillingService.Stub
    {
        /**
         * When this is true, getBuyIntent throws instead of answering, so the app sees the store
         * call fail rather than a refused purchase.
         */
        private final boolean _failPurchase;

        TestBillingService(boolean failPurchase)
        {
            _failPurchase = failPurchase;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
        {
            // The reply is one detail entry whatever SKUs are asked for, so whichever product the
            // app prices shows $1.99.
            Bundle details = new Bundle();
            details.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Collections.singletonList("{\"price\":\"$1.99\"}")));
            return details;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException
        {
            if (_failPurchase)
            {
                throw new RemoteException("store gone");
            }
            Bundle response = new Bundle();
            // No buy intent is put in the bundle, so the app gets only the response code and no
            // purchase screen to start.
            response.putInt("RESPONSE_CODE", 3);
            return response;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        {
            // The bundle has no INAPP_PURCHASE_DATA_LIST, so the store reports no owned purchases.
            return new Bundle();
        }
    }

    @Test
    public void googlePlayPurchaseEndsUnpaidWhenBillingIsUnavailable() throws Exception
    {
        // The service is registered before buyIssue2 starts the library activity, so the
        // activity's bind to billing reaches it.
        bindBillingService(new TestBillingService(false));
        Folio folio = buyIssue2("$1.99");

        assertEquals(MainApplication.getResourceString(R.string.alert_option_billing_unavailable), purchaseAlert(folio));
        // nullToEmpty makes an unset (null) entitlement and an empty one pass alike; both mean the
        // failed purchase granted nothing.
        assertEquals("", Strings.nullToEmpty(folio.getEntitlementType()));
    }

    @Test
    public void amazonPurchaseWhoseReceiptTheServerRefusesLeavesTheFolioUnentitled() throws Exception
    {
        // The item is priced at $2.99, unlike the $1.99 of the Play test service, so the price on
        // the cover shows which store is in use.
        PurchasingManager.addTestItem(new Item("com.example.stubmonthly.issue2", "$2.99", Item.ItemType.ENTITLED, "Issue 2"));
        StubServerRule.useAmazonStore();
        Folio folio = buyIssue2("$2.99");

        // The store sells the item, but the server does not accept its receipt, so the alert shows
        // the entitlement error rather than a billing error.
        assertEquals(MainApplication.getResourceString(R.string.error_entitlement), purchaseAlert(folio));
        assertEquals("", Strings.nullToEmpty(folio.getEntitlementType()));
    }

    @Test
    public void aFailingStoreIsReportedToTheLoggingService() throws Exception
    {
        bindBillingService(new TestBillingService(true));
        buyIssue2("$1.99");

        // The report can arrive after the click has returned, so the test waits for a request with
        // the purchase-error code before it reads the whole log.
        StubServerRule.idleUntil(() -> stub.server.getLoggingRequests().toString().contains("code=ViewerFolioPurchaseError"));
        String report = stub.server.getLoggingRequests().toString();
        assertTrue(report, report.contains("accountId=stubaccount") && report.contains("underlayingReason=BillingServiceFailure"));
    }

    @Test
    public void theCoverKeepsItsPlaceWhileThePurchaseWaitsForTheStore() throws Exception
    {
        // The latch holds getBuyIntent until the cover's position has been read, which keeps the
        // purchase in its waiting state.
        CountDownLatch storeAnswers = new CountDownLatch(1);
        bindBillingService(new TestBillingService(false)
        {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException
            {
                try
                {
                    storeAnswers.await();
                }
                catch (InterruptedException e)
                {
                    throw new RemoteException("interrupted");
                }
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
        });
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        CoverView cover = Views.cover(activity, "Issue 2");
        // Waits for the fetched price and for layout; the cover's top means nothing before it has
        // a height.
        StubServerRule.idleUntil(() -> "$1.99".equals(Views.action(cover)) && cover.getHeight() > 0);
        int top = cover.getTop();
        cover.findViewById(R.id.cover_action).performClick();

        // The uncancellable purchase hides the button but keeps its space: the cover stays put.
        StubServerRule.idleUntil(() -> cover.findViewById(R.id.cover_progress).isShown());
        // This is read while getBuyIntent is still blocked on the latch; only after that is the
        // store allowed to answer.
        int topWhileBuying = cover.getTop();
        storeAnswers.countDown();
        // purchaseAlert waits until the folio has no operation in progress, so the released
        // billing call has finished before the assertion and the end of the test.
        purchaseAlert(Views.folio(activity, "stub-priced-2"));
        assertEquals(top, topWhileBuying);
    }

    @Test
    public void theLibraryUpdateRestoresTheStoresPurchases() throws Exception
    {
        // The store holds a purchase of Issue 2: the update at the library's start registers it.
        bindBillingService(new TestBillingService(false)
        {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            {
                Bundle owned = new Bundle();
                // The purchase data holds only productId and purchaseToken, the fields this
                // purchase needs to be registered.
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Collections.singletonList(
                        "{\"productId\":\"com.example.stubmonthly.issue2\",\"purchaseToken\":\"token-2\"}")));
                return owned;
            }
        });
        // No cover is tapped, so any receipt request must come from the library's start alone.
        Robolectric.setupActivity(LibraryActivity.class);

        StubServerRule.idleUntil(() -> !stub.server.getReceiptRequests().isEmpty());
        String request = stub.server.getReceiptRequests().get(0);
        // The request pairs the store's product id with the folio id, which shows the owned
        // product was matched back to Issue 2.
        assertTrue(request, request.contains("productId=com.example.stubmonthly.issue2") && request.contains("folioId=stub-priced-2"));
    }

    private static void bindBillingService(IInAppBillingService.Stub service)
    {
        // Robolectric hands the given binder to a bind that uses this same intent: the billing
        // action, limited to the store's package.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
    }

    /**
     * Opens the library and taps Issue 2's buy button, which shows the store's price.
     */
    private static Folio buyIssue2(String price) throws Exception
    {
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        CoverView cover = Views.cover(activity, "Issue 2");
        // Checking the price first confirms that the store's SKU details arrived before the tap.
        assertEquals(price, Views.action(cover));
        cover.findViewById(R.id.cover_action).performClick();
        // Returns the folio model, so callers can check its entitlement and wait on its operation.
        return Views.folio(activity, "stub-priced-2");
    }

    /**
     * The message of the alert the purchase shows (after the usage-tracking prompt), once it ends.
     */
    private static String purchaseAlert(Folio folio) throws Exception
    {
        // At this point the latest dialog is the usage-tracking prompt. The wait ends only when a
        // different dialog is the latest and the folio has no operation left, so the message read
        // is the purchase's own result.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        StubServerRule.idleUntil(() -> folio.getCurrentStateChangingOperation() == null && ShadowAlertDialog.getLatestAlertDialog() != prompt);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
