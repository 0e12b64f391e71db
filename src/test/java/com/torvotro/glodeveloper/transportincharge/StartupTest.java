/*
 * Runs the Splash screen in three start states and checks where it leads. A fresh install shows
 * version 1.0, stores the default server address and opens Login. A stored session opens Home with
 * groups and vehicles loaded from the local database. Without a network, the nointernet screen
 * opens, and its retry button starts over. The TestFleet rule provides the server and resets
 * GroupsAndVehicles' static state before each test; the stalled address shows that the screen is
 * not held while groups are fetched.
 */
package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestFleet fleet = new TestFleet();

    @Test
    public void freshInstallShowsVersionStoresServerAddressAndOpensLogin() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.splashversion)).getText().toString());

        assertEquals(Login.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
        // With no session stored yet, Splash writes this default address itself.
        assertEquals("http://localhost:18080/", util.getpreferencevalue(context, "ipaddress"));
    }

    @Test
    public void savedSessionOpensHomeWithGroupsAndVehiclesOfTheLocalDatabase() throws Exception {
        // Stores a session for acme/admin, so Splash skips Login.
        fleet.signedIn();
        // V3 is left out, although the server lists it in G1, so the V1/V2 set asserted below
        // shows the map was filled from these rows.
        databaseutil.insertvehicle(context, "G1", "V1");
        databaseutil.insertvehicle(context, "G1", "V2");
        databaseutil.insertvehicle(context, "G2", "V4");
        // Holds every request except login.php until release, so the assertion below can see
        // whether Splash waits for the group fetch.
        util.addpreferences(context, "ipaddress", fleet.stall());

        // Not idled and not waiting, so the check that follows runs while the group fetch may
        // still be held.
        Robolectric.buildActivity(Splash.class).setup();
        // The screen stays free while the groups are fetched.
        assertEquals(0, fleet.gaveUp.get());
        // Lets the held group request through so Splash can go on to Home.
        fleet.release.countDown();

        assertEquals(Home.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList("V1", "V2")), GroupsAndVehicles.groupsAndVehicles.get("G1"));
        assertEquals(new HashSet<>(Arrays.asList("V4")), GroupsAndVehicles.groupsAndVehicles.get("G2"));
    }

    @Test
    public void withoutNetworkOpensNoInternetWhoseRetryRunsStartUpAgain() throws Exception {
        // Built without setup, so the network can be removed before Splash's creation checks it.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class);
        ConnectivityManager connectivity = (ConnectivityManager) splash.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash.setup();
        // The only screen started is the nointernet one.
        assertEquals(Arrays.asList(".nointernet"), AppRun.startedScreens(1));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Built directly, since the earlier step only recorded the intent that would start it.
        nointernet screen = Robolectric.buildActivity(nointernet.class).setup().get();
        View retry = screen.findViewById(R.id.retry);
        retry.performClick();
        // The retry hides its button and shows the progress bar while start-up runs again.
        assertEquals(View.INVISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressbar).getVisibility());
        // The network is back and no session is stored, so start-up leads to Login as on a fresh
        // install.
        assertEquals(Login.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
    }
}
