// Replacement for the store library's parcel helpers: a parcelable behind a null marker, and the
// check that a call left no data unread.
package binder;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static void writeParcelable(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
    }

    public static Parcelable readParcelable(Parcel data, Parcelable.Creator<? extends Parcelable> creator) {
        return data.readInt() == 0 ? null : creator.createFromParcel(data);
    }

    public static void enforceNoDataAvail(Parcel data) {
        int left = data.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
