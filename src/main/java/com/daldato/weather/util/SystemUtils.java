/*
 * Static helpers over Android system services: storage state, package lookups, connectivity,
 * display metrics, bitmap decoding, dialogs and a reflective VM heap tweak. Several methods reach
 * the system through the WeatherApplication singleton rather than a passed Context, so that
 * application must exist before they run. The dialog builders show their dialog at once and attach
 * this package's search-key listeners, so the search key is consumed while a dialog is up. The
 * only shared state is a cached screen width, filled on the first getScreenWidth call and reused
 * afterwards.
 */
package com.daldato.weather.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.daldato.weather.WeatherApplication;
import com.daldato.weather.config.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemUtils {

    /**
     * Screen width in pixels cached by getScreenWidth; zero means not yet measured, so the first
     * call measures and every later call returns this value.
     */
    private static int cachedScreenWidth = 0;

    /**
     * True only when the external storage state equals MEDIA_MOUNTED; a read-only mount and every
     * other state give false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Uses the application singleton's PackageManager; an unknown package gives -1 instead of an
     * exception.
     */
    public static int getAppVersionCode(String pkgName) {
        PackageManager pm = WeatherApplication.getInstance().getPackageManager();

        try {
            return pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionCode;
        } catch (NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Same lookup as getAppVersionCode(String) but returns the version name, or null for an
     * unknown package.
     */
    public static String getAppVersionName(String pkgName) {
        PackageManager pm = WeatherApplication.getInstance().getPackageManager();

        try {
            return pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionName;
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkConnected() {

        ConnectivityManager mConnectivityManager = (ConnectivityManager) WeatherApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        // A null active network means no network at all; otherwise the network must be both
        // connected and available to count.
        if (mNetworkInfo != null) {

            return mNetworkInfo.isConnected() && mNetworkInfo.isAvailable();
        }

        return false;
    }

    /**
     * Same check as isExternalStorageMounted.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Adds 0.5 before truncating so positive results round to the nearest pixel: with density 1.5,
     * 3 dp gives 4.5 + 0.5 = 5 px and 10 dp gives 15.5, truncated to 15 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * getDensity() + 0.5);
    }

    /**
     * Reads the static device density rather than any Context's metrics, so every caller gets the
     * same value; a 240 dpi device gives 1.5.
     */
    public static float getDensity() {

        // dpi/160,和设备分辨率大小有关.
        return DisplayMetrics.DENSITY_DEVICE / 160f;
    }

    /**
     * Returns the package, among all activities matching the action, whose name sorts first
     * alphabetically, or null if nothing matches; sorting makes the pick independent of the order
     * the query returns.
     */
    public static String findDefaultHandlerPackage(String action) {
        PackageManager pm = WeatherApplication.getInstance().getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(action), 0);

        if (apps.size() == 0)
            return null;

        ArrayList<String> packages = new ArrayList<String>();

        for (ResolveInfo app : apps) {
            packages.add(app.activityInfo.packageName);
        }

        Collections.sort(packages);

        return packages.get(0);
    }

    /**
     * Dismisses only a non-null dialog that is showing, and prints any exception from dismiss
     * instead of letting it propagate.
     */
    public static void dismissDialogSafely(final ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Configures and shows the dialog before returning it, so the caller holds a visible dialog to
     * close later, for example through dismissDialogSafely.
     */
    public static ProgressDialog showProgressDialog(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(new ProgressKeyListener());
        dialog.show();

        return dialog;
    }

    /**
     * Context-based variant: queries with GET_UNINSTALLED_PACKAGES, catches every exception, not
     * only a missing package, and returns -1; the stack trace is printed only in test mode.
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        int currVersionCode;

        try {
            currVersionCode = context.getPackageManager().getPackageInfo(
                    pkgName, PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
        } catch (Exception e) {
            if (AppConfig.testMode) {
                e.printStackTrace();
            }

            currVersionCode = -1;
        }

        return currVersionCode;
    }

    public static int getScreenWidth(Context context) {
        // Measured once from the default display of the first context passed in; a later rotation
        // or another display does not refresh the cached value.
        if (cachedScreenWidth == 0) {
            DisplayMetrics metric = new DisplayMetrics();
            ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay().getMetrics(metric);
            cachedScreenWidth = metric.widthPixels;
        }

        return cachedScreenWidth;
    }

    /**
     * Decodes the resource at its stored pixel size with inScaled off, then tags the bitmap with
     * the display density so drawing treats its pixels as native to the screen and does not scale
     * them again.
     */
    public static Bitmap loadBitmapResource(Context context, int resId) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inScaled = false;
        o.inDither = true;

        Resources res = context.getResources();

        Bitmap bmp = BitmapFactory.decodeResource(res, resId, o);
        bmp.setDensity(res.getDisplayMetrics().densityDpi);

        return bmp;
    }

    /**
     * True only when the installed app has FLAG_EXTERNAL_STORAGE set, meaning it lives on external
     * storage; an unknown package prints the stack trace and gives false.
     */
    public static boolean hasPackageFlag(Context context, String pckg) {
        boolean hasFlate = false;
        PackageManager pkgMgr = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pkgMgr.getApplicationInfo(pckg, 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                hasFlate = true;
            }

        } catch (NameNotFoundException e) {
            e.printStackTrace();
            hasFlate = false;
        }
        return hasFlate;
    }

    /**
     * Single-button form: forwards to the full overload with no negative or neutral button and no
     * cancel listener.
     */
    public static AlertDialog showAlertDialog(
            Context context,
            CharSequence title,
            CharSequence msg,
            CharSequence positiveBtnText,
            DialogInterface.OnClickListener positiveOnClickListener) {
        return showAlertDialog(context, title, msg,
                positiveBtnText, positiveOnClickListener, null, null, null, null, null);
    }

    public static AlertDialog showAlertDialog(
            Context context,
            CharSequence title,
            CharSequence msg,
            CharSequence positiveBtnText,
            DialogInterface.OnClickListener positiveOnClickListener,
            CharSequence negativeBtnText,
            DialogInterface.OnClickListener negativeOnClickListener,
            CharSequence neutralBtnText,
            DialogInterface.OnClickListener neutralOnClickListener,
            DialogInterface.OnCancelListener onCancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Each part is set only when its text or listener is non-null, so a null button text
        // leaves that button out even when a click listener was passed.
        if (title != null) {
            builder.setTitle(title);
        }

        if (msg != null) {
            builder.setMessage(msg);
        }

        if (positiveBtnText != null) {
            builder.setPositiveButton(positiveBtnText, positiveOnClickListener);
        }

        if (negativeBtnText != null) {
            builder.setNegativeButton(negativeBtnText, negativeOnClickListener);
        }

        if (neutralBtnText != null) {
            builder.setNeutralButton(neutralBtnText, neutralOnClickListener);
        }

        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }

        // Consumes the search key while the dialog is shown.
        builder.setOnKeyListener(new AlertKeyListener());

        // show() creates and displays the dialog in one step; the returned instance lets the
        // caller dismiss it.
        return builder.show();
    }

    /**
     * Sets the minimum heap size and target heap utilization of the VM
     * through reflection on dalvik.system.VMRuntime.
     */
    public static void tuneVmHeap() {
        // All three lookups happen before any call, so a failed class or method lookup changes
        // nothing; every exception is only printed and never rethrown.
        try {
            Class<?> cls = ClassLoader.getSystemClassLoader().loadClass(
                    "dalvik.system.VMRuntime");
            Method getRuntime = cls.getMethod("getRuntime");
            Method setMinimumHeapSize = cls.getMethod("setMinimumHeapSize",
                    new Class<?>[] {
                        long.class
                    });
            Method setTargetHeapUtilization = cls.getMethod("setTargetHeapUtilization",
                    new Class<?>[] {
                        float.class
                    });
            // getRuntime is static, so it is invoked with a null receiver; its result is the
            // receiver for both setters.
            Object runtime = getRuntime.invoke(null, (Object[]) null);
            setMinimumHeapSize.invoke(runtime, 8 << 20);// hint to set heap size to
                                                    // 8m
            setTargetHeapUtilization.invoke(runtime, 0.85f);

            if (AppConfig.testMode)
                Log.i("sss", "set vm parameters done");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {

        // Null or empty names give false without querying the package manager.
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }

        ApplicationInfo info = null;
        try {
            // A missing package throws rather than returning null, so the catch is what turns it
            // into false.
            info = context.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (NameNotFoundException e) {
            info = null;
        }

        return info != null;
    }
}
