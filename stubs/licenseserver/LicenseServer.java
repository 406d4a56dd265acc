// Stand-in for the licence server at the ApiConfig / ApiUrls addresses, which can't be had here:
// an HTTP server on 127.0.0.1. .../api/authorization always refuses, naming the device and the company;
// .../api/deviceUse answers success. Every request is recorded. Alone: java licenseserver.LicenseServer PORT
package licenseserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {
    /** The bodies received (version, signature, nonce, postData, companyId), each with its "path". */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new LicenseServer(Integer.parseInt(args[0]));
        System.out.println("licence server stand-in on 127.0.0.1:" + args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = JsonParser.parseString(text).getAsJsonObject();
        JsonObject postData = JsonParser.parseString(body.get("postData").getAsString()).getAsJsonObject();
        String path = exchange.getRequestURI().getPath();
        body.addProperty("path", path);
        received.add(body);
        JsonObject answer = new JsonObject();
        if (path.endsWith("/api/authorization")) {
            answer.addProperty("success", false);
            answer.addProperty("errorMessage", "device " + postData.get("imei")
                    + " is not licensed for company " + body.get("companyId"));
        } else if (path.endsWith("/api/deviceUse")) {
            answer.addProperty("success", true);
            answer.addProperty("message", "usage recorded, status " + postData.get("status"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
