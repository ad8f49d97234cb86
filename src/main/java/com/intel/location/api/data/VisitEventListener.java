/*
 * Binder interface through which one process delivers VisitEvent objects to a listener in another.
 * Callers get a VisitEventListener from asInterface: in the same process this is the local Stub,
 * otherwise a Proxy. The Proxy writes the interface token, a null marker and the event into a
 * Parcel and sends it one way. On the receiving side, onTransact checks the token, rebuilds the
 * event and calls the subclass's onVisitEvent.
 */
package com.intel.location.api.data;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VisitEventListener extends IInterface {
    
	public void onVisitEvent(VisitEvent event) throws RemoteException;

	/**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements VisitEventListener {
        /**
         * Both sides must use this same string; the Proxy writes it as the interface token and
         * onTransact checks it with enforceInterface.
         */
        private static final String DESCRIPTOR = "com.intel.location.api.data.VisitEventListener";
        
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an VisitEventListener interface, generating a proxy if needed.
         */
        public static VisitEventListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof VisitEventListener))) {
                return ((VisitEventListener) iin);
            }
            return new Proxy(obj);
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onVisitEvent: {
                data.enforceInterface(DESCRIPTOR);
                VisitEvent _arg0;
                // A leading int of 1 means an event follows; 0 means null was sent.
                if ((0 != data.readInt())) {
                    _arg0 = VisitEvent.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                this.onVisitEvent(_arg0);
                return true;
            }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements com.intel.location.api.data.VisitEventListener {
            private IBinder mRemote;
            
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            public IBinder asBinder() {
                return mRemote;
            }
            
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public void onVisitEvent(VisitEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // used and exceptions in the listener do not reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onVisitEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool even if transact throws.
                    _data.recycle();
                }
            }
        }
        
        static final int TRANSACTION_onVisitEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

}
