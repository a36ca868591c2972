// A stand-in for the SDK's collector server, which can't be had here. It is not the real server:
// it records what the SDK posts, tells the time and answers version checks from
// releases.properties beside it. Run alone: java stubs/collector/CollectorStub.java PORT
// (from the project folder); tests and the example start it in-process.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CollectorStub {

    public static final String RELEASES = "stubs/collector/releases.properties";

    public final HttpServer server;
    // "METHOD /path?query" of every request, in order of arrival.
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    // Bodies of the POSTs.
    public final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    // While true, every answer is a 500.
    public volatile boolean failing = false;
    // Added to this machine's clock in the time answer.
    public volatile long skewMillis = 0;

    public CollectorStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + exchange.getRequestURI());
        if (failing) {
            answer(exchange, 500, "collector failing");
        } else if ("POST".equals(method)) {
            bodies.add(body);
            System.out.println("collector received: " + body);
            answer(exchange, 200, "{\"code\":0}");
        } else if (exchange.getRequestURI().getPath().equals("/check")) {
            answer(exchange, 200, check(params(query)));
        } else {
            long now = System.currentTimeMillis() + skewMillis;
            answer(exchange, 200, (now % 1000) / 1000.0 + " " + now / 1000);
        }
    }

    // The latest build of the asked package, compared with the asker's version code.
    private static String check(Map<String, String> params) throws IOException {
        Properties releases = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(RELEASES))) {
            releases.load(in);
        }
        String p = params.get("package") + ".";
        if (releases.getProperty(p + "versionCode") == null) {
            return "{\"code\":1,\"message\":\"no release of " + params.get("package") + "\"}";
        }
        long asked = Long.parseLong(params.getOrDefault("buildBuildVersion", "0"));
        int code = Integer.parseInt(releases.getProperty(p + "versionCode"));
        int forceCode = Integer.parseInt(releases.getProperty(p + "forceUpdateCode"));
        return "{\"code\":0,\"data\":{"
                + "\"buildHaveNewVersion\":" + (code > asked)
                + ",\"needForceUpdate\":" + (asked < forceCode)
                + ",\"buildVersion\":" + quote(releases.getProperty(p + "version"))
                + ",\"buildVersionNo\":" + quote(String.valueOf(code))
                + ",\"buildBuildVersion\":" + code
                + ",\"forceUpdateVersion\":" + quote(releases.getProperty(p + "forceUpdateVersion"))
                + ",\"forceUpdateVersionNo\":" + quote(String.valueOf(forceCode))
                + ",\"buildUpdateDescription\":" + quote(releases.getProperty(p + "description"))
                + ",\"downloadURL\":" + quote(releases.getProperty(p + "downloadURL"))
                + ",\"buildShortcutUrl\":" + quote(releases.getProperty(p + "shortcutUrl"))
                + "}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        CollectorStub stub = new CollectorStub(Integer.parseInt(args[0]));
        System.out.println("collector stand-in on " + stub.url());
    }
}
