/*
 * Defines the IPC contract between RemoteControlService and its clients: result codes, two
 * methods, and a Stub and Proxy pair that marshal calls through Parcels. The Proxy writes the
 * interface token and then the arguments in a fixed order, and onTransact reads them back in the
 * same order, so the two sides must change together. Clients obtain an instance from
 * Stub.asInterface, which returns the local object in the same process and a Proxy otherwise.
 */
package com.peltebex.larksdkcommon.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface RemoteController extends IInterface {
    /**
     * Negative codes are returned before any update is sent. Zero means the update ran but did not
     * succeed, or the wait was interrupted.
     */
    int CODE_EXECUTE_SUCCESS = 1;//执行成功
    int CODE_RUNTIME_ERROR = 0; //执行过程出错
    int CODE_AUTH_TOKEN_ERROR = -1;//认证失败
    int CODE_PARAMS_ERROR = -2;//参数错误
    int CODE_LOGIN_STATE_ERROR = -3; //登录状态错误

    int requestControl(String token, String propertyInfoJson) throws RemoteException;

    /**
     * Over IPC the returned map is rebuilt on the client with readHashMap.
     */
    Map queryProperty(String token, String productName, String propertyName) throws RemoteException;

    abstract class Stub extends Binder implements RemoteController {
        /**
         * Both sides must use this exact string, because enforceInterface compares it with the
         * token written by the Proxy.
         */
        private static final String DESCRIPTOR = "com.peltebex.larksdkcommon.ipc.RemoteController";
        /**
         * The transaction codes are FIRST_CALL_TRANSACTION plus 0 and 1. Client and service must
         * agree on these numbers.
         */
        static final int TRANSACTION_requestControl = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_queryProperty = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object so that queryLocalInterface finds it when the caller shares
            // the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a RemoteController interface,
         * generating a proxy if needed.
         */
        public static RemoteController asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RemoteController))) {
                return ((RemoteController) iin);
            }
            return new RemoteController.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query for this Binder.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_requestControl: {
                    // Throws SecurityException if the incoming token does not match DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _result = this.requestControl(_arg0, _arg1);
                    // Must come before the result, because the Proxy calls readException before
                    // readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_queryProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String token = data.readString();
                    String productName = data.readString();
                    String propertyName = data.readString();
                    Map reslut = this.queryProperty(token, productName, propertyName);
                    reply.writeNoException();
                    // The map holds only an Integer and a String, which writeMap can serialize.
                    reply.writeMap(reslut);
                    return true;
                }
            }
            // Codes not handled here fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used for a Binder from another process. Each call is marshalled into a
         * Parcel and sent with transact.
         */
        private static class Proxy implements RemoteController {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int requestControl(String token,
                                      String propertyInfoJson)
                    throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeString(propertyInfoJson);
                    // Flag 0 makes the call synchronous, so the client waits while the service
                    // blocks on its device update.
                    mRemote.transact(TRANSACTION_requestControl, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // The finally block recycles both Parcels, even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Map queryProperty(String token, String productName, String propertyName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Map result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeString(productName);
                    data.writeString(propertyName);
                    mRemote.transact(TRANSACTION_queryProperty, data, reply, 0);
                    reply.readException();
                    // Values are Integer and String, so the proxy's class loader can read them.
                    result = reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
