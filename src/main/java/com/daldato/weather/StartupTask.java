/*
 * Submitted through ThreadUtils.execute from WeatherApplication.onCreate, it checks for an app
 * update and then reports the app start.
 */
package com.daldato.weather;

import com.daldato.appupdate.UpdateManager;
import com.daldato.weather.stat.StatReporter;

class StartupTask implements Runnable {
    
    final WeatherApplication application;
    
    StartupTask(WeatherApplication app) {
        this.application = app;
    }
    
    @Override
    public void run() {
        UpdateManager.getInstance(application).checkUpdate();
        StatReporter.reportStart(application);
    }
}
