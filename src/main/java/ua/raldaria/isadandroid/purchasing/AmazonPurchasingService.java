/*
 * Implements PurchasingService over the blocking calls of AmazonPurchasingManager. purchase maps
 * the store's request status to a Response, getReceipts gathers every page of purchase updates,
 * and getProducts turns item data into products. Each call blocks its thread until the store
 * answers. Failures give null lists or an ERROR response.
 */
package ua.raldaria.isadandroid.purchasing;

import android.content.Intent;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

/**
 * Purchases through the Amazon store. The store shows its own purchase screen, so no activity
 * result comes back.
 */
public class AmazonPurchasingService implements PurchasingService
{
    private final AmazonPurchasingManager _purchasingManager;

    public AmazonPurchasingService(AmazonPurchasingManager purchasingManager)
    {
        _purchasingManager = purchasingManager;
    }

    @Override
    public PurchaseResponse purchase(PurchasingActivity activity, String productId, String developerPayload) throws InterruptedException
    {
        com.amazon.inapp.purchasing.PurchaseResponse response = _purchasingManager.purchase(productId);
        DpsLog.d(DpsLogCategory.PURCHASING, "Purchase of %s: %s", productId, response.getPurchaseRequestStatus());
        // SUCCESSFUL gives OK with a receipt built from the store's receipt and user id.
        // ALREADY_ENTITLED becomes ITEM_ALREADY_OWNED and INVALID_SKU becomes ITEM_UNAVAILABLE.
        // Any other status gives ERROR. Only the OK response carries a receipt.
        switch (response.getPurchaseRequestStatus())
        {
            case SUCCESSFUL:
                return new PurchaseResponse(Response.OK, new Receipt(response.getReceipt(), response.getUserId()));
            case ALREADY_ENTITLED:
                return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
            case INVALID_SKU:
                return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
            default:
                return new PurchaseResponse(Response.ERROR, null);
        }
    }

    @Override
    public List<Receipt> getReceipts() throws InterruptedException
    {
        List<Receipt> receipts = new ArrayList<Receipt>();
        // Pages start at the beginning of the history, so every receipt is read on each call. Each
        // page's offset feeds the next request until isMore is false.
        Offset offset = Offset.BEGINNING;
        PurchaseUpdatesResponse response;
        do
        {
            response = _purchasingManager.getPurchaseUpdates(offset);
            // A failed page discards what earlier pages gathered and returns null, so callers can
            // tell a failure from an empty history.
            if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
            {
                DpsLog.w(DpsLogCategory.PURCHASING, "Purchase updates request failed");
                return null;
            }
            for (com.amazon.inapp.purchasing.Receipt receipt : response.getReceipts())
            {
                receipts.add(new Receipt(receipt, response.getUserId()));
            }
            offset = response.getOffset();
        }
        while (response.isMore());
        return receipts;
    }

    @Override
    public List<Product> getProducts(List<String> productIds) throws InterruptedException
    {
        // The manager takes a set, which also drops duplicate ids.
        ItemDataResponse response = _purchasingManager.getItemData(new HashSet<String>(productIds));
        // Only FAILED counts as failure; any other status has its item data read. Products carry
        // no id and come in the map's iteration order, not in the order of productIds.
        if (response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED)
        {
            DpsLog.w(DpsLogCategory.PURCHASING, "Item data request failed");
            return null;
        }
        List<Product> products = new ArrayList<Product>();
        for (Item item : response.getItemData().values())
        {
            products.add(new Product(item.getPrice(), item.getDescription()));
        }
        return products;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }
}
