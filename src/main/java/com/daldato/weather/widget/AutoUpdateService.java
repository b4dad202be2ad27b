/*
 * Keeps the widgets running as a started, unbound service. On creation it registers
 * WeatherWidgetProvider's shared receiver and fires the provider's click broadcast with id 1,
 * which the provider's onReceive answers by redrawing both widget kinds. It then starts the widget
 * client service. Each start command restarts that client service when DXWidgetClientService has
 * no instance, then redraws the provider's widgets.
 */
package com.daldato.weather.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.dxwidget.DXWidgetClientService;

public class AutoUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A static flag in the provider guards this call, so repeated service creation registers
        // the receiver only once per process.
        WeatherWidgetProvider.registerTimeReceiver();

        // Trigger a full widget refresh
        PendingIntent pintent = WeatherWidgetProvider.buildClickIntent(
                WeatherApplication.getInstance(), 1);
        try {
            pintent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        // The service runs in the foreground only on API 17 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startForeground(100, new Notification());
        }

        startWidgetService(this);

        if (AppConfig.debugMode) {
            Log.e("sss", "             AutoUpdateService                   onCreate   ");
        }
    }

    public static void startWidgetService(Context context) {
        // setPackage limits the action to this app, and Android 5.0 and later reject implicit
        // service intents.
        Intent clientServiceIntent = new Intent("android.appwidget.action.WidgetClientService");
        clientServiceIntent.setPackage(WeatherApplication.getInstance().getPackageName());
        clientServiceIntent.putExtra("action_type", 3);
        context.startService(clientServiceIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.getAction();
        }

        if (DXWidgetClientService.getInstance() == null) {
            startWidgetService(this);
        }

        if (AppConfig.debugMode) {
            Log.e("sss", "             AutoUpdateService                   onStartCommand   ");
        }

        WeatherWidgetProvider.updateAllWidgets();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // may then get a null intent, which the check above allows.
        return START_STICKY;
    }

}
