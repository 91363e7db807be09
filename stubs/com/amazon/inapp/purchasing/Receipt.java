/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.inapp.purchasing), written
 * from the calls the app makes. See PurchasingManager for how the stand-in store answers.
 */
package com.amazon.inapp.purchasing;

/**
 * Proof that the user bought an item.
 */
public class Receipt
{
    private final String _sku;
    private final Item.ItemType _itemType;
    private final SubscriptionPeriod _subscriptionPeriod;
    private final String _purchaseToken;

    public Receipt(String sku, Item.ItemType itemType, SubscriptionPeriod subscriptionPeriod, String purchaseToken)
    {
        _sku = sku;
        _itemType = itemType;
        _subscriptionPeriod = subscriptionPeriod;
        _purchaseToken = purchaseToken;
    }

    public String getSku()
    {
        return _sku;
    }

    public Item.ItemType getItemType()
    {
        return _itemType;
    }

    public SubscriptionPeriod getSubscriptionPeriod()
    {
        return _subscriptionPeriod;
    }

    public String getPurchaseToken()
    {
        return _purchaseToken;
    }
}
