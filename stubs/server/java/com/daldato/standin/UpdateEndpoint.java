/*
 * Stand-in for the self-update servers of com.daldato.appupdate / com.daldato.dxlauncher.update:
 *  - update server (host update.example):
 *      GET http://update.example/check?pkg=<package>&vc=<installed version code>
 *      answers from data/update.json (the latest version): when it names the package asked about and
 *      its "vc" is newer than the one asked about, {"update":1,"url":"http://update.example/apk/<apk>","size":<APK bytes>, ...update.json},
 *      else {"update":0}; keeps each query under "update.check".
 *      GET http://update.example/apk/<name> serves data/<name> with its Content-Length.
 *      data/update.apk is a 556-byte APK holding only a manifest (package com.daldato.weather,
 *      versionCode 41, versionName 4.1), made with:
 *      aapt package -M AndroidManifest.xml -I framework-res.apk -F update.apk
 *  - config server (host config-server.example): GET /get?child=91smartupdate&net=..
 *      answers {"response":{"datas":[{"updatemode":N}]}} with N from update.json; keeps the query
 *      under "config".
 *  - events server (host events.example): POST /rp?tk=..&pkg=..&mdu=appupdate&lc=..&v=..&rv=1.0 with a
 *      gzip JSON array of events; keeps the array under "events" and answers
 *      {"responseHeader":{"status":200}}.
 */
package com.daldato.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpdateEndpoint implements StandInServer.Endpoint {

    private static final Pattern VERSION = Pattern.compile("\"vc\"\\s*:\\s*(\\d+)");
    private static final Pattern APK = Pattern.compile("\"apk\"\\s*:\\s*\"([\\w.-]+)\"");
    private static final Pattern PACKAGE = Pattern.compile("\"package\"\\s*:\\s*\"([\\w.]+)\"");
    private static final Pattern MODE = Pattern.compile("\"updatemode\"\\s*:\\s*(\\d+)");

    @Override
    public void handle(StandInServer.Request request, StandInServer server) throws IOException {
        if ("update.example".equals(request.host) && "/check".equals(request.path)) {
            check(request, server);
        } else if ("update.example".equals(request.host) && request.path.startsWith("/apk/")) {
            String name = request.path.substring("/apk/".length());
            File apk = server.dataFile(name);
            if (!name.matches("[\\w-]+\\.apk") || !apk.isFile()) {
                request.respond(404, "text/plain", new byte[0]);
                return;
            }
            request.respond(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        } else if ("config-server.example".equals(request.host) && "/get".equals(request.path)) {
            server.keep("config", request.exchange.getRequestURI().getRawQuery());
            String mode = find(MODE, server.readData("update.json"), "0");
            request.respondJson("{\"response\":{\"datas\":[{\"updatemode\":" + mode + "}]}}");
        } else if ("events.example".equals(request.host) && "/rp".equals(request.path)
                && "POST".equals(request.method) && "appupdate".equals(request.query.get("mdu"))) {
            server.keep("events", request.exchange.getRequestURI().getRawQuery() + "\n" + request.bodyText());
            request.respondJson("{\"responseHeader\":{\"status\":200}}");
        } else {
            request.respond(404, "text/plain", new byte[0]);
        }
    }

    private void check(StandInServer.Request request, StandInServer server) throws IOException {
        server.keep("update.check", request.exchange.getRequestURI().getRawQuery());
        String latest = server.readData("update.json").trim();
        int asked;
        try {
            asked = Integer.parseInt(request.query.get("vc"));
        } catch (NumberFormatException e) {
            request.respond(400, "text/plain", new byte[0]);
            return;
        }
        if (!find(PACKAGE, latest, "").equals(request.query.get("pkg"))
                || Integer.parseInt(find(VERSION, latest, "0")) <= asked) {
            request.respondJson("{\"update\":0}");
            return;
        }
        String apk = find(APK, latest, "update.apk");
        long size = server.dataFile(apk).length();
        request.respondJson("{\"update\":1,\"url\":\"http://update.example/apk/" + apk + "\",\"size\":" + size + ","
                + latest.substring(1));
    }

    private static String find(Pattern pattern, String text, String otherwise) {
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : otherwise;
    }
}
