/*
 * Holds the settings and paging state for one exchange request. load() sets the context and
 * prefsName, then starts a LoaderThread. That thread calls buildParams for the query map and
 * parseResponse to turn the JSON reply into AppInfo items. parseResponse also writes global flags
 * in AppConstants, stores sid and landingImage on this object, and saves the server's preload flag
 * to SharedPreferences, which the next load() reads to choose between the cached page and a live
 * fetch. buildParams, parseResponse and filterInstalled use context and prefsName, so load() must
 * run first.
 */
package com.es.exchange.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.es.model.AppInfo;
import com.es.common.AppConstants;
import com.es.common.DeviceUtils;
import com.es.common.FormatUtils;
import com.es.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRequest {

	/**
	 * Sent to the server only when it differs from 1, and always part of prefsName.
	 */
	public int autofill = 1;
	/**
	 * EXChange每次请求中都会有一个唯一标志符sid标签，如果需要将广告切换为下一页的结果，请传入该sid和page_index即可获取下一页的广告。
	 */
	public String sid = "";
	public String landingImage = "";
	public Context context = null;
	public int pageSize = 0;
	public int requireDesc = 1;
	/**
	 * 广告布局样式
	 */
	public int layoutType;
	private String keywords = "";
	public String slotId = "";
	/**
	 * 是否在内部提取第2页内容
	 */
	public boolean more = false;
	/**
	 * The sid is sent only when this is above 1.
	 */
	public int pageIndex = -1;
	public LoadCallback listener = null;
	/**
	 * Built from keywords and autofill, so each combination keeps its own preload flag and cached
	 * first page.
	 */
	String prefsName;

	public ExchangeRequest() {
	}
	
	public ExchangeRequest(String slotId) {
		this.slotId = slotId;
	}

	/**
	 * A missing "status" key throws and is caught, leaving the list empty. A status other than "1"
	 * yields no items, but the remaining keys are still applied.
	 */
	ArrayList<AppInfo> parseResponse(JSONObject json) {
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		if (json == null) {
			Logger.w(AppConstants.LOG_TAG, "failed requesting");
			return appList;
		} else {
			try {
				String status = json.getString("status");
				if ("1".equals(status)) {
					JSONArray items = json.getJSONArray("promoters");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = (JSONObject) items.get(i);
						AppInfo ai = AppInfo.fromJson(item);
						appList.add(ai);
					}
				} else {
					Logger.w(AppConstants.LOG_TAG, "failed requesting");
				}

				if (json.has("filter")) {
					// The flag stays in AppConstants across requests, so the check further down
					// uses the last value received when this reply omits "filter".
					AppConstants.filterEnabled = json.getString("filter").equals("1");
				}
				if (json.has("show_size")) {
					String showSize = json.getString("show_size");
					if (showSize != null) {
						if ("1".equals(showSize)) {
							AppConstants.showSize = true;
						} else {
							AppConstants.showSize = false;
						}
					}
				}
				if (json.has("sid")) {
					sid = json.getString("sid");
				}
				if (json.has("interval")) {
					// The server sends seconds, so 30 becomes 30000 ms.
					AppConstants.intervalMillis = json.getInt("interval") * 1000;
				}
				if (json.has("preload")) {
					// load() reads this value on the next call, and 1 there makes it use the
					// cached first page instead of the network.
					SharedPreferences sp = context.getSharedPreferences(prefsName,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("PRELOAD", json.getInt("preload"));
					editor.commit();
				}
				if (json.has("landing_image")) {
					landingImage = json.getString("landing_image");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even after a JSONException, on whatever items were parsed before it.
		if (AppConstants.filterEnabled) {
			filterInstalled(appList);
		}
		return appList;
	}

	static void logItems(ExchangeRequest request, List items) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			AppInfo ai = (AppInfo) items.get(i);
			names.append(ai.title).append("(").append(ai.packageName).append(") ");
		}
		Logger.d(AppConstants.LOG_TAG, "slot_id = " + request.slotId + "\tsid = " + request.sid
				+ "\tpage_index = " + request.pageIndex + "\t" + items.size() + " promoters: " + names);
	}

	/**
	 * Returns null when both slotId and the app key are empty, and LoaderThread treats that as a
	 * failed load. Any other exception is logged and the map built so far is returned.
	 */
	final Map buildParams() {
		Map parameters = new HashMap();
		try {
			parameters.put("sdk_version", AppConstants.SDK_VERSION);
			parameters.put("protocol_version", AppConstants.PROTOCOL_VERSION);			
			// slotId takes priority, so at most one of slot_id and app_key is sent.
			if (!FormatUtils.isEmpty(slotId)) {
				parameters.put("slot_id", slotId);
			} else if(!FormatUtils.isEmpty(DeviceUtils.getAppKey(context))){
				parameters.put("app_key", DeviceUtils.getAppKey(context));
			} else {
				Logger.w(AppConstants.LOG_TAG, "Both UMENG_APPKEY and UMENG_SLOTID are empty, please specify either one. Request aborted.");
				return null;
			}
			parameters.put("device_id", DeviceUtils.getDeviceId(context));
			parameters.put("device_model", Build.MODEL);
			parameters.put("app_version", DeviceUtils.getAppVersion(context));
			parameters.put("os", "android");
			if (!TextUtils.isEmpty(FormatUtils.getChannel(context))) {
				parameters.put("channel", FormatUtils.getChannel(context));
			}
			parameters.put("layout_type", layoutType);
			parameters.put("os_version", Build.VERSION.RELEASE);
			// 开始获取语言信息
			Configuration cfg = context.getResources().getConfiguration();
			if (cfg != null && cfg.locale != null) {
				parameters.put("locale", cfg.locale.getDisplayName());
				parameters.put("language", cfg.locale.toString());
			} else {
				parameters.put("locale", "null");
				parameters.put("language", "null");
			}
			// 获取时区
			parameters.put("timezone", FormatUtils.getTimezoneOffset(context));
			parameters.put("resolution", DeviceUtils.getResolution(context));
			try {
				String networkInfo[] = DeviceUtils.getNetworkInfo(context);
				parameters.put("access", networkInfo[0]);
				// The subtype is only sent for the "2G/3G" access type.
				if ("2G/3G".equals(networkInfo[0])) {
					parameters.put("access_subtype", networkInfo[1]);
				}
			} catch (Exception e) {
				parameters.put("access", "Unknown");
			}
			parameters.put("carrier", DeviceUtils.getCarrier(context));
			double[] location = DeviceUtils.getLocation(context);
			parameters.put("lat", String.valueOf(location[0]));
			parameters.put("lng", String.valueOf(location[1]));
			parameters.put("cpu", DeviceUtils.getCpuInfo());
			String curTime = FormatUtils.getCurrentTime();
			// Splits the "yyyy-MM-dd HH:mm:ss" text from getCurrentTime at its one space.
			String date = curTime.split(" ")[0];
			String time = curTime.split(" ")[1];
			parameters.put("date", date);
			parameters.put("time", time);
			parameters.put("timezone", FormatUtils.getTimezoneOffset(context));
			if (keywords != null && !"".equals(keywords)) {
				parameters.put("keywords", keywords);
			}
			if (autofill != 1) {
				parameters.put("autofill", autofill);
			}
			if (requireDesc != 1) {
				parameters.put("require_desc", requireDesc);//不是默认值则上传给服务器端
			}
//			sid不为空，并且处于加载两页以上时，传sid
			if (!FormatUtils.isEmpty(sid) && pageIndex > 1) {
				parameters.put("sid", sid);
				Logger.d(AppConstants.LOG_TAG, "sid = " + sid + "\tpage_index = " + pageIndex);
			}
			if (more) {
				parameters.put("more", 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(AppConstants.LOG_TAG, "ERROR GET INPUT.");
		}
		return parameters;
	}

	/**
	 * Removes already-installed apps from lst in place and reports the removed ones on a
	 * ReportThread with the current sid and slotId.
	 */
	void filterInstalled(List lst) {
		if (lst == null) {
			return;
		}
		List<AppInfo> filterList = new ArrayList<AppInfo>();
		// Walks backwards so that remove(i) does not shift any index still to be visited.
		for (int i=lst.size()-1;i>=0;i--) {
			if (DeviceUtils.isInstalled(((AppInfo)lst.get(i)).packageName, context)) {
				Logger.i(AppConstants.LOG_TAG, "Installed: " + ((AppInfo) lst.get(i)).title + ". Remove from the list.");
				filterList.add((AppInfo) lst.remove(i));
			}
		}
		if (filterList.size() > 0) {
			ReportThread rt = new ReportThread.ReportBuilder(context)
					.setAutofill(-1).setPageSize(-1).setRequireDesc(-1)
					.setLayoutType(-1).setItems(filterList).setSid(sid)
					.setSlotId(slotId).build();
			if (rt != null) {
				rt.start();
			}
		}
	}

	/**
	 * If the English-OS filter is on and the device is not an English OS, both callback and
	 * listener get resCode 0 with a null list right away, and no thread is started.
	 */
	public void load(Context context, LoadCallback callback) {
		prefsName = "EXCHANGE_PRELOAD_ADS_" + keywords + "_" + autofill;
		this.context = context;
		if (AppConstants.englishOsFilter && !DeviceUtils.isEnglishOs(this.context)) {
			Logger.w(AppConstants.LOG_TAG, "English os can not show ads");
			callback.onLoaded(0, null);
			if (listener != null) {
				listener.onLoaded(0, null);
			}
		} else {
			SharedPreferences sp = this.context.getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			int preload = sp.getInt("PRELOAD", 0);
			// With preload 1 the cached first page is read, and the caller's callback is wrapped
			// in a DataCallback.
			if (preload == 1) {
				DataCallback preloadCallback = new DataCallback(this, callback);
				new LoaderThread(this, preloadCallback, 1).start();
			} else {
				new LoaderThread(this, callback, 0).start();
			}
		}
	}
}
