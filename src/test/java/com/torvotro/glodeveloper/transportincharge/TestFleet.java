package com.torvotro.glodeveloper.transportincharge;

import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;

import fleetserver.FleetServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test rule: a fleet server stand-in on its own data file, with fixes timed from now. Account
 * "acme" (user admin, password secret) has group G1 with V1 moving, V2 stopped and V3 offline, and
 * group G2 with V4.
 */
final class TestFleet extends ExternalResource {
    File data;
    FleetServer server;
    JSONObject fleet;
    HttpServer stalled;
    /** Lets the requests that the stalled way to the fleet (see stall) holds through. */
    final CountDownLatch release = new CountDownLatch(1);
    /** How many held requests the stalled way let through only after five seconds without release. */
    final AtomicInteger gaveUp = new AtomicInteger();

    @Override
    protected void before() throws Exception {
        GroupsAndVehicles.clearAll();
        GroupsAndVehicles.clearalldata();
        GroupsAndVehicles.ipaddress = GroupsAndVehicles.IMEI = null;
        data = File.createTempFile("fleet", ".json");
        data.deleteOnExit();
        JSONObject vehicles = new JSONObject()
                .put("V1", new JSONObject().put("group", "G1").put("icon", "car").put("address", "Road 1")
                        .put("powercut", 1797402600L).put("poweron", 1797403200L))
                .put("V2", new JSONObject().put("group", "G1").put("icon", "bike").put("address", "Road 2"))
                .put("V3", new JSONObject().put("group", "G1").put("icon", "auto").put("address", "Road 3").put("breakdown", true))
                .put("V4", new JSONObject().put("group", "G2").put("icon", "lorry").put("address", "Road 4"));
        JSONObject acme = new JSONObject().put("maptype", "google")
                .put("users", new JSONObject().put("admin", "secret"))
                .put("groups", new JSONObject().put("G1", "Buses").put("G2", "Trucks"))
                .put("vehicles", vehicles).put("fixes", new JSONArray());
        fleet = new JSONObject().put("version", "1.0").put("offlineAfterMinutes", 30)
                .put("accounts", new JSONObject().put("acme", acme));
        addFix("V1", -120, 17.40, 78.40, 30, 0);
        addFix("V1", -60, 17.41, 78.41, 40, 45);
        addFix("V2", -60, 17.42, 78.42, 0, 0);
        addFix("V3", -7200, 17.43, 78.43, 0, 0);
        addFix("V4", -60, 17.44, 78.44, 20, 90);
        server = FleetServer.start(data);
    }

    /** A position fix, secondsFromNow seconds from now, written to the file as a device would report it. */
    void addFix(String vehicle, long secondsFromNow, double lat, double lng, double speed, double heading) throws Exception {
        String time = new SimpleDateFormat("d-M-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + secondsFromNow * 1000));
        fleet.getJSONObject("accounts").getJSONObject("acme").getJSONArray("fixes")
                .put(new JSONArray().put(vehicle).put(time).put(lat).put(lng).put(speed).put(heading));
        write();
    }

    /** Writes the fleet, as changed, to the server's data file. */
    void write() throws Exception {
        Files.write(data.toPath(), fleet.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    /** The first request whose path and query contain part, waiting up to ten seconds for it; null if none came. */
    String request(String part) throws InterruptedException {
        AppRun.until(() -> server.requests().stream().anyMatch(r -> r.contains(part)));
        return server.requests().stream().filter(r -> r.contains(part)).findFirst().orElse(null);
    }

    /** The session that a sign-in as acme/admin leaves, as Splash and Checklogin store it. */
    void signedIn() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        util.addpreferences(context, "ipaddress", "http://localhost:" + FleetServer.PORT + "/");
        util.addpreferences(context, "accountID", "acme");
        util.addpreferences(context, "username", "admin");
        GroupsAndVehicles.ipaddress = "http://localhost:" + FleetServer.PORT + "/";
        GroupsAndVehicles.accountID = "acme";
        GroupsAndVehicles.userID = "admin";
    }

    /**
     * The address of a way to the fleet server that stalls, as a slow network does: it passes
     * login.php on at once and holds every other request until release, or five seconds.
     */
    String stall() throws Exception {
        stalled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stalled.setExecutor(Executors.newCachedThreadPool());
        stalled.createContext("/", exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().endsWith("login.php") && !release.await(5, TimeUnit.SECONDS)) {
                    gaveUp.incrementAndGet();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body;
            try (InputStream in = new URL("http://localhost:" + FleetServer.PORT + exchange.getRequestURI()).openStream()) {
                body = in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        stalled.start();
        return "http://localhost:" + stalled.getAddress().getPort() + "/";
    }

    @Override
    protected void after() {
        release.countDown();
        if (stalled != null) stalled.stop(0);
        server.stop();
    }
}
