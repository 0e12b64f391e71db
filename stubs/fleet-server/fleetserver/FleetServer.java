// Stand-in for the fleet server, which can't be had here: a small HTTP server on this machine that answers
// every URL the app asks from a plain data file (fleet.json beside this file), read again on each request,
// so that a run can add a fix as a device would. Not part of the app: the tests and the README's start
// example start it.
package fleetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves HTTP on the loopback address at PORT. For each request, handle collapses repeated slashes
 * in the path, records the path and query in requests, and decodes the query into a map. It then
 * parses the data file as JSON, picks the accountID's entry under accounts, and dispatches on the
 * path to one builder per endpoint. Most builders answer JSON, while breakdowns and overspeed
 * build small HTML tables through html and cells, which escapes every cell. An unknown path gets a
 * 404, and any exception becomes a 500 whose body is the exception's text. Fixes are rows of
 * vehicle, time, latitude, longitude, speed and heading: fixes filters them to one vehicle and
 * sorts them by time, latest takes the newest, and status reports offline when that fix is older
 * than offlineAfterMinutes (30 if absent), else running or idle by speed. Call start to begin
 * serving and stop to shut down both the server and its thread pool.
 */
public final class FleetServer {
    /** The port that the app's approoturl names. */
    public static final int PORT = 18080;
    /** The data file shipped beside this class. */
    public static final File SHIPPED_DATA = new File("stubs/fleet-server/fleet.json");

    private static final long DAY = 24 * 3600 * 1000L;

    private final File data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private FleetServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static FleetServer start(File data) throws IOException {
        return new FleetServer(data);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Each request's path and query, in the order they came. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static final class Fix {
        final String vehicle;
        final long time;
        final double lat, lng, speed, heading;

        Fix(JSONArray row) throws Exception {
            vehicle = row.getString(0);
            time = parseTime(row.getString(1));
            lat = row.getDouble(2);
            lng = row.getDouble(3);
            speed = row.getDouble(4);
            heading = row.getDouble(5);
        }
    }

    private static long parseTime(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(text.trim().contains(" ") ? "d-M-yyyy HH:mm:ss" : "d-M-yyyy", Locale.US);
        format.setLenient(false);
        return format.parse(text.trim()).getTime();
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        requests.add(path + "?" + exchange.getRequestURI().getQuery());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int status = 200;
        String type = "application/json";
        String body;
        try {
            JSONObject fleet = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            JSONObject account = fleet.getJSONObject("accounts").optJSONObject(String.valueOf(query.get("accountID")));
            switch (path) {
                case "/approoturl":
                    body = new JSONObject().put("result", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/").toString();
                    break;
                case "/callerlocation/login.php":
                    body = login(account, query);
                    break;
                case "/callerlocation/groupsPerUser.php":
                    body = groups(account);
                    break;
                case "/callerlocation/vehiclesPerGroup.php":
                    body = vehicles(fleet, account, query.get("groupID"));
                    break;
                case "/callerlocation/LiveEventPerVehicleamby.php":
                    body = liveEvent(fleet, account, query.get("ambyno"));
                    break;
                case "/callerlocation/PowercutStatusPerVehicle.php":
                    body = powerEvents(account, query.get("ambyno"));
                    break;
                case "/callerlocation/vehicleHistory.php":
                    body = history(account, query);
                    break;
                case "/callerlocation/distanceIdle.php":
                    body = distance(account, query);
                    break;
                case "/callerlocation/logout.php":
                    body = "logged out";
                    type = "text/plain";
                    break;
                case "/visitor/currentapplicationversion.php":
                    body = fleet.getString("version");
                    type = "text/plain";
                    break;
                case "/schoolRoutes/breakDownVehicleList.php":
                    body = breakdowns(account);
                    type = "text/html";
                    break;
                case "/callerlocation/OverSpeedReport.php":
                    body = overspeed(account, query);
                    type = "text/html";
                    break;
                default:
                    status = 404;
                    body = "not found";
                    type = "text/plain";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
            type = "text/plain";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String login(JSONObject account, Map<String, String> query) throws Exception {
        JSONObject users = account == null ? null : account.getJSONObject("users");
        String password = users == null ? null : users.optString(String.valueOf(query.get("userID")), null);
        if (password == null || !password.equals(query.get("password"))) {
            return new JSONObject().put("markers", "no").toString();
        }
        return new JSONObject().put("markers", "yes").put("maptype", account.getString("maptype")).toString();
    }

    private static String groups(JSONObject account) throws Exception {
        JSONArray ids = new JSONArray(), descriptions = new JSONArray();
        JSONObject groups = account == null ? new JSONObject() : account.getJSONObject("groups");
        for (String id : new TreeSet<>(keys(groups))) {
            ids.put(id);
            descriptions.put(groups.getString(id));
        }
        return new JSONObject().put("markers", ids).put("description", descriptions).toString();
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    /** The vehicle's fixes, oldest first. */
    private static List<Fix> fixes(JSONObject account, String vehicle) throws Exception {
        List<Fix> fixes = new ArrayList<>();
        JSONArray rows = account.getJSONArray("fixes");
        for (int i = 0; i < rows.length(); i++) {
            Fix fix = new Fix(rows.getJSONArray(i));
            if (fix.vehicle.equals(vehicle)) fixes.add(fix);
        }
        fixes.sort((a, b) -> Long.compare(a.time, b.time));
        return fixes;
    }

    private static Fix latest(JSONObject account, String vehicle) throws Exception {
        List<Fix> fixes = fixes(account, vehicle);
        return fixes.isEmpty() ? null : fixes.get(fixes.size() - 1);
    }

    /** offline without a fix in the last offlineAfterMinutes; else running when moving, idle when not. */
    private static String status(JSONObject fleet, Fix latest) {
        if (latest == null || System.currentTimeMillis() - latest.time > fleet.optLong("offlineAfterMinutes", 30) * 60000) {
            return "offline";
        }
        return latest.speed > 0 ? "running" : "idle";
    }

    private static String vehicles(JSONObject fleet, JSONObject account, String group) throws Exception {
        JSONArray markers = new JSONArray();
        JSONObject vehicles = account == null ? new JSONObject() : account.getJSONObject("vehicles");
        for (String id : new TreeSet<>(keys(vehicles))) {
            JSONObject vehicle = vehicles.getJSONObject(id);
            if (!vehicle.getString("group").equals(group)) continue;
            Fix fix = latest(account, id);
            markers.put(new JSONArray()
                    .put(id)
                    .put(fix == null ? 0 : fix.lat)
                    .put(fix == null ? 0 : fix.lng)
                    .put(fix == null ? "" : format(fix.time, "d-M-yyyy HH:mm:ss"))
                    .put(group).put(vehicle.getString("icon")).put(fix == null ? 0 : fix.heading).put("").put("").put("")
                    .put(status(fleet, fix))
                    .put(fix == null ? 0 : Math.round(fix.speed))
                    .put(vehicle.getString("address")));
        }
        return new JSONObject().put("markers", markers).toString();
    }

    private static String liveEvent(JSONObject fleet, JSONObject account, String vehicle) throws Exception {
        Fix fix = account == null ? null : latest(account, vehicle);
        if (fix == null) return new JSONObject().put("error", "no position for " + vehicle).toString();
        return new JSONObject().put("lat", fix.lat).put("lng", fix.lng)
                .put("time", format(fix.time, "d-M-yyyy HH:mm:ss")).put("speed", Math.round(fix.speed))
                .put("status", status(fleet, fix))
                .put("icon", account.getJSONObject("vehicles").getJSONObject(vehicle).getString("icon"))
                .put("heading", fix.heading).toString();
    }

    private static String powerEvents(JSONObject account, String vehicle) throws Exception {
        JSONObject entry = account.getJSONObject("vehicles").getJSONObject(vehicle);
        return new JSONObject()
                .put("powercut", entry.has("powercut") ? String.valueOf(entry.getLong("powercut")) : " ")
                .put("poweron", entry.has("poweron") ? String.valueOf(entry.getLong("poweron")) : " ").toString();
    }

    private static String history(JSONObject account, Map<String, String> query) throws Exception {
        long from = parseTime(query.get("fromDate")), to = parseTime(query.get("toDate"));
        JSONArray markers = new JSONArray();
        for (Fix fix : fixes(account, query.get("vehicleID"))) {
            if (fix.time < from || fix.time > to) continue;
            markers.put(new JSONArray().put(fix.lat).put(fix.lng).put(format(fix.time, "d-M-yyyy HH:mm:ss"))
                    .put(Math.round(fix.speed)).put(fix.heading));
        }
        return new JSONObject().put("markers", markers).toString();
    }

    /** Great-circle distance in kilometres. */
    private static double kilometres(Fix a, Fix b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String place(Fix fix) {
        return String.format(Locale.US, "%.4f, %.4f", fix.lat, fix.lng);
    }

    /**
     * The asked day's trip (fromDate), the asked span's (fromDate to toDate, each with a time), or
     * the last 24 hours' without a date: its distance, first and last fix.
     */
    private static String distance(JSONObject account, Map<String, String> query) throws Exception {
        String day = query.get("fromDate"), until = query.get("toDate");
        long from = day == null ? System.currentTimeMillis() - DAY : parseTime(until == null ? day.trim().split(" ")[0] : day);
        long to = day == null ? System.currentTimeMillis() : until == null ? from + DAY : parseTime(until) + 1;
        List<Fix> trip = new ArrayList<>();
        for (Fix fix : fixes(account, query.get("vehicleID"))) {
            if (fix.time >= from && fix.time < to) trip.add(fix);
        }
        JSONArray markers = new JSONArray();
        if (!trip.isEmpty()) {
            double km = 0;
            for (int i = 1; i < trip.size(); i++) km += kilometres(trip.get(i - 1), trip.get(i));
            Fix first = trip.get(0), last = trip.get(trip.size() - 1);
            markers.put(new JSONArray().put(query.get("vehicleID")).put(format(first.time, "d-M-yyyy"))
                    .put(String.format(Locale.US, "%.2f", km))
                    .put(format(first.time, "HH:mm:ss")).put(place(first))
                    .put(format(last.time, "HH:mm:ss")).put(place(last)));
        }
        return new JSONObject().put("markers", markers).toString();
    }

    private static String html(String title, List<String> rows, String header) {
        StringBuilder page = new StringBuilder("<html><body><h3>").append(title).append("</h3>");
        if (rows.isEmpty()) return page.append("<p>None</p></body></html>").toString();
        page.append("<table><tr>").append(header).append("</tr>");
        for (String row : rows) page.append("<tr>").append(row).append("</tr>");
        return page.append("</table></body></html>").toString();
    }

    private static String cells(Object... values) {
        StringBuilder row = new StringBuilder();
        for (Object value : values) {
            row.append("<td>").append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</td>");
        }
        return row.toString();
    }

    private static String breakdowns(JSONObject account) throws Exception {
        List<String> rows = new ArrayList<>();
        JSONObject vehicles = account == null ? new JSONObject() : account.getJSONObject("vehicles");
        for (String id : new TreeSet<>(keys(vehicles))) {
            JSONObject vehicle = vehicles.getJSONObject(id);
            if (vehicle.optBoolean("breakdown")) rows.add(cells(id, vehicle.getString("group"), vehicle.getString("address")));
        }
        return html("Broken-down vehicles", rows, "<th>Vehicle</th><th>Group</th><th>Address</th>");
    }

    /** The group's fixes above speedlimit between fromDate and toDate; a toDate before fromDate is on the next day. */
    private static String overspeed(JSONObject account, Map<String, String> query) throws Exception {
        long from = parseTime(query.get("fromDate")), to = parseTime(query.get("toDate"));
        if (to <= from) to += DAY;
        double limit = Double.parseDouble(query.get("speedlimit"));
        List<String> rows = new ArrayList<>();
        JSONObject vehicles = account.getJSONObject("vehicles");
        for (String id : new TreeSet<>(keys(vehicles))) {
            if (!vehicles.getJSONObject(id).getString("group").equals(query.get("group"))) continue;
            for (Fix fix : fixes(account, id)) {
                if (fix.time >= from && fix.time <= to && fix.speed > limit) {
                    rows.add(cells(id, format(fix.time, "d-M-yyyy HH:mm:ss"), Math.round(fix.speed) + " KMPH", place(fix)));
                }
            }
        }
        return html("Overspeed above " + query.get("speedlimit") + " KMPH", rows,
                "<th>Vehicle</th><th>Time</th><th>Speed</th><th>Position</th>");
    }
}
