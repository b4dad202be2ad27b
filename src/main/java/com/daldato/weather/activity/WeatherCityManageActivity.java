/*
 * Screen that hosts a WeatherCityManager view. The view gets this activity as its host, receives
 * this activity's results, and produces the result when the user presses back. A receiver for the
 * got-weather broadcast is registered in onCreate and unregistered in onDestroy, before the view's
 * cache is cleared.
 */
package com.daldato.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.daldato.weather.R;
import com.daldato.weather.view.WeatherCityManager;

/**
 * 城市管理：添加、删除城市，选择当前城市
 */
public class WeatherCityManageActivity extends Activity {
    WeatherCityManager cityManager;

    private CityManageReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requestWindowFeature throws once the content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weather_city_manage);

        cityManager = (WeatherCityManager) findViewById(R.id.city_manager);
        cityManager.setHost(this);

        receiver = new CityManageReceiver(this);
        registerReceiver(receiver, new IntentFilter("com.daldato.weather.GOT_WEATHER_ACTION"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cityManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity, so anything it sets takes effect first.
        cityManager.finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        cityManager.clearViewCache();
        super.onDestroy();
    }
}
