/*
 * Client-side Binder interface to the Play Store install referrer service, with one call that
 * sends a Bundle and gets a Bundle back. asInterface turns an IBinder from a bound service into
 * this interface. It returns the local object when the binder lives in this process and otherwise
 * wraps the binder in a proxy. The proxy writes the request Bundle into a parcel, sends
 * transaction code 1 and reads the reply Bundle.
 */
package install.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import install.binder.BinderBase;
import install.binder.BinderProxyBase;
import install.binder.ParcelHelper;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle paramBundle)
            throws RemoteException;

    public static abstract class InstallReferrerStub extends BinderBase
            implements InstallReferrerService {
        public static InstallReferrerService asInterface(IBinder paramIBinder) {
            // A null binder yields null, so callers must check the result before calling it.
            if (paramIBinder == null) {
                return null;
            }
            // The descriptor must match the remote service exactly. queryLocalInterface gives a
            // non-null result only for a binder in this process that was registered under it.
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if ((localIInterface instanceof InstallReferrerService)) {
                return (InstallReferrerService) localIInterface;
            }
            return new InstallReferrerProxy(paramIBinder);
        }

        public static class InstallReferrerProxy extends BinderProxyBase
                implements InstallReferrerService {
            InstallReferrerProxy(IBinder paramIBinder) {
                super(paramIBinder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            }

            @Override
            public Bundle getInstallReferrer(Bundle paramBundle)
                    throws RemoteException {
                Parcel localParcel = obtainData();
                ParcelHelper.write(localParcel, paramBundle);
                // Code 1 selects the service's single method. The variable now holds the reply
                // parcel returned by transactAndRead.
                localParcel = transactAndRead(1, localParcel);
                paramBundle = ParcelHelper.read(localParcel, Bundle.CREATOR);
                // The Bundle is read before the reply parcel is recycled, because a recycled
                // parcel's contents can no longer be used.
                localParcel.recycle();
                return paramBundle;
            }
        }
    }
}
