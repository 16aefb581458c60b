// Stand-in for the billing service interface inside the Play Billing client library, which no
// registry serves, with the calls the client stand-in makes. Stub.asInterface takes only a
// service in this process: the store stand-in, StoreBillingService.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String token) throws RemoteException;

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String payload, Bundle extras) throws RemoteException;

    Bundle acknowledgePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken,
            Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, IInAppBillingService.class.getName());
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // A null binder throws here, while generated AIDL code returns null for it.
            return (IInAppBillingService) binder.queryLocalInterface(IInAppBillingService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
