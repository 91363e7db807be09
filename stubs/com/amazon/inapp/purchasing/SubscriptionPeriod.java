/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.inapp.purchasing), written
 * from the calls the app makes. See PurchasingManager for how the stand-in store answers.
 */
package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * When a subscription started and, once it has, ended (null while it runs).
 */
public class SubscriptionPeriod
{
    private final Date _startDate;
    private final Date _endDate;

    public SubscriptionPeriod(Date startDate, Date endDate)
    {
        _startDate = startDate;
        _endDate = endDate;
    }

    public Date getStartDate()
    {
        return _startDate;
    }

    public Date getEndDate()
    {
        return _endDate;
    }
}
