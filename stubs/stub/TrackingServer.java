// Stand-in for the tracking server and its time server (not to be had): a small HTTP server on this
// machine. /time answers {"serverUtc": <now in ms>} to the right password header, else 401;
// /tracking accepts a POST whose X-Signature is the Base64 HMAC-SHA256 of its body under the key,
// else 401, and keeps and prints each event it accepts.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TrackingServer {
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final HttpServer server;
    private final String password;
    private final SecretKeySpec key;

    /** Starts on a free port of the loopback address. */
    public TrackingServer(String password, String key) throws IOException {
        this.password = password;
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/time", this::time);
        server.createContext("/tracking", this::track);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void time(HttpExchange exchange) throws IOException {
        if (!password.equals(exchange.getRequestHeaders().getFirst("password"))) {
            answer(exchange, 401, "");
            return;
        }
        answer(exchange, 200, "{\"serverUtc\": " + System.currentTimeMillis() + "}");
    }

    private void track(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        if (!exchange.getRequestMethod().equals("POST") || !sign(body).equals(signature)) {
            answer(exchange, 401, "");
            return;
        }
        String event = new String(body, StandardCharsets.UTF_8);
        System.out.println("Tracking server <- " + event);
        events.add(event);
        answer(exchange, 200, "{}");
    }

    private String sign(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            return Base64.getEncoder().encodeToString(mac.doFinal(body));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
