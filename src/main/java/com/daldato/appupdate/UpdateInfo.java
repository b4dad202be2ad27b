/*
 * Parsed form of the update server's answer, built by parse from a new response or from the copy
 * UpdateManager saved in preferences.
 */
package com.daldato.appupdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级服务器返回的新版本信息
 */
public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String description;
    public int priority;
    /**
     * Raw map handed to UpdateCheckListener; parse puts the package size here as a string.
     */
    public Map extras = new HashMap();
    // 升级包的下载地址和字节数
    public String apkUrl;
    public long apkSize;
    // 可以升级的应用商店的包名
    public List<String> markets = new ArrayList<String>();

    /**
     * 解析升级服务器的应答：{"update":1,"vc":..,"vn":..,"dspt":..,"pri":..,"url":..,"size":..,"markets":[..]}
     */
    static UpdateInfo parse(JSONObject json) throws JSONException {
        UpdateInfo info = new UpdateInfo();
        // vc, vn and url are required: getInt and getString throw JSONException when one is
        // missing, which makes the check fail.
        info.versionCode = json.getInt("vc");
        info.versionName = json.getString("vn");
        // Optional fields fall back to "" or 0.
        info.description = json.optString("dspt");
        info.priority = json.optInt("pri");
        info.apkUrl = json.getString("url");
        info.apkSize = json.optLong("size");
        // Stored as text under the same key the NEW_UPDATE broadcast uses.
        info.extras.put("update-file-size", String.valueOf(info.apkSize));
        JSONArray markets = json.optJSONArray("markets");
        // A missing markets array leaves the list empty.
        for (int i = 0; markets != null && i < markets.length(); i++) {
            info.markets.add(markets.getString(i));
        }
        return info;
    }
}
