// Stand-in for the Google Drive v3 REST service, used because Drive can't be reached here.
// Keeps files in memory and serves what the Drive v3 Java client sends for create (metadata
// alone, or resumable upload: POST ?uploadType=resumable, then PUT to the Location), list (q of
// mimeType='..' and '..' in parents), get alt=media, update of the name (PATCH, or POST with
// X-HTTP-Method-Override) and delete. JDK only: java -cp target/classes standin.DriveServer PORT
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String STR = "\"(?:[^\"\\\\]|\\\\.)*\"";
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(" + STR + "|\\[[^\\]]*])");
    private static final Pattern TERM = Pattern.compile("mimeType\\s*=\\s*'([^']*)'|'([^']*)'\\s+in\\s+parents");

    private static class Item {
        String id, name, mimeType;
        List<String> parents = new ArrayList<>();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
    }

    private final Map<String, Item> files = new LinkedHashMap<>();
    private final Map<String, Item> uploads = new HashMap<>();
    private int lastId;

    public static void main(String[] args) throws IOException {
        System.out.println("Drive stand-in on " + start(Integer.parseInt(args[0])).getAddress());
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one); stop(0) on the result ends it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        DriveServer drive = new DriveServer();
        server.createContext("/", ex -> {
            try {
                drive.handle(ex);
            } catch (IllegalArgumentException e) {
                send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"Invalid Value\"}}");
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * No Authorization header is checked, so requests without credentials succeed, unlike Drive,
     * which answers 401.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        var headers = ex.getRequestHeaders();
        String method = headers.getOrDefault("X-HTTP-Method-Override", List.of(ex.getRequestMethod())).get(0);
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        InputStream in = ex.getRequestBody();
        in = "gzip".equals(headers.getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in;
        byte[] body = in.readAllBytes();
        String id = path.startsWith(FILES + "/") ? path.substring(FILES.length() + 1) : null;
        Item item = files.get(id);
        Item upload = uploads.get(query.get("upload_id"));

        if (method.equals("POST") && path.equals(FILES)) {
            send(ex, 200, json(store(parse(body), "application/octet-stream")));
        } else if (method.equals("POST") && path.equals(UPLOAD) && "resumable".equals(query.get("uploadType"))) {
            uploads.put("u" + ++lastId, parse(body));
            ex.getResponseHeaders().add("Location",
                    "http://" + headers.getFirst("Host") + UPLOAD + "?uploadType=resumable&upload_id=u" + lastId);
            send(ex, 200, "");
        } else if (method.equals("PUT") && upload != null) {
            // Chunks add up until the total of Content-Range "bytes a-b/total" is reached
            upload.content.write(body);
            if (!String.valueOf(headers.getFirst("Content-Range")).endsWith("/" + upload.content.size())) {
                ex.getResponseHeaders().add("Range", "bytes=0-" + (upload.content.size() - 1));
                ex.sendResponseHeaders(308, -1);
            } else if (uploads.values().remove(upload)) {
                send(ex, 200, json(store(upload, headers.getFirst("Content-Type"))));
            }
        } else if (method.equals("GET") && path.equals(FILES)) {
            String q = query.getOrDefault("q", "");
            List<String> list = files.values().stream().filter(f -> matches(f, q)).map(DriveServer::json).toList();
            send(ex, 200, "{\"files\":[" + String.join(",", list) + "]}");
        } else if (item != null && method.equals("GET") && "media".equals(query.get("alt"))) {
            ex.getResponseHeaders().add("Content-Type", item.mimeType);
            ex.sendResponseHeaders(200, item.content.size() == 0 ? -1 : item.content.size());
            item.content.writeTo(ex.getResponseBody());
        } else if (item != null && method.equals("PATCH")) {
            // Only the name changes: the id, parents and type stay as they are
            String name = parse(body).name;
            // Query parameters such as addParents and removeParents are ignored here, unlike
            // Drive, which moves the file between folders with them.
            item.name = name != null ? name : item.name;
            send(ex, 200, json(item));
        } else if (item != null && method.equals("DELETE")) {
            // Deleting a folder removes only that item, and its files stay listed under its id,
            // unlike Drive, which also deletes a folder's descendants.
            files.remove(id);
            ex.sendResponseHeaders(204, -1);
        } else {
            send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
        }
    }

    private Item store(Item item, String defaultType) {
        // Ids come from a counter shared with upload sessions (id1, u2, id3, ...), unlike Drive's
        // opaque ids.
        item.id = "id" + ++lastId;
        item.name = item.name != null ? item.name : "Untitled";
        item.mimeType = item.mimeType != null ? item.mimeType : defaultType;
        if (item.parents.isEmpty()) {
            item.parents.add("root");
        }
        files.put(item.id, item);
        return item;
    }

    /** True when every term of q holds for the file. */
    private static boolean matches(Item f, String q) {
        for (String term : q.isBlank() ? new String[0] : q.trim().split("\\s+and\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) {
                // Only mimeType equality and "in parents" terms joined by "and" are understood,
                // and anything else, such as trashed or name contains, gives 400, while Drive
                // accepts them.
                throw new IllegalArgumentException(term);
            }
            if (m.group(1) != null ? !m.group(1).equals(f.mimeType) : !f.parents.contains(m.group(2))) {
                return false;
            }
        }
        return true;
    }

    /** Reads name, mimeType and parents from the flat metadata JSON the client sends. */
    private static Item parse(byte[] body) {
        Item item = new Item();
        Matcher m = FIELD.matcher(new String(body, StandardCharsets.UTF_8));
        while (m.find()) {
            Matcher s = Pattern.compile(STR).matcher(m.group(2));
            while (m.group(1).equals("parents") && s.find()) {
                item.parents.add(unquote(s.group()));
            }
            item.name = m.group(1).equals("name") ? unquote(m.group(2)) : item.name;
            item.mimeType = m.group(1).equals("mimeType") ? unquote(m.group(2)) : item.mimeType;
        }
        return item;
    }

    /** Undoes the JSON escapes of a quoted string. */
    private static String unquote(String s) {
        Matcher m = Pattern.compile("\\\\(u(....)|.)").matcher(s.substring(1, s.length() - 1));
        return m.replaceAll(e -> Matcher.quoteReplacement(e.group(2) != null
                ? "" + (char) Integer.parseInt(e.group(2), 16) : ("\\" + e.group(1)).translateEscapes()));
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * Every reply carries id, name, mimeType and parents whatever the fields parameter asks, while
     * Drive returns only the requested fields.
     */
    private static String json(Item f) {
        return "{\"id\":" + quote(f.id) + ",\"name\":" + quote(f.name) + ",\"mimeType\":" + quote(f.mimeType)
                + ",\"parents\":[" + String.join(",", f.parents.stream().map(DriveServer::quote).toList()) + "]}";
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
    }
}
