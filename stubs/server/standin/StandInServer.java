/*
 * Stand-in for the two servers that Veldato Konak talks to and that no
 * registry serves: the game maker's score server
 * (http://wap.example/cep/servlet/ScoreMaster1) and the store's lock server
 * (www.ornekmagaza.example). The game reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so its own URLs stay as written.
 * The store here always answers "false" (unpaid); scores are kept in memory.
 *
 *   java stubs/server/standin/StandInServer.java PORT
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class StandInServer {

    // game -> nickname -> score
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        StandInServer stub = new StandInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.equals("/cep/servlet/ScoreMaster1")) {
            answer = score(parse(exchange.getRequestURI().getRawQuery()));
        } else if (path.equals("/kilit")) {
            answer = "false"; // the store: never paid
        } else {
            answer = "ERROR";
        }
        byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // the request line comes as ISO-8859-1: a name's raw UTF-8 bytes are read back as UTF-8
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                params.put(key, URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private synchronized String score(Map<String, String> p) {
        String command = p.getOrDefault("command", "");
        Map<String, Integer> game = scores.computeIfAbsent(p.getOrDefault("game", ""), g -> new LinkedHashMap<>());
        String nickname = p.get("nickname");
        try {
            if (command.equals("login") && nickname != null && !game.containsKey(nickname)) {
                game.put(nickname, Integer.parseInt(p.get("score")));
                return "OK:" + p.getOrDefault("gsm", "");
            } else if (command.equals("update") && nickname != null && game.containsKey(nickname)) {
                game.put(nickname, Integer.parseInt(p.get("score")));
                return "OK";
            } else if (command.equals("top10")) {
                return game.entrySet().stream()
                        .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                        .limit(10)
                        .map(e -> e.getKey() + ":" + e.getValue())
                        .collect(Collectors.joining(";"));
            }
        } catch (NumberFormatException e) {
            // a score that is not a number
        }
        return "ERROR";
    }
}
