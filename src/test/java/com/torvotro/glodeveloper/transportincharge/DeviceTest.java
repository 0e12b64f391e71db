/*
 * Tests Home's device-facing features with no signed-in session: the map-type chooser, the
 * battery-optimisation button, the app's notification settings, bug-report mail, the rating
 * prompt, and Splash's rotation of daily log files. GroupsAndVehicles holds static session state,
 * which is cleared before each test so nothing from an earlier test carries over. Dialogs are
 * driven through Robolectric's shadows, and Intents the app starts are read back through
 * shadowOf(activity).
 */
package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The Robolectric application, through which preferences and system services are read and set.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noSession() {
        // Both clear calls run, so neither part of the static group and vehicle state survives.
        GroupsAndVehicles.clearAll();
        GroupsAndVehicles.clearalldata();
    }

    /**
     * Idles the main looper so work Home posts while starting has run before assertions.
     */
    private static Home openHome() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Opens the chooser from the floating button and clicks a row of its list, passing the
     * position as both position and id.
     */
    private static void chooseMapType(Home home, int item) {
        home.findViewById(R.id.fab).performClick();
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices, item, item);
    }

    @Test
    public void mapButtonChoosesTheMapTypeOrTurnsTrafficOn() {
        Home home = openHome();
        // Rows 0 to 3 of the chooser map to these types; row 4 is traffic.
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
        // Going from terrain down to normal makes each choice differ from the one before and
        // leaves normal set before the traffic row.
        for (int item = 3; item >= 0; item--) {
            chooseMapType(home, item);
            assertEquals(types[item], home.mGoogleMap.getMapType());
        }
        // Row 4 turns traffic on without changing the map type, which stays normal.
        chooseMapType(home, 4);
        assertTrue(home.mGoogleMap.isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, home.mGoogleMap.getMapType());
    }

    @Test
    public void batteryButtonShowsWhileOptimisedAndOpensTheSettings() {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // While the app is exempt from battery optimisation the button stays invisible; once it is
        // not exempt, the button shows and its dialog's positive button opens the system settings.
        shadowOf(power).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        assertEquals(View.INVISIBLE, openHome().findViewById(R.id.battery).getVisibility());

        shadowOf(power).setIgnoringBatteryOptimizations(context.getPackageName(), false);
        Home home = openHome();
        View battery = home.findViewById(R.id.battery);
        assertEquals(View.VISIBLE, battery.getVisibility());
        battery.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * Calls Home's drawer listener directly with the menu item, so the drawer need not be opened.
     */
    private static void drawer(Home home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    @Test
    public void notificationSettingsOpenTheSystemsSettingsForThisApp() {
        Home home = openHome();
        drawer(home, R.id.settings);
        Intent settings = shadowOf(home).getNextStartedActivity();
        // The extra key is the platform's Settings.EXTRA_APP_PACKAGE, naming this app's package.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(context.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void reportBugMailsTheCommentWithTodaysLogAndStoresFeedback() {
        // Writes a log line first so today's log file exists to be attached.
        util.println(null, "before the report");
        Home home = openHome();
        drawer(home, R.id.reportbug);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.comments)).setText("map is slow");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The mail is wrapped in a chooser; the real ACTION_SEND Intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("User input: map is slow"));
        // The log goes out as a content URI from the app's provider; the file is named by the
        // epoch of today's date, like "1700000000.log".
        Uri log = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        assertEquals("com.torvotro.glodeveloper.transportincharge.provider", log.getAuthority());
        assertTrue(log.getPath(), log.getPath().endsWith(util.getdateepoch(util.getcurrentdateString(null), null) + ".log"));
        assertEquals("submit", util.getpreferencevalue(context, "feedback"));
    }

    @Test
    public void ratingIsAskedAfterTenHoursOfUseUntilNeverAskAgain() {
        // 35999 s is one second short of ten hours (36000 s); opening Home adds 60 and stores
        // 36059, but this first open shows no prompt.
        util.addpreferences(context, "appusagetime", "35999");
        openHome();
        assertEquals("36059", util.getpreferencevalue(context, "appusagetime"));
        // Other dialogs may be open, so only a dialog with the rating title counts.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && "Rate Transport Incharge ".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        openHome();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Transport Incharge ", shadowOf(rating).getTitle().toString());
        // "Never" stores "submit" as feedback, after which no later open asks again.
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("submit", util.getpreferencevalue(context, "feedback"));

        // Clears dialogs left by earlier opens so the last check sees only what the third open
        // shows.
        ShadowAlertDialog.reset();
        openHome();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logsGoToTodaysFileAndStartUpDeletesThoseOlderThanNoofdays() throws Exception {
        // Log files sit under external storage in transportincharge/logs, named by the epoch of
        // their day plus ".log".
        File logs = new File(Environment.getExternalStorageDirectory(), "transportincharge/logs");
        logs.mkdirs();
        long today = util.getdateepoch(util.getcurrentdateString(null), null);
        // Eight days old should be deleted and six days old kept, so the limit in force lies
        // between them.
        File eightDays = new File(logs, (today - 8 * 86400) + ".log"), sixDays = new File(logs, (today - 6 * 86400) + ".log");
        eightDays.createNewFile();
        sixDays.createNewFile();

        Robolectric.buildActivity(Splash.class).setup();
        // Deletion runs off the test thread; polls up to five seconds.
        for (int i = 0; i < 100 && eightDays.exists(); i++) Thread.sleep(50);
        assertFalse(eightDays.exists());
        assertTrue(sixDays.exists());
        String todays = new String(Files.readAllBytes(new File(logs, today + ".log").toPath()), StandardCharsets.UTF_8);
        // Log lines carry "-> LEVEL: message", here from Splash's own check.
        assertTrue(todays.contains("-> INFO: Checking for previous log files"));
    }
}
