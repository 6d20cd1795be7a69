// Small working replacement for Google Drive's REST server (v3), which can't be had here. It
// serves, on loopback, what the app's Drive client asks: files.list (spaces, q on name/mimeType/
// trashed, orderBy, fields), files.create and files.update with content (resumable or multipart
// upload), files.get (metadata or alt=media) and files.delete. Files live in memory. Runs and tests
// start it and point the app at it through the system property DriveServer.ROOT_URL_PROPERTY.
package driveserver;

import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    /** The app's Drive clients take their root URL from this property (Google's when unset). */
    public static final String ROOT_URL_PROPERTY = "quitzilla.drive.rootUrl";

    /**
     * Drive's q also has contains, in parents, or, not and more; this pattern takes one field
     * compared by = or != with a quoted string or true/false, and matches() joins clauses only by
     * and.
     */
    private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*(!=|=)\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(true|false))");

    private static class DriveFile {
        String id, name, mimeType;
        List<String> parents = new ArrayList<>();
        long createdTime, seq;
        byte[] content = new byte[0];
    }

    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, DriveFile> uploads = new HashMap<>();
    private final Gson gson = new Gson();
    private long nextSeq = 1;
    private HttpServer server;

    /** Starts on a free loopback port and returns the root URL to give the clients. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}");
            } finally {
                exchange.close();
            }
        });
        server.start();
        return rootUrl();
    }

    public synchronized String rootUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) method = override;
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());

        if (path.startsWith("/upload/drive/v3/files")) {
            String id = path.length() > "/upload/drive/v3/files/".length() ? path.substring("/upload/drive/v3/files/".length()) : null;
            String uploadId = query.get("upload_id");
            if (uploadId != null) {
                DriveFile pending = uploads.remove(uploadId);
                if (pending == null) { send(ex, 404, "{}"); return; }
                // The whole content must come in this one request: Content-Range is not read and
                // no 308 is sent for a partial chunk as in Drive's resumable protocol, so the file
                // is stored at once.
                pending.content = body;
                store(pending);
                send(ex, 200, describe(pending, query.get("fields")));
            } else if ("resumable".equals(query.get("uploadType"))) {
                DriveFile pending = target(id, body.length == 0 ? new JsonObject() : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
                if (pending == null) { send(ex, 404, "{}"); return; }
                String session = "u" + (nextSeq++);
                uploads.put(session, pending);
                String q = ex.getRequestURI().getRawQuery();
                ex.getResponseHeaders().add("Location", rootUrl() + path.substring(1) + "?" + q + "&upload_id=" + session);
                send(ex, 200, "");
            } else if ("multipart".equals(query.get("uploadType"))) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                List<byte[]> parts = splitParts(body, boundary);
                DriveFile file = target(id, gson.fromJson(new String(parts.get(0), StandardCharsets.UTF_8), JsonObject.class));
                if (file == null) { send(ex, 404, "{}"); return; }
                file.content = parts.get(1);
                store(file);
                send(ex, 200, describe(file, query.get("fields")));
            } else {
                send(ex, 400, "{}");
            }
            return;
        }
        if (!path.startsWith("/drive/v3/files")) { send(ex, 404, "{}"); return; }
        String id = path.length() > "/drive/v3/files/".length() ? path.substring("/drive/v3/files/".length()) : null;
        if (id == null && method.equals("GET")) {
            send(ex, 200, list(query));
        } else if (id == null && method.equals("POST")) {
            DriveFile file = target(null, gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
            store(file);
            send(ex, 200, describe(file, query.get("fields")));
        } else if (!files.containsKey(id)) {
            send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + "\"}}");
        } else if (method.equals("DELETE")) {
            files.remove(id);
            send(ex, 204, null);
        } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
            ex.getResponseHeaders().add("Content-Type", files.get(id).mimeType == null ? "application/octet-stream" : files.get(id).mimeType);
            ex.sendResponseHeaders(200, files.get(id).content.length == 0 ? -1 : files.get(id).content.length);
            ex.getResponseBody().write(files.get(id).content);
        } else if (method.equals("GET")) {
            send(ex, 200, describe(files.get(id), query.get("fields")));
        } else {
            send(ex, 405, "{}");
        }
    }

    /** A new file (id null) or the existing one, with the metadata's name, mimeType and parents. */
    private DriveFile target(String id, JsonObject meta) {
        DriveFile file;
        if (id == null) {
            file = new DriveFile();
            file.id = "f" + (nextSeq++);
            file.seq = nextSeq;
            file.createdTime = System.currentTimeMillis();
            file.name = "Untitled";
        } else {
            file = files.get(id);
            if (file == null) return null;
        }
        if (meta.has("name")) file.name = meta.get("name").getAsString();
        if (meta.has("mimeType")) file.mimeType = meta.get("mimeType").getAsString();
        if (meta.has("parents")) {
            file.parents.clear();
            meta.getAsJsonArray("parents").forEach(p -> file.parents.add(p.getAsString()));
        }
        return file;
    }

    private void store(DriveFile file) {
        files.put(file.id, file);
    }

    private String list(Map<String, String> query) {
        boolean appData = "appDataFolder".equals(query.get("spaces"));
        List<DriveFile> found = new ArrayList<>();
        for (DriveFile f : files.values()) {
            if (f.parents.contains("appDataFolder") == appData && matches(f, query.get("q"))) found.add(f);
        }
        String orderBy = query.get("orderBy");
        if (orderBy != null) {
            // Drive takes a comma-separated list of sort keys; here only the first
            // whitespace-separated word is a key, createdTime or name, and only a second word of
            // exactly desc reverses it; any other key ends in a 400 reply.
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DriveFile> cmp;
            if (order[0].equals("createdTime")) {
                cmp = Comparator.<DriveFile>comparingLong(f -> f.createdTime).thenComparingLong(f -> f.seq);
            } else if (order[0].equals("name")) {
                cmp = Comparator.comparing(f -> f.name);
            } else {
                throw new IllegalArgumentException("Unsupported orderBy: " + orderBy);
            }
            found.sort(order.length > 1 && order[1].equals("desc") ? cmp.reversed() : cmp);
        }
        String fields = query.get("fields");
        String fileFields = null;
        if (fields != null && fields.contains("files(")) {
            fileFields = fields.substring(fields.indexOf("files(") + 6, fields.indexOf(')', fields.indexOf("files(")));
        }
        // Every match is returned in one reply, with no pageSize limit and no nextPageToken as
        // Drive's paged lists have.
        StringBuilder out = new StringBuilder("{\"files\":[");
        for (int i = 0; i < found.size(); i++) {
            out.append(i == 0 ? "" : ",").append(describe(found.get(i), fileFields));
        }
        return out.append("]}").toString();
    }

    private boolean matches(DriveFile f, String q) {
        if (q == null || q.trim().isEmpty()) return true;
        for (String clause : q.split("(?i)\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) throw new IllegalArgumentException("Unsupported query: " + clause);
            String actual;
            String wanted = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(4);
            switch (m.group(1)) {
                case "name": actual = f.name; break;
                case "mimeType": actual = f.mimeType; break;
                // Drive keeps a trashed state; here no file is ever trashed, so trashed = false
                // matches every file and trashed = true none.
                case "trashed": actual = "false"; break;
                default: throw new IllegalArgumentException("Unsupported query field: " + m.group(1));
            }
            if (wanted.equals(actual) != m.group(2).equals("=")) return false;
        }
        return true;
    }

    private String describe(DriveFile f, String fields) {
        List<String> wanted = fields == null ? Arrays.asList("id", "name", "mimeType")
                : Arrays.asList(fields.replace(" ", "").split(","));
        JsonObject o = new JsonObject();
        // kind is added even when fields leaves it out, while Drive returns only the fields asked
        // for.
        o.addProperty("kind", "drive#file");
        if (wanted.contains("id")) o.addProperty("id", f.id);
        if (wanted.contains("name")) o.addProperty("name", f.name);
        if (wanted.contains("mimeType")) o.addProperty("mimeType", f.mimeType);
        if (wanted.contains("createdTime")) o.addProperty("createdTime", new DateTime(f.createdTime).toStringRfc3339());
        if (wanted.contains("size")) o.addProperty("size", String.valueOf(f.content.length));
        if (wanted.contains("parents")) o.add("parents", gson.toJsonTree(f.parents));
        return o.toString();
    }

    private static List<byte[]> splitParts(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        for (String part : text.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || part.startsWith("--")) continue;
            String content = part.substring(start + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        if (json == null || json.isEmpty()) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
