/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.inapp.purchasing), written
 * from the calls the app makes. See PurchasingManager for how the stand-in store answers.
 */
package com.amazon.inapp.purchasing;

/**
 * Receives the answers to PurchasingManager's requests.
 */
public interface PurchasingObserver
{
    void onSdkAvailable(boolean isSandboxMode);

    void onItemDataResponse(ItemDataResponse itemDataResponse);

    void onPurchaseResponse(PurchaseResponse purchaseResponse);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
