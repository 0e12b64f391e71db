package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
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
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestFleet fleet = new TestFleet();
    private Login login;

    @Before
    public void openLogin() throws Exception {
        util.addpreferences(context, "ipaddress", "http://localhost:18080/");
        util.addpreferences(context, "token", "push-token-7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login = Robolectric.buildActivity(Login.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private String signIn(String account, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button).performClick();
        AppRun.until(() -> login.findViewById(R.id.button).getVisibility() == android.view.View.VISIBLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void emptyAccountOrPasswordAndWrongPasswordAreRefused() throws Exception {
        assertEquals("Account cannot be Empty", signIn(" ", "admin", "secret"));
        assertEquals("Password cannot be Empty", signIn("acme", "admin", ""));
        assertEquals("Incorrect login credentials", signIn("acme", "admin", "wrong"));
        assertEquals(null, util.getpreferencevalue(context, "username"));
    }

    @Test
    public void rightCredentialsStoreTheSessionAndTheFleetAndOpenHome() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(17.5);
        fix.setLongitude(78.5);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        signIn("acme", "", "secret");

        assertEquals(Home.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
        assertEquals("admin", util.getpreferencevalue(context, "username"));
        assertEquals("google", util.getpreferencevalue(context, "maptype"));
        assertEquals(new HashSet<>(Arrays.asList("G1", "G2")), databaseutil.getgroups(context));
        assertEquals(new HashSet<>(Arrays.asList("V1", "V2", "V3")), databaseutil.getvehicles(context, "G1"));
        String request = fleet.server.requests().stream().filter(r -> r.contains("login.php")).findFirst().get();
        assertTrue(request, request.contains("userID=admin&password=secret") && request.contains("lat=17.5&lng=78.5&tokenid=push-token-7"));
    }
}
