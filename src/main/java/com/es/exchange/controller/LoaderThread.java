/*
 * Background thread that gets a promoter list either from the first page cached in
 * SharedPreferences or from the network. It then posts the list to its LoaderHandler as the
 * message object. fetchLive tries each URL in AppConstants.URLS in order, parses the reply through
 * the request, and caches the raw JSON as PAGE_1 along with the save time. readPreload parses that
 * cached JSON the same way. A null list is posted when nothing usable is found.
 */
package com.es.exchange.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.es.common.AppConstants;
import com.es.common.DeviceUtils;
import com.es.common.HttpClient;
import com.es.common.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

class LoaderThread extends Thread {

	/**
	 * Created when the thread object is constructed, before run() is called.
	 */
	private Handler handler = new LoaderHandler(this);
	private int fromPreload;
	LoadCallback callback;
	final ExchangeRequest request;

	public LoaderThread(ExchangeRequest request, LoadCallback callback, int fromPreload) {
		super();
		this.request = request;
		this.callback = callback;
		this.fromPreload = fromPreload;
	}

	private ArrayList fetchLive() {
		ArrayList appList = null;

		Map parameters = request.buildParams();
		if (parameters == null) {
			return null;
		}
		String result = null;

		// The first URL that returns a non-null reply is used. If every URL returns null, the
		// method returns null.
		for (int i = 0; i < AppConstants.URLS.length; i++) {
			result = HttpClient.request(parameters, AppConstants.URLS[i]);
			if (result != null) {
				break;
			}
		}

		if (result != null) {
			Logger.d(AppConstants.LOG_TAG, "\trequestLive get resStr:\t" + result);
		} else {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			ArrayList parsed = request.parseResponse(json);
			// A reply that parses to no items is neither cached nor returned.
			if (parsed != null && parsed.size() > 0) {
				// Only requests without "more" overwrite PAGE_1, so the cache always holds a
				// first-page reply.
				if (!request.more) {
					SharedPreferences sp = request.context.getSharedPreferences(request.prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("PAGE_1", result);
					editor.commit();

					Date now = new Date();
					DeviceUtils.saveRequestTime(request.context, now);
					Logger.d(AppConstants.LOG_TAG, "requestLive " + now.toString() + "\tWrite preload:\t" + result);
				}
				appList = parsed;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appList;
	}

	private ArrayList readPreload() {
		ArrayList appList = null;
		try {
			SharedPreferences sp = request.context.getSharedPreferences(request.prefsName, Context.MODE_PRIVATE);
			String preRes = sp.getString("PAGE_1", null);
			Logger.d(AppConstants.LOG_TAG, DeviceUtils.getSavedTime(request.context).toLocaleString() + "\tRead preload:\t" + preRes);
			if (preRes != null) {
				JSONObject json = new JSONObject(preRes);
				ArrayList parsed = request.parseResponse(json);
				if (parsed != null && parsed.size() > 0) {
					appList = parsed;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appList;
	}

	@Override
	public void run() {
		// Only 1 selects the cache; any other value fetches live.
		ArrayList appList = fromPreload == 1 ? readPreload() : fetchLive();
		Message msg = new Message();
		msg.obj = appList;
		handler.sendMessage(msg);
	}
}
