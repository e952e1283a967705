/*
 * Stand-in for the union login server, which can't be had here: it verifies a channel's uid and
 * session for the bridge's tokenVerify, on 127.0.0.1 at a free port. A driver starts it inside its
 * own JVM and points the USDK_VERIFY_URL meta-data at getUrl().
 */
package com.zenteno.sdk.union.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UnionLoginServer {
    private final HttpServer server;

    public UnionLoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] answer = verify(form.get("uid"), form.get("session")).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** A non-empty uid and session get code 0, a union userId and a token computed from both. */
    private static JSONObject verify(String uid, String session) {
        if (uid == null || uid.isEmpty() || session == null || session.isEmpty()) {
            return new JSONObject(Map.of("code", 1, "msg", "uid or session is empty"));
        }
        String token = UUID.nameUUIDFromBytes((uid + ":" + session).getBytes(StandardCharsets.UTF_8)).toString();
        return new JSONObject(Map.of("code", 0, "msg", "ok", "userId", "mi_" + uid, "token", token));
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
    }

    public void stop() {
        server.stop(0);
    }
}
