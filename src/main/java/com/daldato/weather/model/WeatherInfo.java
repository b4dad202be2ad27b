package com.daldato.weather.model;

import android.util.Log;

import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.config.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeatherInfo class represents the weather info for a city.
 */
public class WeatherInfo {
    public String cityId;
    public String cityName;
    public String updateTime;
    public int weatherId;
    public int temperature;
    public String windPower;
    public String humidity;
    public String windDir;
    public String pressure;
    public String weather;
    public String indexYh;
    public String indexKqwr;
    public String indexCl;
    public String indexXc;
    public String indexZwx;
    public String indexCy;
    public String indexYsh;
    public String indexLs;
    public String indexSsd;
    public String indexGm;
    public String indexLy;
    /**
     * Index of weather in WeatherContentManager.sWeatherConditions. It is -1 when that list is
     * empty or holds no match.
     */
    public int textId = -1;
    public String visibility = "";

    // read by the detail view; another version's data, this version's weather reply does not carry them
    public String lunarText;
    public String stemBranchText;
    public String fortuneIndex;
    public String zodiacText;

    /**
     * Filled by optString, so after a parse they are "" when missing and "null" for a JSON null.
     */
    public String tMin = null;
    public String tMax = null;

    public List<DayForecast> forecasts = new ArrayList<DayForecast>();

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("cityId = ").append(cityId).append(",");
        buffer.append("cityName").append(cityName).append(",");
        buffer.append("updateTime").append(updateTime).append(",");
        buffer.append("temperature").append(temperature).append(",");
        buffer.append("windPower").append(windPower).append(",");
        buffer.append("visibility").append(visibility).append(",");
        buffer.append("humidity").append(humidity).append(",");
        buffer.append("windDir").append(windDir).append(",");
        buffer.append("pressure").append(pressure).append(",");
        buffer.append("weather").append(weather).append(",");
        buffer.append("yh").append(indexYh).append(",");
        buffer.append("kqwr").append(indexKqwr).append(",");
        buffer.append("cl").append(indexCl).append(",");
        buffer.append("xc").append(indexXc).append(",");
        buffer.append("zwx").append(indexZwx).append(",");
        buffer.append("cy").append(indexCy).append(",");
        buffer.append("ysh").append(indexYsh).append(",");
        buffer.append("ls").append(indexLs).append(",");
        buffer.append("ssd").append(indexSsd).append(",");
        buffer.append("gm").append(indexGm).append(",");
        buffer.append("ly").append(indexLy);

        return buffer.toString();
    }

    public static WeatherInfo parse(JSONObject data) {
        return parseNested(data, null);
    }

    /**
     * Parses one weather reply. With a city name the data is nested under that key, and if the key
     * is missing the outer object is used. Returns null when current, index, city or forecast is
     * missing; other fields default to "" or 0.
     */
    public static WeatherInfo parseNested(JSONObject data, String cityName) {
        WeatherInfo weatherInfo = new WeatherInfo();

        JSONObject jsonResponse = data;
        JSONObject current;
        if (cityName != null)
            try {
                jsonResponse = data.getJSONObject(cityName);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

        try {
            current = jsonResponse.getJSONObject("current");
            // weatherId stays 0 when "wid" is absent.
            if (current.has("wid")) {
                weatherInfo.weatherId = current.optInt("wid");
            }
            weatherInfo.temperature = current.optInt("temperature");
            weatherInfo.windPower = current.optString("windPower");
            weatherInfo.visibility = current.optString("visibility");

            weatherInfo.humidity = current.optString("humidity");
            weatherInfo.windDir = current.optString("windDir");
            weatherInfo.pressure = current.optString("pressure");
            weatherInfo.weather = current.optString("weather");

            weatherInfo.tMin = current.optString("tMin");
            weatherInfo.tMax = current.optString("tMax");

            JSONObject index = jsonResponse.getJSONObject("index");
            weatherInfo.indexYh = index.optString("YH");
            weatherInfo.indexKqwr = index.optString("KQWR");
            weatherInfo.indexCl = index.optString("CL");
            weatherInfo.indexXc = index.optString("XC");
            weatherInfo.indexZwx = index.optString("ZWX");
            weatherInfo.indexCy = index.optString("CY");
            weatherInfo.indexYsh = index.optString("YSH");
            weatherInfo.indexLs = index.optString("LS");
            weatherInfo.indexSsd = index.optString("SSD");
            weatherInfo.indexGm = index.optString("GM");
            weatherInfo.indexLy = index.optString("LY");

            weatherInfo.updateTime = jsonResponse.optString("updateTime");

            JSONObject city = jsonResponse.getJSONObject("city");

            weatherInfo.cityId = city.optString("id");
            weatherInfo.cityName = city.optString("name");
            JSONObject forecast = jsonResponse.getJSONObject("forecast");
            // Each forecast key is a date attached to its DayForecast. Entries are added in the
            // key order the object returns.
            Iterator<String> iterator = forecast.keys();
            String date = null;
            JSONObject dailyForecast = null;
            while (iterator.hasNext()) {
                date = iterator.next();
                dailyForecast = forecast.getJSONObject(date);
                weatherInfo.forecasts.add(DayForecast.parse(dailyForecast).withDate(date));
            }


            // Must come after weather is parsed, since the lookup uses it.
            if(WeatherContentManager.sWeatherConditions != null && WeatherContentManager.sWeatherConditions.size()>0)
            {
                weatherInfo.textId = WeatherContentManager.sWeatherConditions.indexOf(weatherInfo.weather);
                if (AppConfig.testMode) {
                    Log.e("sss", " textid = " + weatherInfo.textId + ", info.weather=" + weatherInfo.weather);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // A partly filled object is dropped, so callers see either a complete parse or null.
            weatherInfo = null;
        }

        return weatherInfo;
    }
}
