package ua.raldaria.isadandroid.library.model;

/**
 * Lists the named marketplaces, with NONE meaning no marketplace.
 */
public enum Marketplace
{
    AMAZON,
    GOOGLE,
    SAMSUNG,
    NONE
}
