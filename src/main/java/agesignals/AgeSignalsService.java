/*
 * Client side of the age-signals service. asInterface turns an IBinder into the service,
 * preferring an object registered in this process under the descriptor. Otherwise it wraps the
 * binder in a Proxy, which marshals requestAgeSignals into transaction 1.
 */
package agesignals;

import binder.BaseBinder;
import binder.BaseProxy;
import binder.ParcelHelper;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AgeSignalsService extends IInterface {
    void requestAgeSignals(String packageName, Bundle params, AgeSignalsCallback callback) throws RemoteException;

    abstract class Stub extends BaseBinder implements AgeSignalsService {
        /**
         * A null binder gives null. queryLocalInterface returns an object only when the binder
         * lives in this process, which avoids going through a Proxy.
         */
        public static AgeSignalsService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iface = binder.queryLocalInterface("com.google.android.play.agesignals.protocol.IAgeSignalsService");
            if (iface instanceof AgeSignalsService) return (AgeSignalsService) iface;
            return new Proxy(binder);
        }

        protected Stub() {
            super(null);
        }

        public static class Proxy extends BaseProxy implements AgeSignalsService {
            Proxy(IBinder binder) {
                super(binder, "com.google.android.play.agesignals.protocol.IAgeSignalsService");
            }

            @Override
            public void requestAgeSignals(String packageName, Bundle params, AgeSignalsCallback callback) throws RemoteException {
                Parcel data = obtainData();
                // The write order is package name, Bundle, callback binder, and the receiving side
                // must read in the same order.
                data.writeString(packageName);
                ParcelHelper.writeParcelable(data, params);
                // A null callback is still written as a null binder, so the receiver finds a
                // binder slot in the same position.
                if (callback == null) {
                    data.writeStrongBinder(null);
                } else {
                    data.writeStrongBinder(callback.asBinder());
                }
                sendTransaction(1, data);
            }
        }
    }
}
