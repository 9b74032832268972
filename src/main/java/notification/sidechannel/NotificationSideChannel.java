/*
 * Binder interface for passing a notification to another process. Stub.asInterface returns the
 * local object when the binder lives in this process, and otherwise wraps it in Proxy. Proxy packs
 * the call into a parcel and sends it as a one-way transaction.
 */
package notification.sidechannel;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    void notifyChannel(String notificationKey, int notificationId, String tag, Notification notification) throws RemoteException;

    class ParcelUtils {
        /**
         * Writes 1 followed by the object, or 0 for null, so the reader must read the flag first.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel out, T parcelable, int flags) {
            if (parcelable != null) {
                out.writeInt(1);
                parcelable.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }
    }

    abstract class Stub extends Binder implements NotificationSideChannel {
        public static NotificationSideChannel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The same descriptor string is written as the interface token in Proxy, so the two
            // must stay equal.
            IInterface localInterface = binder.queryLocalInterface("android.support.v4.app.INotificationSideChannel");
            if (localInterface != null && localInterface instanceof NotificationSideChannel) {
                return (NotificationSideChannel) localInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements NotificationSideChannel {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyChannel(String packageName, int id, String tag, Notification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The write order is the wire format: token, first string, id, tag, then the
                    // flagged notification. The receiver must read in the same order.
                    data.writeInterfaceToken("android.support.v4.app.INotificationSideChannel");
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    ParcelUtils.writeParcelable(data, notification, 0);
                    // Transaction code 1 with flag 1, which is IBinder.FLAG_ONEWAY, so the call
                    // does not wait for a reply and no reply parcel is passed.
                    mRemote.transact(1, data, null, 1);
                } finally {
                    // The finally block returns the parcel to the pool even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
