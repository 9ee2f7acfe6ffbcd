// Stand-in for the usage statistics server that the app posts its counter to
// (http://appstats.example/ by default), which can't be had here. Not the real server: a small
// working replacement, run with the JDK alone:  java stubs/AppStatsServer.java [port]
// It takes POST /apicounter/apicounterinsert with a JSON body {"appname": "..."}, counts one entry
// for that app name (kept while it runs), prints it with the running count and answers
// {"Message":"1"} once it is stored. A body without an appname stores nothing and is answered with
// another Message.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppStatsServer {
    static final Pattern APPNAME = Pattern.compile("\"appname\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    static final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apicounter/apicounterinsert", AppStatsServer::insert);
        server.start();
        System.out.println("app stats stand-in listening on http://127.0.0.1:" + port + "/");
    }

    static void insert(HttpExchange exchange) throws IOException {
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = "{\"Message\":\"POST only\"}";
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = APPNAME.matcher(body);
            if (m.find()) {
                int count = counts.merge(m.group(1), 1, Integer::sum);
                System.out.println("stored " + body + " -> " + m.group(1) + ": " + count);
                reply = "{\"Message\":\"1\"}";
            } else {
                System.out.println("no appname in " + body + ", nothing stored");
                reply = "{\"Message\":\"appname missing\"}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
