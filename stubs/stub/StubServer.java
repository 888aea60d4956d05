package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, on 127.0.0.1 only: the speed test's upload target,
 * the VPN backend (a sign-in and server-list service: login, countries, credentials) and the
 * analytics endpoint, which keeps what it receives. Countries come from countries.txt beside this
 * file. Run: java -cp target/classes stub.StubServer [port]
 */
public class StubServer {
    private final HttpServer server;
    private final List<String> countries;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The analytics bodies received, one JSON array of events each. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public StubServer(int port) throws IOException {
        countries = Files.readAllLines(Paths.get("stubs/stub/countries.txt"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/upload", exchange -> {
            body(exchange);
            answer(exchange, 200, "");
        });
        server.createContext("/login", exchange -> {
            if (query(exchange).getOrDefault("carrier_id", "").isEmpty()) {
                answer(exchange, 400, "{\"error\":\"carrier_id missing\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            answer(exchange, 200, "{\"access_token\":\"" + token + "\"}");
        });
        server.createContext("/countries", exchange -> {
            if (!tokens.contains(query(exchange).get("access_token"))) {
                answer(exchange, 401, "{\"error\":\"not logged in\"}");
                return;
            }
            StringBuilder list = new StringBuilder();
            for (String code : countries) {
                list.append(list.length() == 0 ? "" : ",").append("{\"country\":\"").append(code).append("\"}");
            }
            answer(exchange, 200, "{\"countries\":[" + list + "]}");
        });
        server.createContext("/credentials", exchange -> {
            Map<String, String> query = query(exchange);
            String country = query.getOrDefault("country", "");
            if (!tokens.contains(query.get("access_token")) || !(country.isEmpty() || countries.contains(country))) {
                answer(exchange, 403, "{\"error\":\"no access\"}");
                return;
            }
            answer(exchange, 200, "{\"username\":\"" + UUID.randomUUID() + "\",\"password\":\"" + UUID.randomUUID()
                    + "\",\"servers\":[\"127.0.0.1\"]}");
        });
        server.createContext("/events", exchange -> {
            events.add(body(exchange));
            answer(exchange, 200, "");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = body(exchange);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return Collections.unmodifiableMap(params);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + stub.getPort());
    }
}
