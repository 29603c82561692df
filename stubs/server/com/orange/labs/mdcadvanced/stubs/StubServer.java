/*
 * Stand-in for the two servers the app talks to, for tests and manual runs; bound to 127.0.0.1 only.
 * - Apps Plus service: GET /api.php/get?apikey=..&lang=.. serves stubs/server/appsplus.json (read
 *   from the current folder, the project root) for the known key, else the service's error reply
 *   {"code":403,"message":...}.
 * - Bug-report server: POST /report.php keeps each posted form in memory (getReports), appends it
 *   to the file stubserver.reports (default: stub-bug-reports.txt in the temp folder) and answers "ok".
 * Run: java stubs/server/com/orange/labs/mdcadvanced/stubs/StubServer.java [port [apikey]]
 * (port 8089 and key "stub-key", or the system property stubserver.apikey, by default).
 * Tests: StubServer.start(0, StubServer.DEFAULT_API_KEY), then getPort() and stop().
 */
package com.orange.labs.mdcadvanced.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starting binds an HttpServer to the loopback address and registers two handlers, each answering
 * 405 to any other method. The applications handler needs the apikey query field to equal the key
 * exactly. The report handler reads the whole body, decodes it with decodeForm (a repeated field
 * keeps its last value, a field without '=' gets an empty value), records it, then appends it to
 * the file while holding this server's lock, so one post's lines are not mixed with another's.
 */
public class StubServer {

    public static final String DEFAULT_API_KEY = "stub-key";
    static final String APPS_FILE = "stubs/server/appsplus.json";

    final HttpServer mServer;
    final String mApiKey;
    final File mReportFile = new File(System.getProperty("stubserver.reports",
            new File(System.getProperty("java.io.tmpdir"), "stub-bug-reports.txt").getPath()));
    final List<Map<String, String>> mReports = new CopyOnWriteArrayList<Map<String, String>>();

    /**
     * Port 0 picks a free port.
     */
    public static StubServer start(int port, String apiKey) throws IOException {
        return new StubServer(port, apiKey);
    }

    StubServer(int port, String apiKey) throws IOException {
        mApiKey = apiKey;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/api.php/get", this::serveApplications);
        mServer.createContext("/report.php", this::keepReport);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * Each posted form, its fields decoded, in arrival order.
     */
    public List<Map<String, String>> getReports() {
        return mReports;
    }

    public void stop() {
        mServer.stop(0);
    }

    void serveApplications(HttpExchange exchange) throws IOException {
        Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "text/plain", "GET only".getBytes("UTF-8"));
        } else if (mApiKey.equals(query.get("apikey"))) {
            reply(exchange, 200, "application/json", Files.readAllBytes(Paths.get(APPS_FILE)));
        } else {
            reply(exchange, 403, "application/json",
                    "{\"code\":403,\"message\":\"Invalid api key\"}".getBytes("UTF-8"));
        }
    }

    void keepReport(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "text/plain", "POST only".getBytes("UTF-8"));
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> report = decodeForm(body.toString("UTF-8"));
        mReports.add(report);
        synchronized (this) {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(mReportFile, true), "UTF-8")) {
                for (Map.Entry<String, String> field : report.entrySet()) {
                    out.write(field.getKey() + ": " + field.getValue() + "\n");
                }
                out.write("----\n");
            }
        }
        reply(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
    }

    static Map<String, String> decodeForm(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String apiKey = args.length > 1 ? args[1] : System.getProperty("stubserver.apikey", DEFAULT_API_KEY);
        StubServer server = start(port, apiKey);
        System.out.println("Stub server on http://127.0.0.1:" + server.getPort() + "/ (api key \"" + apiKey
                + "\", bug reports appended to " + server.mReportFile + ")");
    }
}
