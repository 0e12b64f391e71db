/*
 * Tests Home after a start-up with a saved session: status markers on the map, group and vehicle
 * spinners, status cards that filter the map, syncing the local vehicle list with the server, and
 * swipe to reload. openHome seeds the local database with G1 holding V1 and OLD, then follows
 * Splash to Home, so the tests can watch the sync replace the local list with the server's.
 */
package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application, shared with the activities for the database and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestFleet fleet = new TestFleet();

    /** Home as the start-up opens it for a saved session whose local database knows G1 with V1 and a vehicle since removed. */
    static Home openHome(Context context) throws Exception {
        // OLD stands for a vehicle the server no longer lists, so the sync can be seen removing
        // it.
        databaseutil.insertvehicle(context, "G1", "V1");
        databaseutil.insertvehicle(context, "G1", "OLD");
        // Splash starts Home; the Intent it starts is used to build Home as start-up would.
        Robolectric.buildActivity(Splash.class).setup();
        Intent home = AppRun.nextStartedActivity();
        Home activity = Robolectric.buildActivity(Home.class, home).setup().get();
        // Three markers means a vehicle in each status has been placed.
        AppRun.until(() -> activity.mGoogleMap != null && activity.mGoogleMap.getMarkers().size() >= 3);
        return activity;
    }

    /**
     * Reads a status card as "title content", such as "Moving 1".
     */
    private static String card(RecyclerView cards, int position) {
        RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText() + " "
                + ((TextView) holder.itemView.findViewById(R.id.content)).getText();
    }

    @Test
    public void mapShowsTheGroupsVehiclesByStatusAndCardsFilterThem() throws Exception {
        fleet.signedIn();
        Home home = openHome(context);

        List<Integer> icons = new ArrayList<>();
        for (Marker marker : home.mGoogleMap.getMarkers()) icons.add(marker.getIconResource());
        // Each status has its own marker icon.
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.runngmarker, R.drawable.idlemarker, R.drawable.offmarker)), new HashSet<>(icons));
        assertEquals(Arrays.asList("Buses", "Trucks"), AppRun.items(home.findViewById(R.id.groups)));
        // The local database's list or, once the sync has ended, the server's.
        List<Object> vehicles = AppRun.items(home.findViewById(R.id.vehicles));
        assertEquals("Select Vehicle ID", vehicles.get(0));
        assertTrue(vehicles.toString(), vehicles.contains("V1"));

        RecyclerView cards = home.findViewById(R.id.recyclerview1);
        // Measuring and laying out makes the RecyclerView bind view holders; without it
        // findViewHolderForAdapterPosition returns null.
        cards.measure(0, 0);
        cards.layout(0, 0, 600, 200);
        assertEquals(Arrays.asList("Moving 1", "Stopped 1", "Offline 1"), Arrays.asList(card(cards, 0), card(cards, 1), card(cards, 2)));
        // Clicking "Moving" leaves only the moving vehicle's marker, V1.
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, home.mGoogleMap.getMarkers().size());
        Marker moving = home.mGoogleMap.getMarkers().get(0);
        assertEquals(R.drawable.runngmarker, moving.getIconResource());
        assertTrue(moving.getTitle(), moving.getTitle().startsWith("VehicleID :V1\n"));

        // Polls for the sync to drop OLD, after which G1 holds V1, V2 and V3 and G2 holds V4.
        for (int i = 0; i < 100 && databaseutil.getvehicles(context, "G1").contains("OLD"); i++) Thread.sleep(50);
        assertEquals(new HashSet<>(Arrays.asList("V1", "V2", "V3")), databaseutil.getvehicles(context, "G1"));
        assertEquals(new HashSet<>(Arrays.asList("V4")), databaseutil.getvehicles(context, "G2"));
        // Advances the main looper's clock by a minute so Home's delayed work runs before the
        // spinner is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Arrays.asList("Select Vehicle ID", "V1", "V2", "V3"), AppRun.items(home.findViewById(R.id.vehicles)));
    }

    @Test
    public void syncStoresTheVehiclesOfAGroupThatTheLocalDatabaseLacksOnce() {
        fleet.signedIn();
        databaseutil.insertvehicle(context, "G1", "V1");
        // Runs the sync on the test thread; G2 is missing locally and ends up with one vehicle.
        new com.torvotro.glodeveloper.transportincharge.javaclasses.vehiclesAndGroupsCheckThread(context).run();
        assertEquals(1, databaseutil.vehiclescount(context, "G2"));
    }

    @Test
    public void swipeDownReloadsHome() throws Exception {
        fleet.signedIn();
        Home home = openHome(context);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout has no public way to fire a refresh, so its private listener is read
        // and called.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // Reloading finishes this Home and starts a new one.
        assertTrue(home.isFinishing());
        assertEquals(Home.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
    }
}
