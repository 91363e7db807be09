/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.inapp.purchasing), written
 * from the calls the app makes. See PurchasingManager for how the stand-in store answers.
 */
package com.amazon.inapp.purchasing;

/**
 * Where a purchase updates request starts; a response hands on the offset of the next page.
 */
public class Offset
{
    public static final Offset BEGINNING = new Offset();

    private Offset()
    {
    }
}
