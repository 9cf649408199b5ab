package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: the JDK's HttpServer on 127.0.0.1 with its state in memory,
 * loaded from seed.json (folder: system property battery.server.dir, default stubs/server).
 */
public class BatteryServer {
    static final Path DIR = Paths.get(System.getProperty("battery.server.dir", "stubs/server"));
    static final Gson GSON = new Gson();
    private static HttpServer server;
    private static State state;
    private static String base;

    /** Starts the server once per JVM at a free port; returns its base URL "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        if (server == null) {
            try {
                reset();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", BatteryServer::serve);
                // started from a daemon thread, so its dispatcher thread is a daemon too and never keeps the JVM alive
                Thread t = new Thread(server::start);
                t.setDaemon(true);
                t.start();
                t.join();
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return base;
    }

    /** Reloads the seed: everything changed since (sessions, uploads too) is dropped. */
    public static synchronized void reset() {
        try (Reader r = Files.newBufferedReader(DIR.resolve("seed.json"), StandardCharsets.UTF_8)) {
            state = GSON.fromJson(r, State.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live state; hold the BatteryServer class lock when changing it while the app runs. */
    public static synchronized State state() {
        return state;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (BatteryServer.class) {
                if (state.down != null && path.startsWith(state.down)) {
                    send(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/apis/")) {
                    send(ex, 200, "application/json;charset=utf-8", GSON.toJson(api(ex, path, body)).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/h5/") && path.endsWith(".html")) {
                    String page = path.substring(4), query = ex.getRequestURI().getRawQuery();
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h1>" + page
                            + "</h1><p>" + (query == null ? "" : query.replace("&", "&amp;").replace("<", "&lt;")) + "</p></body></html>";
                    send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                } else if (state.uploads.containsKey(path)) {
                    send(ex, 200, "image/jpeg", state.uploads.get(path));
                } else if (path.matches("/(files|update)/[\\w.-]+")) {
                    Path f = DIR.resolve("files").resolve(path.substring(path.lastIndexOf('/') + 1));
                    if (Files.isRegularFile(f)) send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", Files.readAllBytes(f));
                    else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(Api.res(500, "服务器错误：" + e, null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> api(HttpExchange ex, String path, byte[] body) {
        if (path.equals("/apis/upload")) return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject q = text.startsWith("{") ? GSON.fromJson(text, JsonObject.class) : new JsonObject();
        if (path.equals("/apis/login")) return Api.login(state, q);
        String header = ex.getRequestHeaders().getFirst("x-access-token");
        Integer userId = header != null && header.startsWith("Monitor ") ? state.sessions.get(header.substring(8)) : null;
        State.User me = state.userById(userId);
        if (me == null) return Api.res(401, "请先登录", null);
        Map<String, Object> r = Api.call(state, me, path, q);
        return r != null ? r : Api.res(404, "no such api: " + path, null);
    }

    private static Map<String, Object> upload(String contentType, byte[] body) {
        List<Part> parts = contentType != null && contentType.contains("boundary=") ? multipart(contentType, body) : new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (Part p : parts) {
            if (!"images".equals(p.name)) continue;
            if (p.data.length == 0) return Api.res(400, "图片为空", null);
            if (p.data.length > state.maxImageSize) return Api.res(400, "图片大小超过限制", null);
            urls.add("/files/upload/" + (state.uploads.size() + urls.size() + 1) + "_" + p.filename.replaceAll("[^\\w.-]", "_"));
        }
        if (urls.isEmpty()) return Api.res(400, "没有上传图片", null);
        int n = 0;
        for (Part p : parts) if ("images".equals(p.name)) state.uploads.put(urls.get(n++), p.data);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("imageUrls", urls);
        return Api.res(0, "上传成功", d);
    }

    private static final class Part {
        String name, filename;
        byte[] data;
    }

    /** multipart/form-data: parts between "--boundary" lines, each headers, blank line, bytes. */
    static List<Part> multipart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        m.find();
        byte[] sep = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            int blank = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || blank < 0 || blank > next) break;
            String head = new String(body, start, blank - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            p.name = name.find() ? name.group(1) : "";
            p.filename = file.find() ? file.group(1) : "";
            p.data = Arrays.copyOfRange(body, blank + 4, next - 2);
            parts.add(p);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
