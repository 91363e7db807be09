/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.inapp.purchasing), written
 * from the calls the app makes. See PurchasingManager for how the stand-in store answers.
 */
package com.amazon.inapp.purchasing;

/**
 * A product the store sells.
 */
public class Item
{
    public enum ItemType
    {
        CONSUMABLE,
        ENTITLED,
        SUBSCRIPTION
    }

    private final String _sku;
    private final String _price;
    private final ItemType _itemType;
    private final String _description;

    public Item(String sku, String price, ItemType itemType, String description)
    {
        _sku = sku;
        _price = price;
        _itemType = itemType;
        _description = description;
    }

    public String getSku()
    {
        return _sku;
    }

    public String getPrice()
    {
        return _price;
    }

    public ItemType getItemType()
    {
        return _itemType;
    }

    public String getDescription()
    {
        return _description;
    }
}
