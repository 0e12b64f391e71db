/*
 * Drives the Login screen under Robolectric against the TestFleet rule's fleet server. Each test
 * fills the account, user and password fields and clicks sign-in. It then checks one of three
 * results: the refusal dialog, the stored session and local database, or the query that reached
 * login.php. The setup stores a server address and push token and grants fine location before
 * building the activity, so a sign-in has somewhere to post and can carry a position. Refusals are
 * read once the button shows as visible again; success is read from preferences and the next
 * started activity.
 */
package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;

import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Shared by util's preferences and databaseutil, so what sign-in stores can be read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Before each test it clears GroupsAndVehicles' static state and starts a server on fresh
     * data; afterwards it releases any held request and stops both servers.
     */
    @Rule
    public final TestFleet fleet = new TestFleet();
    private Login login;

    @Before
    public void openLogin() throws Exception {
        // The address sign-in posts to; the refusal test reads its login.php query back through
        // fleet.request, so the call must land on the rule's server.
        util.addpreferences(context, "ipaddress", "http://localhost:18080/");
        // Sent as tokenid with the login; the success test asserts tokenid=push-token-7.
        util.addpreferences(context, "token", "push-token-7");
        // Granted before the activity is built, so Login finds the permission from its first
        // lifecycle step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login = Robolectric.buildActivity(Login.class).setup().get();
        // Runs the tasks that creation posted to the main looper before a test touches the screen.
        ShadowLooper.idleMainLooper();
        // Leaves out the permission request, so that the next screen is the one sign-in opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Only types and clicks; it does not wait, so callers wait for whatever result they need.
     */
    private void clickSignIn(String account, String user, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button).performClick();
    }

    /**
     * Returns the message of the latest alert dialog, or null when no alert dialog has been shown
     * yet in the test.
     */
    private String signIn(String account, String user, String password) throws Exception {
        clickSignIn(account, user, password);
        // Polls until the sign-in button is visible, which is taken as the attempt being over.
        AppRun.until(() -> login.findViewById(R.id.button).getVisibility() == android.view.View.VISIBLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void emptyAccountOrPasswordAndWrongPasswordAreRefused() throws Exception {
        // An account of a single space is refused like an empty one, so the check ignores blanks.
        assertEquals("Account cannot be Empty", signIn(" ", "admin", "secret"));
        assertEquals("Password cannot be Empty", signIn("acme", "admin", ""));
        // This attempt does reach the server; the query checked below carries userID=admin
        // although this user field is empty.
        assertEquals("Incorrect login credentials", signIn("acme", "", "wrong"));
        // The first login.php query is this attempt's, since the assertion shows that the two
        // earlier refusals sent none.
        String request = fleet.request("login.php");
        assertTrue(request, request.contains("userID=admin&password=wrong"));
        // No refused attempt leaves a session behind.
        assertEquals(null, util.getpreferencevalue(context, "username"));
    }

    /**
     * Accuracy 5 and the current wall and elapsed times make the fix look fresh. simulateLocation
     * hands it to the listeners registered with the LocationManager, and idling runs their
     * callbacks.
     */
    private void reportFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rightCredentialsStoreTheSessionAndTheFleetAndOpenHome() throws Exception {
        // A user name and password with a space, &, + and # are added. The final assertion finds
        // them in the login query exactly as typed.
        fleet.fleet.getJSONObject("accounts").getJSONObject("acme").getJSONObject("users").put("fleet admin", "se cret&+#");
        // Puts the new user into the data file the server serves from.
        fleet.write();
        // Through this address login.php passes at once, and every later request waits for release
        // or five seconds.
        util.addpreferences(context, "ipaddress", fleet.stall());
        // Reported before the click, so the login query carries lat=17.5&lng=78.5.
        reportFix(17.5, 78.5);

        clickSignIn("acme", "fleet admin", "se cret&+#");
        // A stored username marks the login as accepted while the group and vehicle fetches are
        // still held.
        AppRun.until(() -> util.getpreferencevalue(context, "username") != null);
        // The screen stays free while the groups and vehicles are fetched.
        assertEquals(0, fleet.gaveUp.get());
        // Lets the held group and vehicle requests through so Home can open.
        fleet.release.countDown();

        assertEquals(Home.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
        assertEquals("fleet admin", util.getpreferencevalue(context, "username"));
        // Copied from the account's maptype in the fleet data.
        assertEquals("google", util.getpreferencevalue(context, "maptype"));
        // G1 and G2 are the account's groups; V1 to V3 are G1's vehicles in the rule's data, and
        // V4 belongs to G2 only.
        assertEquals(new HashSet<>(Arrays.asList("G1", "G2")), databaseutil.getgroups(context));
        assertEquals(new HashSet<>(Arrays.asList("V1", "V2", "V3")), databaseutil.getvehicles(context, "G1"));
        String request = fleet.request("login.php");
        assertTrue(request, request.contains("userID=fleet admin&password=se cret&+#&imei=") && request.contains("lat=17.5&lng=78.5&tokenid=push-token-7"));
    }

    @Test
    public void locationGrantedOnlyInTheSecondRequestOfAFreshInstallIsSentWithTheLogin() throws Exception {
        // Denied and the activity rebuilt, so this Login starts the way a fresh install does,
        // without location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login = Robolectric.buildActivity(Login.class).setup().get();
        ShadowLooper.idleMainLooper();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The first answer grants phone state but denies location, so no position can be taken
        // yet.
        login.onRequestPermissionsResult(418, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // The grant is set in the shadow first, so Login finds it when it checks after the second
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login.onRequestPermissionsResult(108, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // Only a fix reported after the late grant can be the one whose 17.6, 78.6 the login query
        // carries.
        reportFix(17.6, 78.6);

        clickSignIn("acme", "admin", "secret");
        String request = fleet.request("login.php");
        assertTrue(request, request.contains("lat=17.6&lng=78.6"));
    }
}
