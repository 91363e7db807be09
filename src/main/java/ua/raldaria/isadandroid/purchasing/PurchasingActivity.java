package ua.raldaria.isadandroid.purchasing;

import android.content.Intent;

import javax.inject.Inject;

import ua.raldaria.isadandroid.utils.DpsActivity;

/**
 * Base of the activities a purchase runs through: the store's purchase screen reports its result
 * to this activity, which hands it on to the purchasing service.
 */
public abstract class PurchasingActivity extends DpsActivity
{
    @Inject PurchasingServiceFactory _purchasingServiceFactory;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When there is no service, or the service declines the result, the activity's usual
        // handling takes the result.
        PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
        if (purchasingService == null || !purchasingService.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
