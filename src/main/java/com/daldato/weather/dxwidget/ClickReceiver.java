/*
 * Handles taps on the launcher widget's views. DXWidgetClientService builds each view's
 * PendingIntent with CATEGORY_ALTERNATIVE and a data URI whose scheme-specific part is the view
 * id. onReceive parses that id and dispatches on it. Weather areas open MainActivity, city areas
 * open ChangeCityActivity, and date areas open MainActivity with a current extra. Refresh areas
 * start a network refresh, and clock digits open the alarm clock. Every handled tap also queues a
 * click statistic.
 */
package com.daldato.weather.dxwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.daldato.weather.R;
import com.daldato.weather.WeatherApplication;
import com.daldato.weather.activity.ChangeCityActivity;
import com.daldato.weather.activity.MainActivity;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.util.SystemUtils;
import com.daldato.weather.util.ThreadUtils;
import com.daldato.weather.util.ToastUtils;
import com.daldato.weather.util.WeatherUtils;
import com.daldato.weather.widget.AutoUpdateService;

public class ClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // While the widget service has not been constructed (its static instance is still null),
        // AutoUpdateService is asked to start it; the tap is handled either way.
        if (DXWidgetClientService.getInstance() == null) {
            AutoUpdateService.startWidgetService(context);
        }
        // Only intents built by buildClickIntent carry this category; any other intent does
        // nothing beyond the service start above.
        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            // For a URI such as custom:42 the scheme-specific part is 42, which parses back to the
            // view id. A missing data URI or a non-numeric part throws here.
            int viewId = Integer.parseInt(data.getSchemeSpecificPart());

            // Ids not listed fall through with no action and no click report.
            switch (viewId) {
                case R.id.weather_icon:
                case R.id.big:
                case R.id.last_update_time_text: {
                    Intent timeIntent = new Intent(WeatherApplication.getInstance(),
                            MainActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context rather than from an activity.
                    timeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WeatherApplication.getInstance().startActivity(timeIntent);
                    reportClick();
                    break;
                }
                case R.id.location:
                case R.id.changecity:
                case R.id.city_area: {
                    Intent queryCityIntent = new Intent(context, ChangeCityActivity.class);
                    queryCityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    queryCityIntent.putExtra("fromWidget", true);
                    // A failed start is printed and swallowed, so the click is still reported
                    // below.
                    try {
                        context.startActivity(queryCityIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    reportClick();
                    break;
                }
                case R.id.date_year:
                case R.id.date_weekday:
                case R.id.today_area: {
                    Intent timeIntent = new Intent(WeatherApplication.getInstance(),
                            MainActivity.class);
                    timeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Same target as the weather area, but with the current extra set to 0 for
                    // MainActivity to read.
                    timeIntent.putExtra("current", 0);
                    WeatherApplication.getInstance().startActivity(timeIntent);

                    reportClick();
                    break;
                }

                case R.id.refresh:
                case R.id.refresh_area:
                case R.id.weather_temperature: {
                    // Without a connection no refresh starts; the user only sees the network-error
                    // toast.
                    if (SystemUtils.isNetworkConnected()) {
                        ToastUtils.showToast(WeatherApplication.getInstance(),
                                R.string.addon_weather_refreshing, Toast.LENGTH_SHORT);
                        // When refreshWeather calls onDone, ClickCallback toasts the outcome and
                        // redraws the widgets.
                        WeatherContentManager.refreshWeather(new ClickCallback(this), true);
                    } else {
                        ToastUtils.showToast(WeatherApplication.getInstance(),
                                R.string.addon_weather_point_network_error, Toast.LENGTH_SHORT);
                    }

                    reportClick();
                    break;
                }

                case R.id.clock:
                case R.id.clock_min_tens:
                case R.id.clock_min_units:
                case R.id.clock_colon:
                case R.id.clock_hour_tens:
                case R.id.clock_hour_units:
                case R.id.am_pm: {
                    Intent alarmClockIntent = WeatherUtils.createAlarmClockIntent(context);
                    // createAlarmClockIntent can return null; the tap is then only reported.
                    if (alarmClockIntent != null) {
                        alarmClockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(alarmClockIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    reportClick();
                    break;
                }
            }
        }
    }

    /**
     * Hands the statistics report to ThreadUtils.execute as a ClickStatTask rather than calling
     * StatReporter inside onReceive.
     */
    private void reportClick() {
        ThreadUtils.execute(new ClickStatTask(this));
    }
}
