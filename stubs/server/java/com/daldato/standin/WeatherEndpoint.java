/*
 * Stand-in for the weather server (weather-api.example): GET /weather/<city keys joined by ",">?...
 * answers each city it knows from data/weather.json, by plain name (杭州, or 杭州市 as a geocoder names it)
 * or by the city database's key (杭州-浙江), under the key as requested; unknown cities are left out; forecast dates follow today.
 */
package com.daldato.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class WeatherEndpoint implements StandInServer.Endpoint {

    @Override
    public void handle(StandInServer.Request request, StandInServer server) throws IOException {
        String prefix = "/weather/";
        if (!request.path.startsWith(prefix)) {
            request.respond(404, "text/plain", new byte[0]);
            return;
        }
        server.keep("weather", request.exchange.getRequestURI().toString());
        String keys = URLDecoder.decode(request.path.substring(prefix.length()), StandardCharsets.UTF_8);
        try {
            JSONObject data = new JSONObject(server.readData("weather.json"));
            JSONObject response = new JSONObject();
            for (String key : keys.split(",")) {
                String name = key.indexOf('-') > 0 ? key.substring(0, key.indexOf('-')) : key;
                if (!data.has(name) && name.endsWith("市")) {
                    name = name.substring(0, name.length() - 1);
                }
                JSONObject city = data.optJSONObject(name);
                if (city != null) {
                    response.put(key, cityWeather(name, city));
                }
            }
            request.respondJson(new JSONObject().put("response", response).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject cityWeather(String name, JSONObject city) throws JSONException {
        JSONObject weather = new JSONObject();
        weather.put("city", new JSONObject().put("id", city.getString("id")).put("name", name));
        weather.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        weather.put("current", city.getJSONObject("current"));
        weather.put("index", city.getJSONObject("index"));
        JSONObject forecast = new JSONObject();
        JSONArray days = city.getJSONArray("forecast");
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < days.length(); i++) {
            forecast.put(format.format(day.getTime()), days.getJSONObject(i));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        weather.put("forecast", forecast);
        return weather;
    }
}
