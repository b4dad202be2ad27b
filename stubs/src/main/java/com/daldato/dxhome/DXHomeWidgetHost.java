// Stand-in for the DX launcher ("DX Home", package com.daldato.dxhome / com.daldato.dxlauncher), a host program
// outside this tree: its widget service end of IDXWidgetService. It keeps the RemoteViews each widget was last
// given and can draw them, so runs and tests can bind it under the launcher's package, show and tap the widget.
package com.daldato.dxhome;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.daldato.launcher2.dxwidget.DXWidgetServiceStub;

import java.util.HashMap;

public class DXHomeWidgetHost extends DXWidgetServiceStub {
    private final String hostPackage;
    private final HashMap<ComponentName, RemoteViews> componentViews = new HashMap<ComponentName, RemoteViews>();
    private final HashMap<ComponentName, int[]> componentIds = new HashMap<ComponentName, int[]>();
    private final HashMap<Integer, RemoteViews> idViews = new HashMap<Integer, RemoteViews>();

    public DXHomeWidgetHost(String hostPackage) {
        this.hostPackage = hostPackage;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized void updateWidget(int appWidgetId, RemoteViews views) {
        idViews.put(appWidgetId, views);
    }

    @Override
    public synchronized void updateComponentWidget(ComponentName name, RemoteViews views) {
        componentViews.put(name, views);
    }

    @Override
    public synchronized void updateComponentWidgetAt(ComponentName name, int appWidgetId, RemoteViews views) {
        idViews.put(appWidgetId, views);
        int[] old = getWidgetIds(name);
        for (int id : old) {
            if (id == appWidgetId) {
                return;
            }
        }
        int[] ids = new int[old.length + 1];
        System.arraycopy(old, 0, ids, 0, old.length);
        ids[old.length] = appWidgetId;
        componentIds.put(name, ids);
    }

    @Override
    public synchronized int[] getWidgetIds(ComponentName component) {
        int[] ids = componentIds.get(component);
        return ids == null ? new int[0] : ids;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getServiceName() {
        return hostPackage;
    }

    /** The views last given for the component, or null. */
    public synchronized RemoteViews getViews(ComponentName component) {
        return componentViews.get(component);
    }

    /** Draws the component's widget the way the launcher shows it, or null when it holds nothing. */
    public View draw(Context context, ComponentName component) {
        RemoteViews views = getViews(component);
        return views == null ? null : views.apply(context, new FrameLayout(context));
    }
}
