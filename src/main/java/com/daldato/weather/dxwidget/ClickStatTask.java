/*
 * Runnable that reports one widget click to StatReporter with the application instance when
 * executed.
 */
package com.daldato.weather.dxwidget;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.stat.StatReporter;

class ClickStatTask implements Runnable {

    final ClickReceiver receiver;

    ClickStatTask(ClickReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        StatReporter.reportWidgetClick(WeatherApplication.getInstance());
    }
}
