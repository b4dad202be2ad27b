/*
 * Stand-in for the statistics server (host stat.example) that com.daldato.dxservice.stat.EventUploader
 * uploads to: POST http://stat.example/rp?pk=<package>&v=<version code> with a gzip JSON array of events
 * (each event names its table, "tb":"r" real-time or "tb":"o" offline). It keeps each upload under
 * "stat.r" / "stat.o" and answers {"responseHeader":{"status":200}}.
 */
package com.daldato.standin;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StatEndpoint implements StandInServer.Endpoint {

    private static final Pattern TABLE = Pattern.compile("\"tb\":\"(\\w+)\"");

    @Override
    public void handle(StandInServer.Request request, StandInServer server) throws IOException {
        String body = request.bodyText().trim();
        if (!"POST".equals(request.method) || !"/rp".equals(request.path) || request.query.get("pk") == null
                || !body.startsWith("[") || !body.endsWith("]")) {
            request.respond(400, "text/plain", new byte[0]);
            return;
        }
        Matcher m = TABLE.matcher(body);
        server.keep("stat." + (m.find() ? m.group(1) : "unknown"), body);
        request.respondJson("{\"responseHeader\":{\"status\":200}}");
    }
}
