/*
 * Switches the backend-facing modules to the production environment in one call by passing the
 * same "prod" value to four separate configuration points.
 */
package com.daldato.backend;

import android.content.Context;
import android.util.Log;

import com.daldato.acomponent.net.ADServerConnector;
import com.daldato.appupdate.AppUpdateConfig;
import com.daldato.dxservice.core.DXServiceConfig;
import com.daldato.weather.config.AppConfig;

/**
 * 用于配置所有Backend模块相关的公共配置参数。
 */
public class DXBackendConfig {
    /**
     * 将后台模块设置为正式版本后台环境
     */
    public static void setProdEnvironment(Context context) {
        // If any setter throws, a warning is logged and the setters after it are skipped, so the
        // ones before it stay switched.
        try {
            AppConfig.setEnvironment("prod");
            AppUpdateConfig.setEnvironment("prod");
            ADServerConnector.getInstance(context).setEnvironment("prod");
            DXServiceConfig.setEnvironment("prod");
        } catch (Exception e) {
            Log.w("DXBackendConfig", e);
        }
    }
}
