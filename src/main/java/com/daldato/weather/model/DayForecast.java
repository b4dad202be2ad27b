/*
 * Model for one day's forecast. parse fills it from a JSON object, and toJson writes it back as a
 * single JSON member keyed by its date.
 */
package com.daldato.weather.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DayForecast instance represents the weather forecast for one day.
 */
public class DayForecast {
    public String date;
    public String maxTemp;
    public String minTemp;
    public String weather;
    public int weatherId;

    public DayForecast() {
    }

    /**
     * Returns this, so the date can be set in a chain such as parse(obj).withDate(key).
     */
    public DayForecast withDate(String date) {
        this.date = date;

        return this;
    }

    public static DayForecast parse(JSONObject day) {
        DayForecast dayForecast = new DayForecast();
        // Fields are read in order, so a missing key stops parsing at that point. The exception is
        // printed, and the partly filled object is still returned.
        try {
            dayForecast.maxTemp = day.getString("tMax");
            dayForecast.minTemp = day.getString("tMin");
            dayForecast.weather = day.getString("weather");
            // wid is optional; without it, weatherId stays 0.
            if (day.has("wid")) {
                dayForecast.weatherId = day.getInt("wid");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return dayForecast;
    }

    /**
     * Produces a member such as "d":{"wid":"3","tMax":12,"weather":"x","tMin":5}, not a whole
     * object, so the caller supplies the outer braces. The weather id and weather are quoted,
     * while tMax and tMin are written unquoted.
     */
    public String toJson() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("\"").append(date).append("\"").append(":").append("{");
        buffer.append("\"wid\"").append(":").append("\"").append(weatherId).append("\"").append(",");
        buffer.append("\"tMax\"").append(":").append(maxTemp).append(",");
        buffer.append("\"weather\"").append(":").append("\"").append(weather).append("\"").append(",");
        buffer.append("\"tMin\"").append(":").append(minTemp).append("}");

        return buffer.toString();
    }
}
