package com.es.model;

import org.json.JSONObject;

/** One promoted app as the exchange server describes it. */
public class AppInfo {

	public long id;
	/** The app's name, read under the names of the library's versions. */
	public String adName;
	public String name;
	public String title;
	/** Where a tap leads: the APK, a page, or an sdk:// / telephone:// url. */
	public String adUrl;
	public String url;
	public String packageName;
	public String launchUrl;
	/** 0 detail dialog, 1 direct download, 2 and 4 web dialog, 3 browser. */
	public int actionModel;
	public String iconUrl;
	public boolean installed;
	public String buttonText;
	public String subtitle;
	public String summary;
	public double price;
	/** 1 = hidden. */
	public int status;
	public String developer;
	public String description;
	public long size;

	/**
	 * Missing keys fall back to optX defaults: "" for strings and 0 for numbers. A missing status
	 * is 0, so the row is not hidden. installed is true only for exactly 1.
	 */
	public static AppInfo fromJson(JSONObject json) {
		AppInfo ai = new AppInfo();
		// The id is read from the "promoter" key.
		ai.id = json.optLong("promoter");
		ai.title = json.optString("title");
		// name, adName and subtitle all copy title; there are no separate keys for them.
		ai.name = ai.title;
		ai.adName = ai.title;
		ai.url = json.optString("url");
		// adUrl and url always hold the same value after parsing.
		ai.adUrl = ai.url;
		ai.packageName = json.optString("package_name");
		ai.launchUrl = json.optString("launch_url");
		ai.actionModel = json.optInt("action_model");
		ai.iconUrl = json.optString("icon");
		ai.installed = json.optInt("installed") == 1;
		ai.buttonText = json.optString("button_text");
		ai.subtitle = ai.title;
		ai.summary = json.optString("summary");
		ai.price = json.optDouble("price", 0);
		ai.status = json.optInt("status");
		ai.developer = json.optString("developer");
		ai.description = json.optString("description");
		ai.size = json.optLong("size");
		return ai;
	}

	public long getId() {
		return id;
	}
}
