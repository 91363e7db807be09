/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.inapp.purchasing), written
 * from the calls the app makes. No Appstore stands behind it: the stand-in store knows no item,
 * so item data lists none, a purchase answers INVALID_SKU and the purchase updates hold no receipt
 * (no purchase, no receipt). Only a test's own call to addTestItem makes it sell an item. Answers
 * are handed to the observer at once, on the calling thread, before the request id is returned.
 */
package com.amazon.inapp.purchasing;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends requests to the store; each answer goes to the registered observer under the request id
 * that the request returned.
 */
public final class PurchasingManager
{
    private static final String USER_ID = "stand-in-user";

    private static PurchasingObserver _observer = null;
    private static int _requestCount = 0;
    private static final Map<String, Item> _items = new HashMap<String, Item>();
    private static final Map<String, Receipt> _receipts = new HashMap<String, Receipt>();

    private PurchasingManager()
    {
    }

    public static synchronized void registerObserver(PurchasingObserver observer)
    {
        _observer = observer;
        // No Appstore is installed, which the SDK reports as its sandbox mode.
        observer.onSdkAvailable(true);
    }

    public static synchronized String initiateItemDataRequest(Set<String> skus)
    {
        String requestId = nextRequestId();
        Map<String, Item> itemData = new HashMap<String, Item>();
        for (String sku : skus)
        {
            if (_items.containsKey(sku))
            {
                itemData.put(sku, _items.get(sku));
            }
        }
        ItemDataResponse.ItemDataRequestStatus status = itemData.size() == skus.size()
                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
        _observer.onItemDataResponse(new ItemDataResponse(requestId, status, itemData));
        return requestId;
    }

    public static synchronized String initiatePurchaseRequest(String sku)
    {
        String requestId = nextRequestId();
        Item item = _items.get(sku);
        PurchaseResponse response;
        if (item == null)
        {
            response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
        }
        else if (_receipts.containsKey(sku))
        {
            // Here any second purchase of an item answers ALREADY_ENTITLED, consumables too. The
            // Appstore lets a user buy a consumable again.
            response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null);
        }
        else
        {
            SubscriptionPeriod period = item.getItemType() == Item.ItemType.SUBSCRIPTION
                    ? new SubscriptionPeriod(new Date(), null) : null;
            Receipt receipt = new Receipt(sku, item.getItemType(), period, "token-" + requestId);
            _receipts.put(sku, receipt);
            response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
        }
        _observer.onPurchaseResponse(response);
        return requestId;
    }

    /**
     * Answers every receipt in one page.
     */
    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset)
    {
        String requestId = nextRequestId();
        // The offset argument is ignored and isMore is always false, so a caller's paging loop
        // ends after one call. The Appstore pages from the given offset.
        _observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new HashSet<Receipt>(_receipts.values()),
                Offset.BEGINNING, false));
        return requestId;
    }

    /**
     * For tests only: the stand-in store sells the item from now on (item data lists it, a
     * purchase of it succeeds once and its receipt then appears in the purchase updates).
     */
    public static synchronized void addTestItem(Item item)
    {
        _items.put(item.getSku(), item);
    }

    /**
     * For tests only: the stand-in store forgets the items and purchases the tests gave it.
     */
    public static synchronized void resetTestStore()
    {
        _items.clear();
        _receipts.clear();
    }

    private static String nextRequestId()
    {
        return "stand-in-request-" + (++_requestCount);
    }
}
