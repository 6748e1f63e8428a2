// Stand-in for the store's install-referrer service (the store is a host program): it reads the
// client's query and answers with the referrer it was given.
package store;

import android.os.Parcel;

import binder.BaseBinder;

public class StoreReferrerService extends BaseBinder {
    public static final String ACTION = "com.android.vending.BIND_INSTALL_REFERRER_SERVICE";
    public static final String PACKAGE = "com.android.vending";

    private final String referrer;

    public StoreReferrerService(String referrer) {
        super("installreferrer.IReferrerService");
        this.referrer = referrer;
    }

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        data.readString(); // the asking package
        reply.writeString(referrer);
        return true;
    }
}
