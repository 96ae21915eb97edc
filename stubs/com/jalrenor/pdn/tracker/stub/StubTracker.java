/*
 * Stand-in for a PDN tracker server, not the real one: an HTTP server on 127.0.0.1 that answers
 * the paths of PDNTrackerClientImpl from a JSON state file, {"groups": [...], "file_stats": [...]},
 * which holds what peer nodes would have reported, and from what it is sent.
 * Run: StubTracker <port> <service token> <state file>
 */
package com.jalrenor.pdn.tracker.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashSet;
import java.util.Set;

public class StubTracker {

    private static final String BASE = "/api/v3/pdn/tracker";
    private static final String DISTRIBUTED = "DISTRIBUTED";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Set<String> bundles = new LinkedHashSet<>();
    private final String token;
    private final JsonNode state;
    private final HttpServer server;

    public StubTracker(int port, String token, JsonNode state) throws IOException {
        this.token = token;
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubTracker tracker = new StubTracker(Integer.parseInt(args[0]), args[1], new ObjectMapper().readTree(new File(args[2])));
        System.out.println("stand-in tracker listening on http://127.0.0.1:" + tracker.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        String[] parts = path.split("/");
        String call = exchange.getRequestMethod() + " " + path;
        if (path.equals("/ping")) {
            reply(exchange, 200, null);
        } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, null);
        } else if (call.equals("POST /bundle")) {
            bundles.add(bundleId(exchange));
            reply(exchange, 200, null);
        } else if (call.equals("POST /bundle/delete")) {
            reply(exchange, bundles.remove(bundleId(exchange)) ? 200 : 404, null);
        } else if (call.startsWith("GET /bundles/versions/") && parts.length == 5) {
            String id = parts[3] + ":" + parts[4];
            ObjectNode status = mapper.createObjectNode().put("release_bundle_id", id);
            ObjectNode groups = status.putObject("groups");
            state.get("groups").forEach(group -> groups.put(group.asText(), DISTRIBUTED));
            reply(exchange, bundles.contains(id) ? 200 : 404, status);
        } else if (call.startsWith("GET /bundles/groups/") && parts.length == 4) {
            ObjectNode status = mapper.createObjectNode().put("group_id", parts[3]);
            ObjectNode releaseBundles = status.putObject("release_bundles");
            bundles.forEach(id -> releaseBundles.put(id, DISTRIBUTED));
            boolean known = false;
            for (JsonNode group : state.get("groups")) {
                known |= group.asText().equals(parts[3]);
            }
            reply(exchange, known ? 200 : 404, status);
        } else if (call.equals("PUT /bundles/security/keys/trusted")) {
            JsonNode keys = mapper.readTree(exchange.getRequestBody()).get("keys");
            System.out.println("trusted keys: " + keys);
            reply(exchange, keys != null && keys.isArray() ? 200 : 400, null);
        } else if (call.equals("GET /usage")) {
            long traffic = 0;
            for (JsonNode stat : state.get("file_stats")) {
                traffic += stat.get("file_size_in_bytes").asLong();
            }
            reply(exchange, 200, mapper.createObjectNode().put("traffic_in_bytes", traffic));
        } else if (call.equals("GET /groups")) {
            reply(exchange, 200, mapper.createObjectNode().set("groups", state.get("groups")));
        } else if (call.equals("GET /statistics")) {
            String rows = exchange.getRequestURI().getQuery().substring("n=".length());
            int limit = rows.equals("all") ? Integer.MAX_VALUE : Integer.parseInt(rows);
            ArrayNode stats = mapper.createArrayNode();
            state.get("file_stats").forEach(stat -> {
                if (stats.size() < limit) {
                    stats.add(stat);
                }
            });
            reply(exchange, 200, mapper.createObjectNode().set("file_stats", stats));
        } else {
            reply(exchange, 404, null);
        }
    }

    private String bundleId(HttpExchange exchange) throws IOException {
        JsonNode request = mapper.readTree(exchange.getRequestBody());
        return request.get("release_bundle_name").asText() + ":" + request.get("release_bundle_version").asText();
    }

    private void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = body == null || status != 200 ? new byte[0] : mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
