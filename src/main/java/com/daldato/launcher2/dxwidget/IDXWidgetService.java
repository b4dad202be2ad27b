/*
 * Declares the six calls exchanged over Binder for widget updates, id lookup, version and name.
 * DXWidgetServiceStub receives them and DXWidgetServiceProxy sends them, with transaction codes 1
 * to 6 in declaration order.
 */
package com.daldato.launcher2.dxwidget;

import android.content.ComponentName;
import android.os.IInterface;
import android.os.RemoteException;
import android.widget.RemoteViews;

public interface IDXWidgetService extends IInterface {

    public void updateWidget(int appWidgetId, RemoteViews views) throws RemoteException;

    public void updateComponentWidget(ComponentName name, RemoteViews views) throws RemoteException;

    public void updateComponentWidgetAt(ComponentName name, int appWidgetId, RemoteViews views) throws RemoteException;

    public int[] getWidgetIds(ComponentName component) throws RemoteException;

    public int getVersion() throws RemoteException;

    public String getServiceName() throws RemoteException;

}
