/*
 * Wraps the Amazon in-app purchasing SDK, whose requests return a request id at once and whose
 * answers arrive later at an observer, so that callers can make blocking calls. The constructor
 * registers the object as the observer. Each request method starts a request and waits in
 * awaitResponse. Each response callback stores its answer under its request id in the shared map
 * and wakes all waiters, and each waiter looks for its own id.
 */
package ua.raldaria.isadandroid.purchasing;

import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

/**
 * Turns the Amazon store's requests, whose answers arrive at an observer, into blocking calls.
 */
public class AmazonPurchasingManager implements PurchasingObserver
{
    /**
     * Answers that arrived, by request id, until their caller takes them.
     */
    private final Map<String, Object> _responses = new HashMap<String, Object>();

    /**
     * Registration has to come before any request, or the SDK would have no observer to deliver
     * its answers to.
     */
    public AmazonPurchasingManager()
    {
        PurchasingManager.registerObserver(this);
    }

    public PurchaseResponse purchase(String sku) throws InterruptedException
    {
        return awaitResponse(PurchasingManager.initiatePurchaseRequest(sku));
    }

    public ItemDataResponse getItemData(Set<String> skus) throws InterruptedException
    {
        return awaitResponse(PurchasingManager.initiateItemDataRequest(skus));
    }

    public PurchaseUpdatesResponse getPurchaseUpdates(Offset offset) throws InterruptedException
    {
        return awaitResponse(PurchasingManager.initiatePurchaseUpdatesRequest(offset));
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode)
    {
        DpsLog.i(DpsLogCategory.PURCHASING, "Amazon purchasing available, sandbox mode: %s", isSandboxMode);
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse)
    {
        putResponse(itemDataResponse.getRequestId(), itemDataResponse);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse)
    {
        putResponse(purchaseResponse.getRequestId(), purchaseResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
        putResponse(purchaseUpdatesResponse.getRequestId(), purchaseUpdatesResponse);
    }

    /**
     * Synchronized on this, the monitor awaitResponse waits on. It uses notifyAll because several
     * callers may wait for different ids, and only the one whose id arrived can go on.
     */
    private synchronized void putResponse(String requestId, Object response)
    {
        _responses.put(requestId, response);
        notifyAll();
    }

    /**
     * An answer that arrives before the wait starts is already in the map, so the first check
     * finds it. The loop sends a caller woken for another id back to waiting. Removing the answer
     * leaves only pending ones in the map.
     */
    @SuppressWarnings("unchecked")
    private synchronized <T> T awaitResponse(String requestId) throws InterruptedException
    {
        while (!_responses.containsKey(requestId))
        {
            wait();
        }
        return (T) _responses.remove(requestId);
    }
}
