/*
 * Static helpers that read device, network, package and locale facts through Android services. One
 * long is also stored in a private preferences file as the last request time. Most lookups return
 * a fallback (null, an empty string, Unknown, {0, 0} or epoch 0) instead of throwing, so callers
 * can put the values straight into a report. The stored request time is the only state kept
 * between calls.
 */
package com.es.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.Locale;

public class DeviceUtils {

	/**
	 * Preferences file that holds the last_request key, written by saveRequestTime and read by
	 * getSavedTime.
	 */
	private static final String PREFS_NAME = "exchange_request_time";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Also true while a connection is still being set up, not only once it is connected.
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isInstalled(String packageName, Context context) {
		// Empty names return false without querying the package manager.
		if (FormatUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getAppKey(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				// Read from the application's manifest meta-data and trimmed. The result is null
				// when the key or the meta-data is absent, or when the app's own package cannot be
				// looked up.
				Object key = ai.metaData.get("UMENG_APPKEY");
				if (key != null) {
					return key.toString().trim();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.w(AppConstants.LOG_TAG, "Could not read UMENG_APPKEY: " + e);
		}
		return null;
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty string replaces a missing ANDROID_ID, so callers never receive null.
		return id == null ? "" : id;
	}

	public static String getAppVersion(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "Unknown";
		}
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width*height in pixels of the current display metrics, for example 1080*1920.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** [access, subtype]: access is "Wi-Fi", "2G/3G" or "Unknown". */
	public static String[] getNetworkInfo(Context context) {
		String[] result = { "Unknown", "Unknown" };
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a fully connected network is classified. A connecting or absent network leaves both
		// entries Unknown, and so does any type other than Wi-Fi and mobile.
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				result[0] = "Wi-Fi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				result[0] = "2G/3G";
				// The subtype name is filled in only for mobile networks.
				result[1] = info.getSubtypeName();
			}
		}
		return result;
	}

	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		// A missing telephony service or an empty operator name gives Unknown.
		return FormatUtils.isEmpty(name) ? "Unknown" : name;
	}

	/** The last known location as {latitude, longitude}; {0, 0} when none is known. */
	public static double[] getLocation(Context context) {
		double[] result = { 0.0, 0.0 };
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// The GPS fix is tried first, under the fine permission. The network provider is asked
		// only when that gave nothing and the coarse permission is held, so with neither
		// permission the result stays {0, 0}.
		if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null && hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			result[0] = location.getLatitude();
			result[1] = location.getLongitude();
		}
		return result;
	}

	public static String getCpuInfo() {
		String cpu = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
			String line = reader.readLine();
			if (line != null) {
				// Keeps the trimmed text after the first colon of the first line; for example,
				// Processor : X gives X. A line without a colon is kept whole, because indexOf
				// returns -1 and substring then starts at 0.
				cpu = line.substring(line.indexOf(':') + 1).trim();
			}
		} catch (Exception e) {
			Logger.w(AppConstants.LOG_TAG, "Could not read cpu info: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return cpu;
	}

	public static boolean isEnglishOs(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Matches only the language code en, whatever the country.
		return locale != null && "en".equals(locale.getLanguage());
	}

	public static void saveRequestTime(Context context, Date time) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk when this method returns.
		sp.edit().putLong("last_request", time.getTime()).commit();
	}

	public static Date getSavedTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the default 0 gives the epoch instant, which is earlier than any
		// real request time.
		return new Date(sp.getLong("last_request", 0L));
	}

	public static boolean isExternalStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dipToPx(int dip, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dip at density 1.5 is 7.5 +
		// 0.5 = 8 px.
		return (int) (dip * density + 0.5f);
	}
}
