/*
 * Stand-in for Google Play's in-app billing service interface (version 3), written from the calls
 * GooglePurchasingService makes. No store stands behind it: nothing in the app or its tests
 * provides the service, so binding to it yields no service and billing answers unavailable (no
 * purchase, no receipt). Only a test's own call can change that, by binding a Stub subclass of its
 * own (e.g. Robolectric's setComponentNameAndServiceForBindServiceForIntent).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * The service side. asInterface gives a service only for a Stub in this process, null for
     * anything else (no binder, or a remote store this stand-in cannot talk to).
     */
    abstract class Stub extends Binder implements IInAppBillingService
    {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder)
        {
            IInterface service = binder != null ? binder.queryLocalInterface(DESCRIPTOR) : null;
            // The AIDL-generated Stub wraps a remote binder in a proxy; here, a remote binder
            // gives null.
            return service instanceof IInAppBillingService ? (IInAppBillingService) service : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
