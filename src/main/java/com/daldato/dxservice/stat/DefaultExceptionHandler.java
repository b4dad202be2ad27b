/*
 * Turns an uncaught throwable into a JSON crash report and passes it to CoreManager under
 * StatConstants.CRASH. The constructor reads the package name and version name once.
 * uncaughtException then walks the cause chain to the deepest throwable and records its class and
 * top stack frame, together with the last non-empty message seen along the chain.
 */
package com.daldato.dxservice.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxservice.config.DebugFlags;
import com.daldato.dxservice.core.CoreManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的异常捕获类,收集手机错误信息<br>
 */

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String TAG = "stat.DefaultExceptionHandler";

    private Context context;

    private String packageName;

    private String versionName;

    public DefaultExceptionHandler(Context c) {
        this.context = c;
        this.packageName = context.getPackageName();
        // Starts empty so that a NameNotFoundException leaves an empty version rather than null.
        versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                versionName = pi.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            if (DebugFlags.logError) {
                Log.e(TAG, "NameNotFoundException", e);
            }
        }

    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable){
        if(DebugFlags.logDebug){
            Log.d(TAG, "UncaughtException start!");
        }

        // The outer message is the fallback. For example, a RuntimeException("a") caused by an
        // IOException with a null message reports "a" with the IOException class.
        String message = throwable.getMessage();
        Throwable cause = throwable;

        // 找出底层的exceptioin和message display
        while(cause.getCause() != null){
            cause = cause.getCause();
            String causeMessage = cause.getMessage();
            // Only a non-empty message from a deeper cause replaces the current one.
            if(!TextUtils.isEmpty(causeMessage)){
               message = causeMessage;
            }
        }
        String exceptionClass = cause.getClass().getName();

        JSONObject report = new JSONObject();
        try {
            report.put("type", 1);
            report.put("packageName", packageName);
            report.put("version", versionName);
            report.put("systemApp", false);
            JSONObject crash = new JSONObject();

            crash.put("exceptionClassName", exceptionClass);
            // An empty stack trace would make index 0 throw, so the throw-site fields are left out
            // in that case.
            if(cause.getStackTrace().length > 0){
               StackTraceElement first = cause.getStackTrace()[0];
               crash.put("throwClassName", first.getClassName());
               crash.put("throwMethodName", first.getMethodName());
               crash.put("throwLineNumber", first.getLineNumber());

            }
            crash.put("exceptionMessage", message);
            report.put("Crash", crash);
            // The return value is only used for the debug log.
            boolean rtn = CoreManager.getInstance(context).report(StatConstants.CRASH, report);
            if (DebugFlags.logDebug) {
                Log.d(TAG, "Report Crash : " + report.toString() + " and report " + rtn);
            }
        } catch (JSONException internalException) {
            if (DebugFlags.logError) {
                Log.e(TAG, "JSONException!", internalException);
            }
        }
    }
}
