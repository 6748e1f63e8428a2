// Stand-in for the store's age-signals service (the store is a host program): it reads
// requestAgeSignals as the proxy writes it and answers through the callback binder with the status
// and age range it was given, or with the error code it was given.
package store;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseBinder;
import binder.BaseProxy;
import binder.ParcelHelper;

public class StoreAgeSignalsService extends BaseBinder {
    public static final String ACTION = "com.google.android.finsky.ageverification.BIND";
    public static final String PACKAGE = "com.android.vending";

    private final Bundle answer = new Bundle();
    private final boolean error;

    /** Answers with the error code when one is given, else with the status and age range. */
    public StoreAgeSignalsService(Integer status, Integer lower, Integer upper, Integer errorCode) {
        super("com.google.android.play.agesignals.protocol.IAgeSignalsService");
        error = errorCode != null;
        if (error) {
            answer.putInt("error_code", errorCode);
        } else {
            put("user_status", status);
            put("age_lower", lower);
            put("age_upper", upper);
        }
    }

    private void put(String key, Integer value) {
        if (value != null) {
            answer.putInt(key, value);
        }
    }

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return false;
        }
        data.readString(); // the asking package
        ParcelHelper.readParcelable(data, Bundle.CREATOR); // the query's params
        IBinder callback = data.readStrongBinder();
        ParcelHelper.enforceNoDataAvail(data);
        if (callback != null) {
            new Callback(callback).send(error ? 1 : 3, answer);
        }
        return true;
    }

    private static class Callback extends BaseProxy {
        Callback(IBinder remote) {
            super(remote, "com.google.android.play.agesignals.protocol.IAgeSignalsServiceCallback");
        }

        void send(int code, Bundle bundle) throws RemoteException {
            Parcel data = obtainData();
            ParcelHelper.writeParcelable(data, bundle);
            sendTransaction(code, data);
        }
    }
}
