/*
 * Binder callback for an age-signals request: the stub reads one Bundle from each incoming
 * transaction and passes it to onError or onResult.
 */
package agesignals;

import binder.BaseBinder;
import binder.ParcelHelper;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;

public interface AgeSignalsCallback extends IInterface {
    void onResult(Bundle result);

    void onError(Bundle error);

    abstract class Stub extends BaseBinder implements AgeSignalsCallback {
        public Stub() {
            super("com.google.android.play.agesignals.protocol.IAgeSignalsServiceCallback");
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Transaction 1 carries an error and 3 a result; any other code returns false, so the
            // transaction is reported as not handled.
            switch (code) {
                case 1: {
                    Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                    // The Bundle is the whole payload, and this check on the parcel runs before
                    // the callback is called.
                    ParcelHelper.enforceNoDataAvail(data);
                    onError(bundle);
                    return true;
                }
                case 3: {
                    Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                    ParcelHelper.enforceNoDataAvail(data);
                    onResult(bundle);
                    return true;
                }
                default:
                    return false;
            }
        }
    }
}
