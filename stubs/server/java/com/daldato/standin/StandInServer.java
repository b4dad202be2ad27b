/*
 * Stand-in for the app's servers (weather, update, config, events, statistics, app exchange):
 * one small HTTP server on 127.0.0.1 that the app reaches through the standard proxy setting
 * (http.proxyHost / http.proxyPort), without any change to the app's URLs. Each server host is
 * answered by its own endpoint class beside this one, computing its answers from the request and
 * from the data files in stubs/server/data.
 */
package com.daldato.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class StandInServer {

    /** One server host of the app. */
    public interface Endpoint {
        void handle(Request request, StandInServer server) throws IOException;
    }

    /** One request as the endpoints see it. */
    public static class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            URI uri = exchange.getRequestURI();
            String h = uri.getHost();
            if (h == null) {
                h = exchange.getRequestHeaders().getFirst("Host");
            }
            if (h != null && h.indexOf(':') > 0) {
                h = h.substring(0, h.indexOf(':'));
            }
            this.method = exchange.getRequestMethod();
            this.host = h == null ? "" : h;
            this.path = uri.getRawPath();
            this.query = parseQuery(uri.getRawQuery());
            byte[] raw = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    || (raw.length > 2 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b)) {
                raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
            }
            this.body = raw;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void respond(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
            exchange.close();
        }

        public void respondJson(String json) throws IOException {
            respond(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, List<String>> received = new LinkedHashMap<String, List<String>>();
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    private final File dataDir;

    public StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        route("weather-api.example", new WeatherEndpoint());
        route("update.example", new UpdateEndpoint());
        route("config-server.example", new UpdateEndpoint());
        route("events.example", new UpdateEndpoint());
        route("stat.example", new StatEndpoint());
        route("exchange.example", new ExchangeEndpoint());
    }

    /** Starts the server on a free port of 127.0.0.1 and points the JVM's proxy setting at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(new File(System.getProperty("standin.data", "stubs/server/data")));
        server.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void route(String host, Endpoint endpoint) {
        endpoints.put(host, endpoint);
    }

    /** While a host is failing, its requests are answered with status 500. */
    public void setFailing(String host, boolean fail) {
        if (fail) {
            failing.add(host);
        } else {
            failing.remove(host);
        }
    }

    /** Keeps what an endpoint received, under a name that runs and tests read back. */
    public synchronized void keep(String name, String what) {
        List<String> list = received.get(name);
        if (list == null) {
            list = new ArrayList<String>();
            received.put(name, list);
        }
        list.add(what);
    }

    public synchronized List<String> received(String name) {
        List<String> list = received.get(name);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    public String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = endpoints.get(request.host);
            if (endpoint == null || failing.contains(request.host)) {
                request.respond(endpoint == null ? 404 : 500, "text/plain", new byte[0]);
                return;
            }
            endpoint.handle(request, this);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.length() == 0) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
