/*
 * Stand-in for the app-exchange server of the com.es library (host exchange.example):
 *  - GET /api/v3/promoters (and the backup /api/v2/promoters) with the query ExchangeRequest.buildParams
 *    builds: answers the promoted apps of data/exchange.json for "slot_id", "page_size" of them a page:
 *    {"status":"1","sid":"..","show_size":..,"filter":..,"promoters":[..]}. A request without "sid"
 *    starts a new session (page 1); one with "sid" and "more=1" gets that session's next page;
 *    {"status":"0"} when there are no more (or the slot or session is unknown). Keeps each query under
 *    "exchange.list" (as a JSON object).
 *  - GET /api/v3/report?..: keeps the query (as a JSON object) under "exchange.report", answers {"status":"1"}.
 *  - GET /icons/<name>: the file data/icons/<name> (a 48x48 PNG of one colour for each promoted app), 404
 *    when there is none; GET /apk/<name>: 16 KB of APK bytes (a zip header and filler).
 */
package com.daldato.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExchangeEndpoint implements StandInServer.Endpoint {

    /** Session id -> [slot, last page served]. */
    private final Map<String, Object[]> sessions = new HashMap<String, Object[]>();
    private int sessionCount = 0;

    @Override
    public void handle(StandInServer.Request request, StandInServer server) throws IOException {
        try {
            if (request.path.endsWith("/promoters")) {
                server.keep("exchange.list", new JSONObject(request.query).toString());
                request.respondJson(list(request.query, server));
            } else if (request.path.equals("/api/v3/report")) {
                server.keep("exchange.report", new JSONObject(request.query).toString());
                request.respondJson("{\"status\":\"1\"}");
            } else if (request.path.startsWith("/icons/")) {
                File icon = server.dataFile(request.path.substring(1));
                if (icon.isFile()) {
                    request.respond(200, "image/png", Files.readAllBytes(icon.toPath()));
                } else {
                    request.respond(404, "text/plain", new byte[0]);
                }
            } else if (request.path.startsWith("/apk/")) {
                byte[] apk = new byte[16 * 1024];
                apk[0] = 'P';
                apk[1] = 'K';
                apk[2] = 3;
                apk[3] = 4;
                for (int i = 4; i < apk.length; i++) {
                    apk[i] = (byte) (i * 31);
                }
                request.respond(200, "application/vnd.android.package-archive", apk);
            } else {
                request.respond(404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized String list(Map<String, String> query, StandInServer server)
            throws IOException, JSONException {
        JSONObject data = new JSONObject(server.readData("exchange.json"));
        String sid = query.get("sid");
        String slotId;
        int page;
        if (sid == null || !"1".equals(query.get("more"))) {
            slotId = query.get("slot_id");
            sid = "sid" + (++sessionCount) + "-" + slotId;
            page = 1;
        } else if (sessions.containsKey(sid)) {
            slotId = (String) sessions.get(sid)[0];
            page = (Integer) sessions.get(sid)[1] + 1;
        } else {
            return "{\"status\":\"0\"}";
        }
        JSONObject slot = data.getJSONObject("slots").optJSONObject(slotId);
        if (slot == null) {
            return "{\"status\":\"0\"}";
        }
        JSONArray all = slot.getJSONArray("promoters");
        int size = data.getInt("page_size");
        JSONArray promoters = new JSONArray();
        for (int i = (page - 1) * size; i < all.length() && i < page * size; i++) {
            promoters.put(all.get(i));
        }
        if (promoters.length() == 0) {
            return "{\"status\":\"0\"}";
        }
        sessions.put(sid, new Object[] { slotId, page });
        JSONObject answer = new JSONObject();
        answer.put("status", "1");
        answer.put("sid", sid);
        answer.put("show_size", slot.optString("show_size", "0"));
        answer.put("filter", slot.optString("filter", "0"));
        answer.put("promoters", promoters);
        return answer.toString();
    }
}
