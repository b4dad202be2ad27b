/*
 * Static helpers for an Android app: resource-ID lookup, current time and hour offset, a channel
 * name read from manifest metadata and cached in AppConstants, byte-count and price formatting,
 * MD5 hex digests, and starting other apps or URLs through intents. The methods share no state
 * except the channel cache. ExchangeRequest.buildParams uses isEmpty, getChannel,
 * getTimezoneOffset and getCurrentTime to build its request parameters.
 */
package com.es.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.es.view.resource.StringIds;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FormatUtils {

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists in the app's own
	 * package, so a bad name fails right away with a RuntimeException.
	 */
	public static int getResId(final Context context, final String type, final String name) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int id = resources.getIdentifier(name, type, packageName);
		if (id <= 0) {
			throw new RuntimeException("获取资源ID失败:(packageName=" + packageName + " type=" + type + " name=" + name);
		}
		return id;
	}
	
	public static String getCurrentTime() {
		// Uses the default time zone and puts a single space between date and time, which
		// buildParams relies on when it splits the string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	public static String getChannel(final Context c) {
		// After the first call the cached value is returned even when it is "", so the manifest is
		// read at most once per process unless the cache is cleared elsewhere.
		if (AppConstants.channelCache != null) {
			return AppConstants.channelCache;
		}
		String ret = "";
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(
					c.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				Object channel = ai.metaData.get("UMENG_CHANNEL");
				if (channel != null) {
					ret = channel.toString();
					if (ret == null) {
						ret = "";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cache is stored even after a failed lookup, so the failure is not retried.
		AppConstants.channelCache = ret;
		return ret;
	}
	
	/**
	 * Picks a unit by magnitude and adds the label from StringIds. For example, 999 gives "999B",
	 * 1500 gives "2K", 2,500,000 gives "2.5M" and 3,000,000,000 gives "3.00G".
	 */
	public static String formatCount(final Context context, long count) {
		String countStr;
		if (count < 1000) {
			countStr = ((int) count) + "B";
		} else if (count < 1000000) {
			// Math.round on the double rounds half up, so 999,600 gives "1000K" rather than moving
			// to M.
			countStr = Math.round((float) count / 1000.0) + "K";
		} else if (count < 1000000000) {
			DecimalFormat df = new DecimalFormat("#0.0");
			countStr = df.format((float) count / 1E06) + "M";
		} else {
			DecimalFormat df = new DecimalFormat("#0.00");
			countStr = df.format((float) count / 1E09) + "G";
		}
		String countLabel = context.getString(StringIds.getCountLabel(context));
		return countLabel + ":" + countStr;
	}
	
	public static String formatPrice(final Context context, double price) {
		// Zero and negative prices both get the fixed free label, and positive prices get two
		// decimals, so 3.5 gives "￥3.50".
		if (price <= 0) {
			return "免费";
		}
		return "￥" + new DecimalFormat("#0.00").format(price);
	}
	
	public static String md5(String str) {
		if (str == null) {
			return null;
		} else {
			try {
				// getBytes uses the platform default charset, so the digest of non-ASCII text
				// depends on that charset.
				byte[] strTemp = str.getBytes();
				MessageDigest mdTemp = MessageDigest.getInstance("MD5");
				mdTemp.reset();
				mdTemp.update(strTemp);

				byte[] md = mdTemp.digest();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < md.length; i++) {
					// Formatter treats a negative Byte as unsigned, so each byte becomes exactly
					// two uppercase hex digits, 32 characters in all.
					sb.append(String.format("%02X", md[i]));
				}
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return str.replaceAll("[^[a-z][A-Z][0-9][.][_]]", "");
			}
		}
	}
	
	public static void launchApp(Context context, String pkgName) {
		// Null means the package is not installed or has no launch activity, and in that case
		// nothing is started.
		Intent it = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (it != null) {
			context.startActivity(it);
		}
	}
	
	public static int getTimezoneOffset(Context c) {
		try {
			Configuration config = new Configuration();
			Settings.System.getConfiguration(c.getContentResolver(), config);
			Calendar cal = Calendar.getInstance(config.locale);
			if (cal != null) {
				TimeZone tz = cal.getTimeZone();
				if (tz != null) {
					// The raw offset ignores daylight saving and is truncated to whole hours, so
					// UTC+5:30 (19,800,000 ms) gives 5.
					return tz.getRawOffset()/(60 * 60 * 1000);
				}
			}
		} catch (NullPointerException npex) {
			Log.w(AppConstants.LOG_TAG, "Can`t get Locale", npex);
		}
		
		// Returned when reading the system configuration throws a NullPointerException.
		return 8;
	}
	
	public static boolean openUrl(final Context c, String url) {
		try {
			// A null url makes Uri.parse throw, and a URL with no activity to handle it also
			// throws. Both are caught and return false.
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			c.startActivity(in);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	 /**
	  * A whitespace-only string is not treated as empty.
	  */
	 public static boolean isEmpty(String pcString) {
	        if ((pcString == null) || (pcString.equals("")))
	            return true;
	        return false;
	    }
	 
	 public static boolean isHttpUrl(String url) {
	        if (!isEmpty(url)) {
	            url = url.trim().toLowerCase();
	            if (url.startsWith("http://") || url.startsWith("https://")) {
	                return true;
	            }
	        }
	        return false;
	    }
}
