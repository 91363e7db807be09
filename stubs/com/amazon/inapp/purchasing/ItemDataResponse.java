/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.inapp.purchasing), written
 * from the calls the app makes. See PurchasingManager for how the stand-in store answers.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * The answer to an item data request: the items the store knows among those asked for.
 */
public class ItemDataResponse
{
    public enum ItemDataRequestStatus
    {
        SUCCESSFUL,
        SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
        FAILED
    }

    private final String _requestId;
    private final ItemDataRequestStatus _status;
    private final Map<String, Item> _itemData;

    public ItemDataResponse(String requestId, ItemDataRequestStatus status, Map<String, Item> itemData)
    {
        _requestId = requestId;
        _status = status;
        _itemData = itemData;
    }

    public String getRequestId()
    {
        return _requestId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus()
    {
        return _status;
    }

    public Map<String, Item> getItemData()
    {
        return _itemData;
    }
}
