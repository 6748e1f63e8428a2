// Replacement for the install-referrer library's client: binds the store's referrer service and
// asks it for the referrer.
package installreferrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binds the store's referrer service and reads the referrer with one raw binder call:
 * getReferrerDetails throws IllegalStateException until startConnection's binding delivers a
 * binder, and endConnection unbinds and drops it, so later calls throw again.
 */
public class ReferrerClient {
    /** The store's referrer service, and the interface token and call that it reads. */
    private static final String ACTION = "com.android.vending.BIND_INSTALL_REFERRER_SERVICE";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String DESCRIPTOR = "installreferrer.IReferrerService";
    private static final int GET_REFERRER = 1;

    private static final int OK = 0;
    private static final int SERVICE_UNAVAILABLE = 1;

    private final Context context;
    private ServiceConnection connection;
    private IBinder service;

    private ReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public ReferrerClient build() {
            return new ReferrerClient(context);
        }
    }

    /** Reports OK once the store's service is bound, SERVICE_UNAVAILABLE when no store answers. */
    public void startConnection(ReferrerStateListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = binder;
                listener.onStatus(binder == null ? SERVICE_UNAVAILABLE : OK);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                listener.onDisconnected();
            }
        };
        Intent intent = new Intent(ACTION).setPackage(STORE_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            endConnection();
            listener.onStatus(SERVICE_UNAVAILABLE);
        }
    }

    public ReferrerDetails getReferrerDetails() throws RemoteException {
        IBinder binder = service;
        if (binder == null) {
            throw new IllegalStateException("Not connected to the store's referrer service");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(context.getPackageName());
            binder.transact(GET_REFERRER, data, reply, 0);
            return new ReferrerDetails(reply.readString());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public void endConnection() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }
}
