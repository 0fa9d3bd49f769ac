// Stand-in for the Daily Expenses 4 backend (login and import) and for the stats server, which
// can't be reached here. Accounts file: one "email,password,pk_subscription" a line. Keeps tokens,
// imports and statistics in memory. JDK only:
// java -cp target/classes standin.StandInServer PORT ACCOUNTS_FILE
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    /** Last body imported by each e-mail, and each statistic by id_stat (its fields and counts) */
    public static final Map<String, String> imports = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, String>> stats = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in on " + start(Integer.parseInt(args[0]), Path.of(args[1])).getAddress());
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one); stop(0) on the result ends it. */
    public static HttpServer start(int port, Path accounts) throws IOException {
        Map<String, String[]> users = new HashMap<>();
        for (String line : Files.readAllLines(accounts)) {
            String[] user = line.trim().split(",", 3);
            if (user.length == 3) users.put(user[0], user);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                String answer = handle(ex, users);
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/json");
                ex.sendResponseHeaders(answer.isEmpty() ? 404 : 200, answer.isEmpty() ? -1 : bytes.length);
                ex.getResponseBody().write(bytes);
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static synchronized String handle(HttpExchange ex, Map<String, String[]> users) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = parse(body);
        if (path.equals("/json/json_login.php")) {
            String[] user = users.get(fields.get("email"));
            if (user == null) return "{\"status\":1,\"found\":0,\"message\":\"User not found\"}";
            if (!"1".equals(fields.get("service")) && !user[1].equals(fields.get("password"))) {
                return "{\"status\":0,\"message\":\"Wrong password\"}";
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user[0]);
            return "{\"status\":1,\"found\":1,\"token\":\"" + token
                    + "\",\"data\":{\"subscription\":[{\"pk_subscription\":\"" + user[2] + "\"}]}}";
        }
        if (path.equals("/json/json_import.php")) {
            String email = tokens.get(ex.getRequestHeaders().getFirst("x-token"));
            if (email == null) return "{\"status\":0,\"message\":\"Invalid token\"}";
            imports.put(email, body);
            System.out.println("Import from " + email + ": " + countMovements(body) + " movements");
            return "{\"status\":1}";
        }
        if (!path.equals("/api-stats/dbFunctions.php")) return "";
        String call = String.valueOf(ex.getRequestURI().getQuery()).replaceFirst("^call=", "");
        if (call.equals("add_stat") || call.equals("add_stat_and_cancel")) {
            String id = String.valueOf(stats.size() + 1);
            fields.put("clicks", "0");
            fields.put("cancels", "0");
            stats.put(id, Collections.synchronizedMap(fields));
            System.out.println("Statistic " + id + ": " + fields);
            return "{\"success\":true,\"id_stat\":\"" + id + "\"}";
        }
        Map<String, String> stat = stats.get(fields.get("id_stat"));
        String counter = call.equals("add_click") ? "clicks" : call.equals("add_cancel") ? "cancels" : null;
        if (counter == null) return "{\"success\":false,\"message\":\"Unknown call\"}";
        if (stat == null) return "{\"success\":false,\"message\":\"Unknown id_stat\"}";
        stat.merge(counter, "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        System.out.println("Statistic " + fields.get("id_stat") + ": " + stat);
        return "{\"success\":true}";
    }

    /** The top-level string and number fields of a flat JSON object */
    private static Map<String, String> parse(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            String value = m.group(2);
            if (value.startsWith("\"")) {
                value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
            }
            fields.putIfAbsent(m.group(1), value);
        }
        return fields;
    }

    /** The objects in the "movements" array */
    private static int countMovements(String json) {
        int count = 0, depth = 0, i = json.indexOf("\"movements\"");
        for (boolean text = false; i >= 0 && i < json.length(); i++) {
            char c = json.charAt(i);
            if (text) {
                if (c == '\\') i++;
                else text = c != '"';
            } else if (c == '"') {
                text = true;
            } else if (c == '[' || c == '{') {
                if (depth++ == 1 && c == '{') count++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                break;
            }
        }
        return count;
    }
}
