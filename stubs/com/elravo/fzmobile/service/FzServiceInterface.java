/* Stand-in for the overlay SDK's (fzmobile) service interface: the binder FzService hands out. */
package com.elravo.fzmobile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface FzServiceInterface extends IInterface {
    abstract class Stub extends Binder implements FzServiceInterface {
        private static final String DESCRIPTOR = "com.elravo.fzmobile.service.FzServiceInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FzServiceInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof FzServiceInterface) return (FzServiceInterface) local;
            return () -> obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
