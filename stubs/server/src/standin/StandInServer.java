/* Stand-in for the app's backend server: plain JDK HTTP server, state in memory loaded from
 * stubs/server/seed.json. Serves the API/ForumAPI endpoints ("<module>/<method>"), uploads
 * (POST /upload/file, and the OSS client's PUT), the files (GET /files/<name>) and the web pages
 * (GET /web/<page>). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StandInServer {

    private final HttpServer http;
    private final Store db;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private StandInServer(int port, String seed) throws IOException {
        db = new Store(seed);
        StartRoutes.register(routes, db);
        UserRoutes.register(routes, db);
        NewsRoutes.register(routes, db);
        ForumRoutes.register(routes, db);
        DebateRoutes.register(routes, db);
        MatchRoutes.register(routes, db);
        ShopRoutes.register(routes, db);
        OrderRoutes.register(routes, db);
        MeRoutes.register(routes, db);
        HomepageRoutes.register(routes, db);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port, new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** stubs/server/seed.json from the working directory, else searched upwards from this class. */
    static File seedFile() {
        File f = new File("stubs/server/seed.json");
        if (f.isFile()) {
            return f;
        }
        try {
            File dir = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                for (File c : new File[]{new File(dir, "seed.json"), new File(dir, "stubs/server/seed.json")}) {
                    if (c.isFile()) {
                        return c;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return f;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The live rows of a table (tests read what the server now holds). */
    public List<JSONObject> table(String name) {
        synchronized (db) {
            return db.t(name);
        }
    }

    /** The bytes stored under files/<name>, or null. */
    public byte[] file(String name) {
        synchronized (db) {
            return db.files.get(name);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + s.baseUrl());
    }

    /*================================ HTTP ================================*/

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            synchronized (db) {
                if ("PUT".equals(ex.getRequestMethod())) {
                    putObject(ex, path, body);
                } else if (path.startsWith("files/")) {
                    serveFile(ex, URLDecoder.decode(path.substring(6), "UTF-8"));
                } else if (path.startsWith("web/")) {
                    servePage(ex, URLDecoder.decode(path.substring(4), "UTF-8"), ex.getRequestURI().getRawQuery());
                } else if (path.equals("upload/file")) {
                    upload(ex, body);
                } else {
                    api(ex, path, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    json(new Reply(500, "服务器错误: " + e, null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, params, null);
        }
        Route route = routes.get(path);
        Reply reply = route == null ? new Reply(404, "接口不存在: " + path, null) : route.handle(new Req(path, params, db));
        send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
    }

    private String json(Reply reply) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("state", reply.state);
        o.put("msg", reply.msg);
        o.put("data", absolute(reply.data));
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A deep copy where stored "files/..." and "web/..." paths become full URLs of this server. */
    private Object absolute(Object o) {
        if (o instanceof Map) {
            JSONObject c = new JSONObject(new LinkedHashMap<>());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                c.put(String.valueOf(e.getKey()), absolute(e.getValue()));
            }
            return c;
        }
        if (o instanceof List) {
            JSONArray a = new JSONArray();
            for (Object x : (List<?>) o) {
                a.add(absolute(x));
            }
            return a;
        }
        if (o instanceof String) {
            String s = (String) o;
            if (s.startsWith("web/")) {
                return baseUrl() + s;
            }
            // Lone paths, comma-separated lists and src="..." inside HTML.
            return s.replaceAll("(^|[,\"'])files/", "$1" + baseUrl() + "files/");
        }
        return o;
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Multipart.Part> parts = new LinkedHashMap<>();
        Multipart.parse(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), params, parts);
        Multipart.Part part = parts.get("file");
        if (part == null) {
            send(ex, 400, "application/json; charset=utf-8",
                    json(Reply.fail("缺少文件")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = "";
        if (part.filename != null && part.filename.lastIndexOf('.') >= 0) {
            ext = part.filename.substring(part.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        keep(name, part.filename, part.bytes);
        JSONObject reply = new JSONObject(new LinkedHashMap<>());
        reply.put("imgPath", baseUrl() + "files/" + name);
        reply.put("imgUrl", "files/" + name);
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The OSS client's PutObject. Given an IP endpoint, the client puts to "//<key>" (the bucket
     * stays in its Host header), whose first part reads as an authority: an object whose key is
     * "files/<name>" is kept and served as that file.
     */
    private void putObject(HttpExchange ex, String path, byte[] body) throws Exception {
        String authority = ex.getRequestURI().getRawAuthority();
        String key = authority == null ? path : authority + "/" + path;
        // Unlike Alibaba Cloud OSS, whose PutObject stores an object under any key the request
        // names, this stub keeps only keys under "files/" and answers every other key with 403; it
        // also never checks the request's signature or credentials, which OSS verifies before
        // storing.
        if (!key.startsWith("files/")) {
            send(ex, 403, "text/plain; charset=utf-8", ("no folder for " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = URLDecoder.decode(key.substring(6), "UTF-8");
        keep(name, name, body);
        ex.getResponseHeaders().set("ETag", String.format("\"%032X\"", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body))));
        send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
    }

    private void keep(String name, String filename, byte[] bytes) {
        db.files.put(name, bytes);
        JSONObject row = new JSONObject(new LinkedHashMap<>());
        row.put("id", db.nextId("uploads"));
        row.put("name", name);
        row.put("filename", filename);
        row.put("size", bytes.length);
        row.put("create_date", Store.now());
        db.insert("uploads", row);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = db.files.get(name);
        if (bytes == null && name.startsWith("seed/") && name.matches(".*\\.(png|jpg|jpeg)$")) {
            bytes = placeholder(name);
            db.files.put(name, bytes);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(new File(name).toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    /** Seed pictures are drawn on first request: a small plain image coloured from the name. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    private void servePage(HttpExchange ex, String page, String rawQuery) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(rawQuery, q);
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(page)).append("</title></head><body>");
        // A page an area builds from its rows is a route "web/<page>" answering the body's HTML.
        Route own = routes.get("web/" + page);
        if (own != null) {
            Reply reply = own.handle(new Req(page, q, db));
            sb.append(reply.state == 1 ? absolute(reply.data) : "<p>" + esc(reply.msg) + "</p>").append("</body></html>");
            send(ex, 200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        sb.append("<h1>").append(esc(page)).append("</h1><ul>");
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
        }
        sb.append("</ul></body></html>");
        send(ex, 200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                into.put(k, v);
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
