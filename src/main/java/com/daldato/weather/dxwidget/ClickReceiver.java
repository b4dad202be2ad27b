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
        if (DXWidgetClientService.getInstance() == null) {
            AutoUpdateService.startWidgetService(context);
        }
        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            int viewId = Integer.parseInt(data.getSchemeSpecificPart());

            switch (viewId) {
                case R.id.weather_icon:
                case 2131492956:
                case R.id.last_update_time_text: {
                    Intent timeIntent = new Intent(WeatherApplication.getInstance(),
                            MainActivity.class);
                    timeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WeatherApplication.getInstance().startActivity(timeIntent);
                    refreshWidget();
                    break;
                }
                case R.id.location:
                case 2131492952:
                case 2131492955: {
                    Intent queryCityIntent = new Intent(context, ChangeCityActivity.class);
                    queryCityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    queryCityIntent.putExtra("fromWidget", true);
                    try {
                        context.startActivity(queryCityIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    refreshWidget();
                    break;
                }
                case R.id.date_year:
                case R.id.date_weekday:
                case 2131492957: {
                    Intent timeIntent = new Intent(WeatherApplication.getInstance(),
                            MainActivity.class);
                    timeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    timeIntent.putExtra("current", 0);
                    WeatherApplication.getInstance().startActivity(timeIntent);

                    refreshWidget();
                    break;
                }

                case 2131492958:
                case 2131492959:
                case R.id.weather_temperature: {
                    if (SystemUtils.isNetworkConnected()) {
                        ToastUtils.showToast(WeatherApplication.getInstance(),
                                R.string.addon_weather_refreshing, Toast.LENGTH_SHORT);
                        WeatherContentManager.refreshWeather(new ClickCallback(this), true);
                    } else {
                        ToastUtils.showToast(WeatherApplication.getInstance(),
                                R.string.addon_weather_point_network_error, Toast.LENGTH_SHORT);
                    }

                    refreshWidget();
                    break;
                }

                case 2131492960:
                case R.id.clock_min_tens:
                case R.id.clock_min_units:
                case 2131492963:
                case R.id.clock_hour_tens:
                case R.id.clock_hour_units:
                case R.id.am_pm: {
                    Intent alarmClockIntent = WeatherUtils.createAlarmClockIntent(context);
                    if (alarmClockIntent != null) {
                        alarmClockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(alarmClockIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    refreshWidget();
                    break;
                }
            }
        }
    }

    private void refreshWidget() {
        ThreadUtils.execute(new ClickStatTask(this));
    }
}
