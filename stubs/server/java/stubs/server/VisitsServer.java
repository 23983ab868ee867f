// Stand-in for the visits server under /VS/ and its directory (the real ones can't be had here).
// It keeps real state, seeded from stubs/server/data.json and changed by the calls; every answer
// is read off that state. Start it with: mvn -q test-compile exec:java (see README.md).
package stubs.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class VisitsServer {
    private final JSONObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final HttpServer server;
    /** Pages that answer 500 for now, as a server whose script fails (tests set it). */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());

    public VisitsServer(int port, String dataFile) throws IOException, JSONException {
        System.setProperty("java.awt.headless", "true");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        VisitsServer server = new VisitsServer(port, args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("Visits stand-in server: " + server.url() + "/VS/ (directory: " + server.directory() + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The value for the app's visits.directory setting. */
    public String directory() {
        return url() + "/VS";
    }

    public JSONObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/VS-root/server")) {
                directory(exchange, query);
            } else if (!path.startsWith("/VS/")) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                page(exchange, path.substring(4), query, body);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void directory(HttpExchange exchange, Map<String, String> query) throws Exception {
        JSONArray domains = data.getJSONArray("domains");
        for (int i = 0; i < domains.length(); i++) {
            if (domains.getString(i).equals(query.get("server"))) {
                JSONObject server = new JSONObject().put("server", "127.0.0.1:" + this.server.getAddress().getPort()).put("isSecure", 0);
                json(exchange, new JSONObject().put("server", server));
                return;
            }
        }
        json(exchange, new JSONObject().put("error", "Unknown domain"));
    }

    private void page(HttpExchange exchange, String page, Map<String, String> query, byte[] body) throws Exception {
        if (failing.contains(page)) {
            send(exchange, 500, "text/plain", ("Failed: " + page).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (page.startsWith("uploads/")) {
            byte[] image = upload(page.substring(8));
            if (image == null) send(exchange, 404, "text/plain", "No photo".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "image/jpeg", image);
            return;
        }
        if (page.startsWith("QR.php")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(query.get("id"), BarcodeFormat.QR_CODE, 300, 300), "PNG", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        if (page.equals("index.php") || page.equals("main/files/index.php")) {
            String id = page.equals("index.php") ? query.get("id") : query.get("key");
            JSONObject visit = anyVisit(id);
            if (visit == null) {
                send(exchange, 404, "text/html", "<html><body>Visita no encontrada</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String html = "<html><body><h1>Visita " + id + "</h1><p>" + fullName(visit) + "</p><p>"
                    + visit.optString("date") + " " + visit.optString("time") + "</p></body></html>";
            send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (page.startsWith("upload_1.php")) {
            JSONObject photo = new JSONObject(new String(body, StandardCharsets.UTF_8));
            uploads.put(photo.getString("id") + "_profile.JPG", Base64.getMimeDecoder().decode(photo.getString("image")));
            json(exchange, new JSONObject().put("success", 1));
            return;
        }
        Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
        JSONObject answer;
        switch (page) {
            case "check.php": answer = new JSONObject().put("success", data.getInt("version")); break;
            case "oauth.php": answer = oauth(f); break;
            case "validate_token.php":
                data.getJSONObject("tokens").put(f.get("name"), f.get("token"));
                answer = new JSONObject().put("success", 1);
                break;
            case "avaible.php": answer = avaible(f); break;
            case "config.php": answer = new JSONObject().put("config", data.getJSONObject("config")); break;
            case "visit.php": answer = visit(f); break;
            case "visitOnline.php": answer = visitOnline(f); break;
            case "visits.php": answer = visits(f); break;
            case "auto.php": answer = auto(f); break;
            case "visited.php": answer = new JSONObject().put("visited", data.getJSONArray("visited")); break;
            case "black_list.php": answer = blackList(f); break;
            default: answer = null;
        }
        if (answer == null) send(exchange, 404, "text/plain", ("No such call: " + page).getBytes(StandardCharsets.UTF_8));
        else json(exchange, answer);
    }

    private JSONObject oauth(Map<String, String> f) throws JSONException {
        if (f.containsKey("session_view")) {
            JSONObject user = find(data.getJSONArray("users"), "id", f.get("id"));
            if (user == null) return new JSONObject();
            return new JSONObject().put("session", new JSONObject().put("status", user.getInt("status"))
                    .put("mail", user.getString("mail")).put("department", user.getString("department")).put("job", user.getString("job")));
        }
        JSONObject user = find(data.getJSONArray("users"), "user", f.get("user"));
        if (user == null) return new JSONObject().put("login_fail", 1);
        if (!user.getString("password").equals(f.get("password"))) return new JSONObject().put("login_fail_pwd", 1);
        JSONObject login = new JSONObject();
        for (String key : new String[]{"id", "user", "name", "department", "job", "mail"}) login.put(key, user.get(key));
        return new JSONObject().put("login_success", new JSONObject().put("login", login));
    }

    private JSONObject avaible(Map<String, String> f) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "name", f.get("user"));
        if (user == null) return new JSONObject().put("error", "Unknown user");
        if (f.containsKey("change")) user.put("avaible", user.getInt("avaible") == 1 ? 0 : 1);
        return user.getInt("avaible") == 1 ? new JSONObject().put("avaible", 1) : new JSONObject().put("notAvaible", 1);
    }

    private JSONObject visit(Map<String, String> f) throws JSONException {
        JSONArray all = data.getJSONArray("visits");
        if (f.containsKey("service") || f.containsKey("history")) {
            boolean history = f.containsKey("history");
            JSONArray list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject v = all.getJSONObject(i);
                if (v.getString("visited").equals(f.get("service")) && (v.getInt("status") != 0) == history) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"id", "visitor", "provider", "date", "time", "status", "print", "intOffice", "outOffice", "accept", "dateEnter", "dateExit"}) {
                        row.put(key, v.opt(key));
                    }
                    list.put(new JSONObject().put("visit", row));
                }
            }
            return new JSONObject().put("visits", list);
        }
        if (f.containsKey("changeVisitor")) {
            JSONObject v = find(all, "id", f.get("id"));
            if (v == null) return null;
            v.put("visited", f.get("name"));
            return new JSONObject().put("success", 1);
        }
        JSONObject v = find(all, "id", f.get("id"));
        if (v == null) return null;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        if (f.containsKey("view")) {
            JSONObject view = new JSONObject(v.toString());
            JSONObject visited = find(data.getJSONArray("visited"), "name", v.getString("visited"));
            view.put("service", visited == null ? 0 : visited.getInt("id")).put("nameVisited", v.getString("visited"));
            return new JSONObject().put("visit", view);
        } else if (f.containsKey("servicePost")) {
            v.put("post", 1);
        } else if (f.containsKey("accept")) {
            v.put("accept", 1);
        } else if (f.containsKey("accessNoGrant")) {
            v.put("status", 2).put("note", new JSONObject().put("note", f.get("note")));
        } else if (f.containsKey("officeInt")) {
            v.put("intOffice", 1).put("dateEnter", now);
        } else if (f.containsKey("officeOut")) {
            v.put("intOffice", 0).put("outOffice", 1).put("status", 1).put("dateExit", now).put("dateOut", now);
        } else if (f.containsKey("datePost")) {
            v.put("date", f.get("date")).put("time", f.get("time")).put("note", new JSONObject().put("note", f.get("note")));
        } else {
            return null;
        }
        return new JSONObject().put("success", 1);
    }

    private JSONObject visitOnline(Map<String, String> f) throws JSONException {
        if (f.containsKey("post")) {
            int id = nextId();
            JSONObject visit = new JSONObject().put("id", id).put("visited", f.get("nameVisited")).put("name", f.get("nameVisit"))
                    .put("lastName", f.get("lastName")).put("email", f.get("email")).put("reason", f.get("reason"))
                    .put("date", f.get("date")).put("time", f.get("time")).put("type", f.get("type"));
            if (f.containsKey("isAuto")) {
                data.getJSONArray("auto").put(visit.put("dateF", f.get("dateF")).put("timeF", f.get("timeF")));
            } else {
                data.getJSONArray("online").put(visit);
            }
            return new JSONObject().put("success", id);
        }
        JSONObject v = find(data.getJSONArray("online"), "id", f.get("id"));
        if (v == null) return null;
        if (f.containsKey("datePost")) {
            v.put("date", f.get("dateP")).put("time", f.get("time")).put("note", f.get("note"));
            return new JSONObject().put("success", 1);
        }
        JSONObject view = online(v).put("reasonVisit", v.getString("reason"));
        for (String key : new String[]{"vehicle", "companion", "computers", "tool"}) {
            if (v.has(key)) view.put(key, v.get(key));
            else if (!key.equals("vehicle")) view.put(key, "no");
        }
        return new JSONObject().put("online", new JSONObject().put("visit", view));
    }

    private JSONObject online(JSONObject v) throws JSONException {
        JSONObject row = new JSONObject().put("id", v.getInt("id")).put("date", v.getString("date")).put("time", v.getString("time"))
                .put("visitor", new JSONObject().put("name", v.getString("name")).put("lastName", v.optString("lastName")))
                .put("email", v.getString("email"));
        if (v.has("provider")) row.put("provider", v.get("provider"));
        return row;
    }

    private JSONObject visits(Map<String, String> f) throws Exception {
        String name = f.get("name");
        String day = f.get("date");
        JSONArray online = new JSONArray();
        JSONArray plain = new JSONArray();
        JSONArray auto = new JSONArray();
        JSONArray list = data.getJSONArray("online");
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = list.getJSONObject(i);
            if (v.getString("visited").equals(name) && (day == null || day.equals(v.getString("date")))) {
                online.put(new JSONObject().put("visit", online(v)));
            }
        }
        list = data.getJSONArray("visits");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat us = new SimpleDateFormat("MM-dd-yyyy");
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = list.getJSONObject(i);
            if (v.getString("visited").equals(name) && v.getInt("status") == 0 && (day == null || day.equals(v.getString("date")))) {
                JSONObject row = new JSONObject().put("id", v.getInt("id")).put("visitor", v.get("visitor")).put("provider", v.get("provider"))
                        .put("date", us.format(iso.parse(v.getString("date")))).put("time", v.getString("time"));
                plain.put(new JSONObject().put("visit", row));
            }
        }
        list = data.getJSONArray("auto");
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = list.getJSONObject(i);
            if (v.getString("visited").equals(name)
                    && (day == null || (day.compareTo(v.getString("date")) >= 0 && day.compareTo(v.getString("dateF")) <= 0))) {
                auto.put(autoRow(v));
            }
        }
        return new JSONObject().put("visits", new JSONObject().put("online", online).put("visit", plain).put("auto", auto));
    }

    private JSONObject autoRow(JSONObject v) throws JSONException {
        JSONObject provider = v.optJSONObject("provider");
        return new JSONObject().put("id", v.getInt("id")).put("name", v.getString("name")).put("lastName", v.optString("lastName"))
                .put("date", v.getString("date")).put("dateF", v.getString("dateF")).put("timeI", v.getString("time"))
                .put("timeF", v.getString("timeF")).put("providerName", provider == null ? "" : provider.getString("name"))
                .put("providerReason", provider == null ? v.getString("reason") : provider.getString("reason"));
    }

    private JSONObject auto(Map<String, String> f) throws JSONException {
        JSONObject v = find(data.getJSONArray("auto"), "id", f.get("id"));
        if (v == null) return null;
        JSONObject row = autoRow(v);
        JSONObject vehicle = v.optJSONObject("vehicle");
        for (String key : new String[]{"brand", "model", "plates", "color", "no", "type"}) {
            row.put("vehicle" + Character.toUpperCase(key.charAt(0)) + key.substring(1), vehicle == null ? "" : vehicle.opt(key));
        }
        return new JSONObject().put("auto", row);
    }

    private JSONObject blackList(Map<String, String> f) throws JSONException {
        JSONArray all = data.getJSONArray("blackList");
        if (f.containsKey("list")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject entry = all.getJSONObject(i);
                if (String.valueOf(entry.getInt("user")).equals(f.get("id"))) {
                    list.put(new JSONObject().put("id", entry.getInt("id")).put("name", entry.getString("name")));
                }
            }
            return new JSONObject().put("list", list);
        }
        if (f.containsKey("add")) {
            int id = 0;
            for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).getInt("id"));
            all.put(new JSONObject().put("id", id + 1).put("user", Integer.parseInt(f.get("id")))
                    .put("name", f.get("visitor")).put("visited", f.get("visited")));
            return new JSONObject().put("success", 1);
        }
        if (f.containsKey("delete")) {
            for (int i = 0; i < all.length(); i++) {
                if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(f.get("id"))) {
                    all.remove(i);
                    return new JSONObject().put("success", 1);
                }
            }
        }
        return null;
    }

    /** uploads/<id>_profile.JPG, uploads/<visit>_profile_image.JPG, uploads/<visit>_<companion>_companion_image.JPG */
    private byte[] upload(String name) throws Exception {
        if (uploads.containsKey(name)) return uploads.get(name);
        String[] parts = name.split("_");
        JSONObject visit = parts.length > 1 ? find(data.getJSONArray("visits"), "id", parts[0]) : null;
        if (visit == null) return null;
        String color = null;
        if (name.endsWith("_profile_image.JPG")) {
            color = visit.optString("photo", null);
        } else if (name.endsWith("_companion_image.JPG") && visit.optJSONArray("companion") != null) {
            JSONObject companion = find(visit.getJSONArray("companion"), "id", parts[1]);
            if (companion != null) color = companion.optString("photo", null);
        }
        if (color == null) return null;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode("#" + color));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private JSONObject anyVisit(String id) throws JSONException {
        for (String list : new String[]{"visits", "online", "auto"}) {
            JSONObject v = find(data.getJSONArray(list), "id", id);
            if (v != null) return v;
        }
        return null;
    }

    private static String fullName(JSONObject v) {
        JSONObject visitor = v.optJSONObject("visitor");
        return visitor != null ? visitor.optString("name") + " " + visitor.optString("lastName")
                : v.optString("name") + " " + v.optString("lastName");
    }

    private int nextId() throws JSONException {
        int id = 0;
        for (String list : new String[]{"visits", "online", "auto"}) {
            JSONArray all = data.getJSONArray(list);
            for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).getInt("id"));
        }
        return id + 1;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (value.equals(item.optString(key))) return item;
        }
        return null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int at = pair.indexOf('=');
            String key = at < 0 ? pair : pair.substring(0, at);
            String value = at < 0 ? "" : pair.substring(at + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
