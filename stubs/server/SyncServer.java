package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's sync server and its update check, on this machine (loopback only).
 * The app's URLs name placeholder hosts (*.example); HttpClient sends them here when the
 * preference "server_url" is set to "http://127.0.0.1:&lt;port&gt;".
 * <ul>
 * <li>POST .../data_report with a CloudBean JSON ({"CloudName":..,"recordBeanList":[..]}): stores
 * it as the record list of that CloudName (the last one posted wins).</li>
 * <li>GET .../data_get?CloudName=&lt;name&gt;: the CloudBean stored for the name, or one with an
 * empty list.</li>
 * <li>GET .../version (AppConstants.updateUrl): {"ret":200,"msg":&lt;newest versionCode&gt;}.</li>
 * </ul>
 * The lists are kept in memory while the server runs. Start it with
 * {@code java -cp <classes>:<gson.jar> server.SyncServer [port] [newestVersionCode]}.
 */
public class SyncServer {
    private final Map<String, String> clouds = new ConcurrentHashMap<>();
    private final int newestVersionCode;
    private HttpServer server;

    public SyncServer(int newestVersionCode) {
        this.newestVersionCode = newestVersionCode;
    }

    /** Starts on the loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int code = 200;
        String body;
        try {
            if (path.endsWith("/data_report") && method.equals("POST")) {
                String json = read(exchange.getRequestBody());
                String name = JsonParser.parseString(json).getAsJsonObject().get("CloudName").getAsString();
                clouds.put(name, json);
                body = "{\"ret\":200}";
            } else if (path.endsWith("/data_get") && method.equals("GET")) {
                String name = param(exchange.getRequestURI().getRawQuery(), "CloudName");
                body = clouds.get(name);
                if (body == null) {
                    JsonObject empty = new JsonObject();
                    empty.addProperty("CloudName", name);
                    empty.add("recordBeanList", new JsonArray());
                    body = empty.toString();
                }
            } else if (path.endsWith("/version") && method.equals("GET")) {
                body = "{\"ret\":200,\"msg\":" + newestVersionCode + "}";
            } else {
                code = 404;
                body = "{\"ret\":404}";
            }
        } catch (RuntimeException e) {
            code = 400;
            body = "{\"ret\":400}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String param(String query, String key) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        port = new SyncServer(version).start(port);
        System.out.println("Sync server on http://127.0.0.1:" + port + " (set the preference server_url to it)");
    }
}
