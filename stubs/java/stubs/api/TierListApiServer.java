// Small working replacement for the LucTierList web API (see README), on 127.0.0.1 only. It serves
// from stubs/resources/tierlist-api-data.json the endpoints that PlayerInfo describes:
// /v1/modes, /v1/player/{name or uuid} and /v1/rankings/{uuid}, with 404 for an unknown player.
// Start: java -cp <class path> stubs.api.TierListApiServer <port>
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class TierListApiServer {
    private final JsonObject data;
    private final HttpServer server;

    public TierListApiServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(TierListApiServer.class.getResourceAsStream("/tierlist-api-data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        JsonElement answer = null;
        if (path.length == 3 && path[2].equals("modes")) {
            answer = data.get("modes");
        } else if (path.length == 4 && (path[2].equals("player") || path[2].equals("rankings"))) {
            JsonObject player = findPlayer(URLDecoder.decode(path[3], StandardCharsets.UTF_8));
            if (player != null)
                answer = path[2].equals("player") ? player : player.get("rankings");
        }
        byte[] body = (answer != null ? answer.toString() : "{\"error\":\"no such player\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** By name in any case, or by UUID with or without hyphens. */
    private JsonObject findPlayer(String query) {
        String uuid = query.replace("-", "").toLowerCase(Locale.ROOT);
        for (JsonElement element : data.getAsJsonArray("players")) {
            JsonObject player = element.getAsJsonObject();
            if (player.get("name").getAsString().equalsIgnoreCase(query)
                    || player.get("uuid").getAsString().replace("-", "").equals(uuid))
                return player;
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        TierListApiServer server = new TierListApiServer(Integer.parseInt(args[0]));
        System.out.println("LucTierList API replacement on http://127.0.0.1:" + server.port());
    }
}
