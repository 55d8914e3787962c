// Stands in for the weather service and the update server, which can't be reached here; serves files too.
// Run: java -cp <classes>:<gson jar> standin.StandInServer [--port 8080] [--root DIR] [--versions FILE]
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public class StandInServer {
    private HttpServer server;
    private Path root;
    private File versions;

    public static StandInServer start(int port, File root, File versionList) throws IOException {
        StandInServer r = new StandInServer();
        r.root = root == null ? null : root.toPath().toAbsolutePath().normalize();
        r.versions = versionList;
        HttpServer s = r.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", r::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        return r;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
        System.out.println(start(Integer.parseInt(a.getOrDefault("--port", "8080")),
                new File(a.getOrDefault("--root", ".")), new File(a.getOrDefault("--versions", ""))).url("/"));
    }

    private void handle(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath(), u[] = p.split("/", 5);
        if (p.equals("/weather")) {
            weather(ex);
        } else if (p.startsWith("/update/")) {
            if (versions == null || !p.equals("/update/" + versions.getName()) || !versions.isFile()) send(ex, 404, "text/plain", "not found".getBytes());
            else send(ex, 200, "application/json", Files.readAllBytes(versions.toPath()));
        } else if (!p.startsWith("/auth/")) {
            file(ex, p);
        } else if (u.length == 5 && ("Basic " + Base64.getEncoder().encodeToString((u[2] + ":" + u[3]).getBytes()))
                .equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            // Reached only when the Authorization header holds Basic user:password taken from this
            // same path, /auth/user/password/file, so any pair the client puts in both places
            // passes.
            file(ex, u[4]);
        } else {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cam\"");
            send(ex, 401, "text/plain", "login required".getBytes());
        }
    }

    private void file(HttpExchange ex, String rel) throws IOException {
        Path f = root == null ? null : root.resolve(rel.replaceFirst("^/+", "")).normalize();
        if (f == null || !f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        byte[] b = Files.readAllBytes(f);
        String e = f.toString().replaceAll(".*\\.", "").toLowerCase();
        String t = e.matches("jpe?g") ? "image/jpeg" : e.matches("png|gif") ? "image/" + e
                : e.matches("html?") ? "text/html; charset=utf-8" : e.equals("json") ? "application/json"
                : e.matches("mjpe?g") ? "multipart/x-mixed-replace; boundary=frame" : "application/octet-stream";
        // An .mjpg file goes out as one finite multipart body, one part per frame, so the stream
        // ends after its last frame.
        if (t.startsWith("multipart")) {
            StringBuilder o = new StringBuilder(); // a frame starts at FF D8 FF
            for (String j : new String(b, "ISO-8859-1").split("(?=\377\330\377)")) {
                if (j.startsWith("\377\330\377")) {
                    o.append("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + j.length() + "\r\n\r\n")
                            .append(j).append("\r\n");
                }
            }
            b = o.toString().getBytes("ISO-8859-1");
        }
        send(ex, 200, t, b);
    }

    private static void weather(HttpExchange ex) throws IOException {
        String q = "&" + ex.getRequestURI().getQuery() + "&";
        double lat = num(q, "lat"), lon = num(q, "lon");
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            send(ex, 400, "application/json", "{\"cod\":400,\"message\":\"bad lat or lon\"}".getBytes());
            return;
        }
        // Values come from lat and lon alone, not from measured conditions as a real weather
        // service gives. For example, lat=0&lon=0 gives temp 80.0, wind 2.0, clouds 0 and "clear
        // sky" on every call. Only dt, sunrise and sunset follow the clock, with sunrise at 06:00
        // UTC of the current day shifted by lon.
        double temp = r1(80 - 0.9 * Math.abs(lat) + 8 * Math.sin(Math.toRadians(lon)));
        double wind = r1(2 + Math.abs(lat - lon) % 23);
        long k = Math.round(lat * 13 - lon * 11), cl = Math.floorMod(k, 101L), now = System.currentTimeMillis() / 1000;
        long rise = now - now % 86400 + 21600 - Math.round(lon * 240);
        double mm = cl > 74 ? (cl - 70) / 10.0 : 0;
        int c = mm > 0 ? temp < 32 ? 5 : 6 : cl < 11 ? 0 : cl < 25 ? 1 : cl < 51 ? 2 : cl < 85 ? 3 : 4;
        String[] d = "clear sky,few clouds,scattered clouds,broken clouds,overcast clouds,snow,light rain".split(",");
        send(ex, 200, "application/json", new Gson().toJson(m("coord", m("lat", lat, "lon", lon), "weather",
                Arrays.asList(m("id", c < 5 ? 800 + c : c < 6 ? 601 : 500, "description", d[c],
                "main", c < 1 ? "Clear" : c < 5 ? "Clouds" : c < 6 ? "Snow" : "Rain",
                "icon", "01d 02d 03d 04d 04d 13d 10d".split(" ")[c])), "base", "stations",
                "main", m("temp", temp, "feels_like", r1(temp - wind / 3), "temp_min", r1(temp - 4),
                "temp_max", r1(temp + 4), "pressure", 1025 - cl / 4, "humidity", 30 + cl * 2 / 3),
                "visibility", 10000 - cl * (mm > 0 ? 80 : 40), "clouds", m("all", cl), "dt", now, "id", Math.abs(k),
                "wind", m("speed", wind, "deg", Math.floorMod(k * 7, 360L)), "name", "Place " + lat + "," + lon,
                "sys", m("type", 1, "id", 1, "message", 0, "country", "XX", "sunrise", rise, "sunset", rise + 43200),
                "cod", 200, c == 5 ? "snow" : "rain", mm > 0 ? m("1h", mm) : null)).getBytes()); // null: left out
    }

    private static double num(String q, String key) { // 999 if not a number
        String v = q.replaceFirst(".*&" + key + "=([^&]*)&.*", "$1");
        return v.matches("[-+]?\\d*\\.?\\d+") ? Double.parseDouble(v) : 999;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put("" + kv[i], kv[i + 1]);
        return r;
    }

    private static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) ex.getResponseHeaders().set("Content-Length", "" + body.length);
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        ex.close();
    }
}
