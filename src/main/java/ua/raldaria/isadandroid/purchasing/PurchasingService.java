package ua.raldaria.isadandroid.purchasing;

import android.content.Intent;

import java.util.List;

/**
 * A store through which products are bought. The calls block until the store answers, so they
 * must not run on the UI thread.
 */
public interface PurchasingService
{
    /**
     * The outcome of a purchase.
     */
    enum Response
    {
        OK,
        /**
         * GooglePurchasingService also reports a user's cancelling this way.
         */
        ERROR,
        BILLING_UNAVAILABLE,
        ITEM_UNAVAILABLE,
        ITEM_ALREADY_OWNED
    }

    /**
     * The response of a purchase and, when it succeeded, its receipt.
     */
    class PurchaseResponse
    {
        public final Response response;
        /**
         * Null unless the response is OK. Not final, so it can be set after construction.
         */
        public Receipt receipt;

        public PurchaseResponse(Response response, Receipt receipt)
        {
            this.response = response;
            this.receipt = receipt;
        }

        @Override
        public String toString()
        {
            // Shows only the receipt's product id, not its purchase data or signature.
            return response + (receipt != null ? " " + receipt.productId : "");
        }
    }

    /**
     * Buys a product. The store's purchase screen, when it has one, runs through the activity.
     */
    PurchaseResponse purchase(PurchasingActivity activity, String productId, String developerPayload) throws InterruptedException;

    /**
     * The receipts of everything the user owns, or null when the store could not be asked.
     */
    List<Receipt> getReceipts() throws InterruptedException;

    /**
     * The store's information about the products, or null when the store could not be asked.
     */
    List<Product> getProducts(List<String> productIds) throws InterruptedException;

    /**
     * Takes the result of the store's purchase screen; false when the result is not one of this
     * service's.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
