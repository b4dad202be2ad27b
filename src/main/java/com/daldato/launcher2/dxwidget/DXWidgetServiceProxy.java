/*
 * Client-side Binder proxy for IDXWidgetService. Each method packs its arguments into a fresh
 * Parcel, sends it through the remote IBinder under a transaction code from 1 to 6, and unpacks
 * the reply. Nullable objects are written as a presence int, 1 followed by the object's parcel
 * form or 0 alone. Field order and codes must match what DXWidgetServiceStub.onTransact reads, or
 * the other side misreads every later field. Both parcels are recycled in a finally block whether
 * or not the call throws.
 */
package com.daldato.launcher2.dxwidget;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

class DXWidgetServiceProxy implements IDXWidgetService {
    /**
     * Every call is a blocking transact on this binder, because flags are passed as 0 rather than
     * one-way.
     */
    private IBinder remote;

    DXWidgetServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void updateWidget(int appWidgetId, RemoteViews views) throws RemoteException {
        Parcel mParcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The stub checks this token with enforceInterface before it reads any argument.
            mParcel.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
            mParcel.writeInt(appWidgetId);
            // Writing 1 before the views and 0 for null lets the stub rebuild a null argument
            // instead of reading garbage.
            if (null != views) {
                mParcel.writeInt(1);
                views.writeToParcel(mParcel, 0);
            } else {
                mParcel.writeInt(0);
            }
            remote.transact(1, mParcel, reply, 0);
            // Reads the status header the stub wrote; if the remote side reported an exception, it
            // is rethrown here.
            reply.readException();
        } finally {
            // Done in finally so both pooled parcels go back even when transact or readException
            // throws.
            reply.recycle();
            mParcel.recycle();
        }
    }

    @Override
    public void updateComponentWidget(ComponentName name, RemoteViews views) throws RemoteException {
        Parcel mParcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            mParcel.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
            if (null != name) {
                mParcel.writeInt(1);
                name.writeToParcel(mParcel, 0);
            } else {
                mParcel.writeInt(0);
            }
            if (null != views) {
                mParcel.writeInt(1);
                views.writeToParcel(mParcel, 0);
            } else {
                mParcel.writeInt(0);
            }
            remote.transact(2, mParcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            mParcel.recycle();
        }
    }

    @Override
    public void updateComponentWidgetAt(ComponentName name, int appWidgetId, RemoteViews views)
            throws RemoteException {
        Parcel mParcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            mParcel.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
            if (null != name) {
                mParcel.writeInt(1);
                name.writeToParcel(mParcel, 0);
            } else {
                mParcel.writeInt(0);
            }

            // The id sits between the component and the views, the same order the stub reads for
            // code 3.
            mParcel.writeInt(appWidgetId);

            if (null != views) {
                mParcel.writeInt(1);
                views.writeToParcel(mParcel, 0);
            } else {
                mParcel.writeInt(0);
            }

            remote.transact(3, mParcel, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            mParcel.recycle();
        }

    }

    @Override
    public int[] getWidgetIds(ComponentName component) throws RemoteException {
        Parcel mParcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            mParcel.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
            if (null != component) {
                mParcel.writeInt(1);
                component.writeToParcel(mParcel, 0);
            } else {
                mParcel.writeInt(0);
            }
            remote.transact(4, mParcel, reply, 0);
            reply.readException();
            // The array follows the status header; a null array written by the stub comes back as
            // null here.
            return reply.createIntArray();
        } finally {
            reply.recycle();
            mParcel.recycle();
        }
    }

    @Override
    public int getVersion() throws RemoteException {
        Parcel mParcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            mParcel.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
            remote.transact(5, mParcel, reply, 0);
            reply.readException();
            // The version int is the only value after the status header.
            return reply.readInt();
        } finally {
            reply.recycle();
            mParcel.recycle();
        }
    }

    @Override
    public String getServiceName() throws RemoteException {
        Parcel mParcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            mParcel.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
            remote.transact(6, mParcel, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            mParcel.recycle();
        }
    }
}
