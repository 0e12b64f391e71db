/*
 * Tests live tracking: opening it from Home's vehicle spinner or a marker's info window, and the
 * screen itself, which polls the live data, shows the stats and moves the vehicle's marker.
 * Sign-in happens before each test through the TestFleet rule, which answers the app's requests.
 * Timed polling is driven by advancing the main looper's clock, while results that arrive on other
 * threads are awaited by polling.
 */
package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {
    /**
     * The Robolectric application, for the database the sync writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestFleet fleet = new TestFleet();

    @Before
    public void signIn() throws Exception {
        fleet.signedIn();
    }

    @Test
    public void choosingAVehicleOrClickingItsInfoWindowOpensLiveTracking() throws Exception {
        // Opens Home through Splash with G1 holding V1 and OLD.
        Home home = HomeTest.openHome(context);
        // Lets the database sync end, after which the spinner may list the server's vehicles.
        AppRun.until(() -> !databaseutil.getvehicles(context, "G1").contains("OLD"));
        Spinner vehicles = home.findViewById(R.id.vehicles);
        // The two-argument form, as the dropdown's choice does; Robolectric's one-argument
        // setSelection also calls the listener at once, which would start a second live tracking.
        vehicles.setSelection(AppRun.items(vehicles).indexOf("V1"), false);
        Intent chosen = AppRun.nextStartedActivity();
        assertEquals(livetracking.class.getName(), chosen.getComponent().getClassName());
        assertEquals("V1", chosen.getStringExtra("vehicleID"));
        // The location extra is "latitude#longitude" of the vehicle's last fix.
        assertEquals("17.41#78.41", chosen.getStringExtra("location"));

        for (Marker marker : home.mGoogleMap.getMarkers()) {
            // Only the stopped vehicle, V2, has the idle icon; its marker is selected before its
            // info window is clicked.
            if (marker.getIconResource() != R.drawable.idlemarker) continue;
            home.mGoogleMap.clickMarker(marker);
            home.mGoogleMap.clickInfoWindow(marker);
        }
        Intent clicked = AppRun.nextStartedActivity();
        assertEquals(livetracking.class.getName(), clicked.getComponent().getClassName());
        assertEquals("V2", clicked.getStringExtra("vehicleID"));
        assertEquals("17.42#78.42", clicked.getStringExtra("location"));
    }

    /**
     * Waits for rows, lays out the list so its first row is bound, then joins six fields with '|'.
     */
    private static String statsRow(livetracking screen) throws InterruptedException {
        RecyclerView stats = screen.findViewById(R.id.recyclerview1);
        AppRun.until(() -> stats.getAdapter() != null && stats.getAdapter().getItemCount() > 0);
        stats.measure(0, 0);
        stats.layout(0, 0, 600, 400);
        android.view.View row = stats.findViewHolderForAdapterPosition(0).itemView;
        StringBuilder texts = new StringBuilder();
        for (int id : new int[]{R.id.vehicleID, R.id.date, R.id.status, R.id.speed, R.id.poweroff, R.id.poweron}) {
            texts.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void pollsTheLiveEventMovesTheMarkerAndShowsTheStats() throws Exception {
        Intent intent = new Intent(context, livetracking.class).putExtra("vehicleID", "V1").putExtra("location", "17.41#78.41");
        livetracking screen = Robolectric.buildActivity(livetracking.class, intent).setup().get();
        String row = statsRow(screen);
        assertEquals("Vehicle ID :V1|", row.substring(0, row.indexOf('|') + 1));
        org.junit.Assert.assertTrue(row, row.matches(".*\\|Status :running\\|Speed :40 KMPH\\|PowerOFF :.+\\|PowerOn :.+\\|"));
        // The last marker added is the vehicle's car icon.
        Marker marker = screen.mGoogleMap.getMarkers().get(screen.mGoogleMap.getMarkers().size() - 1);
        assertEquals(R.drawable.car_topview1, marker.getIconResource());
        assertEquals(17.41, marker.getPosition().latitude, 1e-9);

        // Adds a newer V1 fix at 17.45, 78.45 and 50 KMPH.
        fleet.addFix("V1", 0, 17.45, 78.45, 50, 90);
        // Ten seconds of main-looper time bring the next poll; the stats row is then polled for
        // the new speed, and eleven more seconds let the marker move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int i = 0; i < 100 && !statsRow(screen).contains("Speed :50 KMPH"); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        marker = screen.mGoogleMap.getMarkers().get(screen.mGoogleMap.getMarkers().size() - 1);
        // Compared within 1e-3, not exactly.
        assertEquals(17.45, marker.getPosition().latitude, 1e-3);
        assertEquals(78.45, marker.getPosition().longitude, 1e-3);
    }
}
