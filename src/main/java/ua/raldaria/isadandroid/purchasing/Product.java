package ua.raldaria.isadandroid.purchasing;

/**
 * A store's information about a product: its price as the store formats it and its description.
 */
public class Product
{
    /**
     * Text to show as given. GooglePurchasingService sets "" when the store's details lack it.
     */
    public final String price;
    public final String description;

    public Product(String price, String description)
    {
        this.price = price;
        this.description = description;
    }

    /**
     * Whether a product is bought once or subscribed to.
     */
    public enum Type
    {
        SINGLE,
        SUBSCRIPTION
    }
}
