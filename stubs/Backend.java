/*
 * Stand-in backend: replaces the studio's servers (app-host.example and studio-bookings.example),
 * which can't be had here. One small server answers for both names over HTTPS (port 443) and HTTP
 * (port 80); stubs/hosts points the names at this machine. It keeps users, tokens, reset requests
 * and bookings in memory and serves the studio's content (featured images, albums, playlist) from
 * data.txt beside it, and plain placeholder pictures for every .jpg path.
 * Start it with `bash stubs/start`, which also makes its self-signed certificate (backend.p12) and
 * runs it from this folder.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final List<String[]> content = new ArrayList<>();
    static final Map<String, String[]> users = new HashMap<>();    // uname -> uname, pass, email, phone, fname, lname, address
    static final Map<String, String> tokens = new HashMap<>();     // token -> uname
    static final List<String> resetRequests = new ArrayList<>();
    static final List<Map<String, String>> bookings = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of("data.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            if (f[0].equals("user")) users.put(f[1], List.of(f).subList(1, f.length).toArray(new String[0]));
            else content.add(f);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream("backend.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", Backend::handle);
            s.start();
        }
        System.out.println("stand-in backend listening on 127.0.0.1:443 and :80");
    }

    static synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".jpg")) {
                send(ex, "image/jpeg", picture(path));
                return;
            }
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply = answer(path.substring(1), p);
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, "application/json", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static String answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "msignup.php": return signup(p);
            case "mobileauth.php": return auth(p);
            case "featured.php": return list("featured", "url", "thumbnail");
            case "playlist.php": return list("video", "title", "url");
        }
        String user = tokens.get(p.getOrDefault("sid", ""));
        if (user == null) return endpoint.endsWith(".php") ? "{\"auth\":\"0\"}" : null;
        switch (endpoint) {
            case "userAlbums.php": return albums(user);
            case "checkAvailability.php":
                return "{\"auth\":\"1\",\"available\":\"" + (isFree(p.get("datepick")) ? 1 : 0) + "\"}";
            case "bookNew.php": return book(user, p);
            case "cancelBooking.php":
                for (Map<String, String> b : bookings) {
                    if (b.get("user").equals(user) && b.get("id").equals(p.get("id"))) b.put("status", "cancelled");
                }
                return bookingsOf(user);
            case "myBookings.php": return bookingsOf(user);
        }
        return null;
    }

    static String signup(Map<String, String> p) {
        List<String> broken = new ArrayList<>();
        for (String field : new String[] {"uname", "pass", "email", "fname", "lname"}) {
            if (p.getOrDefault(field, "").isBlank()) broken.add(q(field + " is required"));
        }
        if (!p.getOrDefault("pass", "").equals(p.get("passconf"))) broken.add(q("Passwords do not match"));
        if (users.containsKey(p.get("uname"))) broken.add(q("Username is already taken"));
        if (!broken.isEmpty()) return "{\"regSuccess\":\"0\",\"msg\":" + broken + "}";
        String[] user = {p.get("uname"), p.get("pass"), p.get("email"), p.get("phone"), p.get("fname"), p.get("lname"), p.get("address")};
        users.put(user[0], user);
        return "{\"regSuccess\":\"1\",\"msg\":\"Registered\"}";
    }

    /** m=login checks the credentials and issues a token; m=forgot records a reset request. */
    static String auth(Map<String, String> p) {
        String account = p.getOrDefault("uname", "");
        if ("forgot".equals(p.get("m"))) {
            for (String[] u : users.values()) {
                if (u[0].equals(account) || u[2].equalsIgnoreCase(account)) {
                    resetRequests.add(u[0]);
                    return "{\"reset\":\"1\",\"msg\":" + q("A password reset link has been sent to " + u[2]) + "}";
                }
            }
            return "{\"reset\":\"0\",\"msg\":" + q("No account found for " + account) + "}";
        }
        String[] u = users.get(account);
        if (u == null || !u[1].equals(p.get("pass"))) return "{\"auth\":\"0\"}";
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return "{\"auth\":\"1\",\"token\":" + q(token) + "}";
    }

    /** The content records of one kind as a JSON array of objects with the given field names. */
    static String list(String kind, String... names) {
        List<String> items = new ArrayList<>();
        for (String[] f : content) {
            if (!f[0].equals(kind)) continue;
            List<String> fields = new ArrayList<>();
            for (int i = 0; i < names.length; i++) fields.add(q(names[i]) + ":" + q(f[i + 1]));
            items.add("{" + String.join(",", fields) + "}");
        }
        return items.toString();
    }

    static String albums(String user) {
        List<String> items = new ArrayList<>();
        for (String[] f : content) {
            if (!f[0].equals("album") || !f[1].equals(user)) continue;
            List<String> images = new ArrayList<>();
            for (String url : f[4].split(" ")) images.add(q(url));
            items.add("{\"id\":" + q(f[2]) + ",\"title\":" + q(f[3]) + ",\"images\":" + images + "}");
        }
        return "{\"auth\":\"1\",\"albums\":" + items + "}";
    }

    /** A date is free unless a booking that is not cancelled holds it. */
    static boolean isFree(String date) {
        for (Map<String, String> b : bookings) {
            if (!b.get("status").equals("cancelled") && dates(b.get("dates")).contains(date)) return false;
        }
        return true;
    }

    /** The app sends its dates as a list's text, "[2027-3-7, 2027-3-9]". */
    static List<String> dates(String text) {
        List<String> dates = new ArrayList<>();
        for (String d : text.replaceAll("[\\[\\]\\s]", "").split(",")) if (!d.isEmpty()) dates.add(d);
        return dates;
    }

    static String book(String user, Map<String, String> p) {
        List<String> dates = dates(p.getOrDefault("datepicked", ""));
        boolean ok = !dates.isEmpty() && !p.getOrDefault("title", "").isBlank() && !p.getOrDefault("venue", "").isBlank();
        for (String d : dates) ok &= isFree(d);
        if (ok) {
            Map<String, String> b = new HashMap<>(p);
            b.put("user", user);
            b.put("id", String.valueOf(bookings.size() + 1));
            b.put("dates", String.join(", ", dates));
            b.put("status", "pending");
            b.put("payment", "unpaid");
            bookings.add(b);
        }
        return "{\"auth\":\"1\",\"booking\":\"" + (ok ? 1 : 0) + "\"}";
    }

    static String bookingsOf(String user) {
        List<String> items = new ArrayList<>();
        for (Map<String, String> b : bookings) {
            if (!b.get("user").equals(user)) continue;
            List<String> fields = new ArrayList<>();
            for (String k : new String[] {"id", "title", "detail", "venue", "status", "country", "dates", "payment"}) {
                fields.add(q(k) + ":" + q(b.getOrDefault(k, "")));
            }
            items.add("{" + String.join(",", fields) + "}");
        }
        return "{\"auth\":\"1\",\"bookings\":" + items + "}";
    }

    /** A plain placeholder picture, one colour taken from its path. */
    static byte[] picture(String path) throws Exception {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 320; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static String q(String s) {
        return "\"" + (s == null ? "" : s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }
}
