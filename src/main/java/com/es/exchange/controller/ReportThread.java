/*
 * ReportBuilder collects report fields, treating -1 or an empty string as unset. build combines
 * them with device and app details into a JSONObject wrapped in a new ReportThread. Running the
 * thread copies every JSON key into a parameter map and sends it as a GET to REPORT_URL through
 * the library's HttpClient. It then calls its ReportDispatcher: onFailure(-1) when the request
 * returned null, otherwise onSuccess with the action type and promoter ids. Callers start the
 * returned thread themselves and must check it for null first.
 */
package com.es.exchange.controller;

import android.content.Context;
import android.os.Build;

import com.es.common.AppConstants;
import com.es.common.DeviceUtils;
import com.es.common.FormatUtils;
import com.es.common.HttpClient;
import com.es.common.Logger;
import com.es.model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends one report (click, impression, download) to the exchange server. */
public class ReportThread extends Thread {

	/** ReportListeners told about every report sent. */
	public static List listeners = new ArrayList();

	private final JSONObject report;
	private final ReportListener listener;

	public ReportThread(JSONObject report) {
		this.report = report;
		// Each thread gets its own dispatcher, built with a reference to this thread.
		this.listener = new ReportDispatcher(this);
	}

	public JSONObject getReport() {
		return report;
	}

	@Override
	public void run() {
		Map params = new HashMap();
		Iterator keys = report.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// Values stay JSON values here; HttpClient turns each into text with String.valueOf.
			params.put(key, report.opt(key));
		}
		String result = HttpClient.request(params, AppConstants.REPORT_URL);
		if (result == null) {
			Logger.w(AppConstants.LOG_TAG, "report failed: " + report);
			// -1 marks a failed request, since HttpClient returns only null and no status code.
			listener.onFailure(-1);
			return;
		}
		Logger.d(AppConstants.LOG_TAG, "report sent: " + report);
		Map results = new HashMap();
		// Echoes fields of the sent report, with the action type defaulting to -1 when it was
		// never set.
		results.put("action_type", Integer.valueOf(report.optInt("action_type", -1)));
		results.put("promoter", report.optString("promoters"));
		listener.onSuccess(results);
	}

	public static class ReportBuilder {

		private final Context context;
		/**
		 * For every int field, -1 means not set, and putIfSet leaves such fields out of the
		 * report.
		 */
		private int actionType = -1;
		private int category = -1;
		private int mode = -1;
		private int actionSource = -1;
		private int columnCount = -1;
		private int autofill = -1;
		private int pageSize = -1;
		private int requireDesc = -1;
		private int layoutType = -1;
		private String slotId;
		private String sid;
		private List items;

		public ReportBuilder(Context context) {
			this.context = context;
		}

		public ReportBuilder setActionType(int actionType) {
			this.actionType = actionType;
			return this;
		}

		public ReportBuilder setCategory(int category) {
			this.category = category;
			return this;
		}

		public ReportBuilder setMode(int mode) {
			this.mode = mode;
			return this;
		}

		public ReportBuilder setActionSource(int actionSource) {
			this.actionSource = actionSource;
			return this;
		}

		public ReportBuilder setColumnCount(int columnCount) {
			this.columnCount = columnCount;
			return this;
		}

		public ReportBuilder setAutofill(int autofill) {
			this.autofill = autofill;
			return this;
		}

		public ReportBuilder setPageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}

		public ReportBuilder setRequireDesc(int requireDesc) {
			this.requireDesc = requireDesc;
			return this;
		}

		public ReportBuilder setLayoutType(int layoutType) {
			this.layoutType = layoutType;
			return this;
		}

		public ReportBuilder setSlotId(String slotId) {
			this.slotId = slotId;
			return this;
		}

		public ReportBuilder setSid(String sid) {
			this.sid = sid;
			return this;
		}

		public ReportBuilder setItems(List items) {
			this.items = items;
			return this;
		}

		public ReportBuilder setItems(AppInfo[] items) {
			// Arrays.asList gives a fixed-size list backed by the array, so later changes to the
			// array appear in the report that is built.
			this.items = Arrays.asList(items);
			return this;
		}

		private void putIfSet(JSONObject json, String key, int value) throws JSONException {
			// A caller cannot send -1 as a real value, because it cannot be told apart from unset.
			if (value != -1) {
				json.put(key, value);
			}
		}

		/** The report thread, or null when there is nothing to report. */
		public ReportThread build() {
			if (items == null || items.size() < 1) {
				Logger.w(AppConstants.LOG_TAG, "nothing to report");
				return null;
			}
			try {
				JSONObject json = new JSONObject();
				putIfSet(json, "action_type", actionType);
				putIfSet(json, "category", category);
				putIfSet(json, "mode", mode);
				putIfSet(json, "action_source", actionSource);
				putIfSet(json, "column_count", columnCount);
				putIfSet(json, "autofill", autofill);
				putIfSet(json, "page_size", pageSize);
				putIfSet(json, "require_desc", requireDesc);
				putIfSet(json, "layout_type", layoutType);
				if (!FormatUtils.isEmpty(slotId)) {
					json.put("slot_id", slotId);
				}
				if (!FormatUtils.isEmpty(sid)) {
					json.put("sid", sid);
				}
				StringBuilder promoters = new StringBuilder();
				for (int i = 0; i < items.size(); i++) {
					if (i > 0) {
						promoters.append(',');
					}
					// Every item must be an AppInfo. The ids are joined with commas; for example,
					// ids 3 and 7 give 3,7.
					promoters.append(((AppInfo) items.get(i)).getId());
				}
				json.put("promoters", promoters.toString());
				json.put("sdk_version", AppConstants.SDK_VERSION);
				json.put("protocol_version", AppConstants.PROTOCOL_VERSION);
				json.put("device_id", DeviceUtils.getDeviceId(context));
				json.put("device_model", Build.MODEL);
				json.put("app_version", DeviceUtils.getAppVersion(context));
				json.put("os", "android");
				String curTime = FormatUtils.getCurrentTime();
				// Splits the current time text at spaces: the first part becomes date and the
				// second becomes time, so the text must contain a space.
				json.put("date", curTime.split(" ")[0]);
				json.put("time", curTime.split(" ")[1]);
				return new ReportThread(json);
			} catch (JSONException e) {
				Logger.e(AppConstants.LOG_TAG, "could not build report: " + e);
				return null;
			}
		}
	}
}
