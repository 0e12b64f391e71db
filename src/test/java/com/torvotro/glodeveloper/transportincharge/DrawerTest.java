/*
 * Tests Home's drawer actions for a signed-in session: the breakdown and overspeed reports loaded
 * into a webview, the version check that prompts for an update, and logout. The TestFleet rule
 * supplies the data the app's requests are answered from and records those requests; each test
 * signs in first. Pages are checked by loading the URL the webview screen was given.
 */
package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The Robolectric application, for preferences, system services and the local database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * fleet.fleet and addFix change the served data, write publishes it, and server.requests and
     * request show what the app asked for.
     */
    @Rule
    public final TestFleet fleet = new TestFleet();

    @Before
    public void signIn() throws Exception {
        fleet.signedIn();
    }

    /**
     * Calls Home's drawer listener directly with the menu item.
     */
    private static void choose(Home home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The page the webview that the app opens with this intent loads. */
    private static String loadedPage(Intent intent) {
        // Starts the webview screen with the app's Intent, checks it loaded exactly the "url"
        // extra, then fetches that URL to get the page's text.
        webview screen = Robolectric.buildActivity(webview.class, intent).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(intent.getStringExtra("url"), url);
        return util.getdatafromurl(url);
    }

    @Test
    public void breakdownAndOverspeedShowTheServersPagesForTheChosenGroup() throws Exception {
        // Noon today, so the fix falls on today whenever the test runs; the offset passed is (noon
        // − now) in seconds, negative after noon.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        fleet.addFix("V1", (noon.getTimeInMillis() - System.currentTimeMillis()) / 1000, 17.5, 78.5, 80, 0);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        choose(home, R.id.breakdown);
        // With no group chosen, the breakdown item only shows this dialog.
        assertEquals("Please Select Group ", message(ShadowAlertDialog.getLatestAlertDialog()));

        // Sets both the static field and the preference to select group G1.
        GroupsAndVehicles.selectedGroupID = "G1";
        util.addpreferences(context, "selectedgroup", "G1");
        choose(home, R.id.breakdown);
        String breakdowns = loadedPage(AppRun.nextStartedActivity());
        // V3 is listed as a breakdown while V1, moving at 80, is not.
        assertTrue(breakdowns, breakdowns.contains("<td>V3</td>") && !breakdowns.contains("<td>V1</td>"));

        choose(home, R.id.overspeed);
        // Overspeed first asks for a date; its callback is called directly with today's date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DAY_OF_MONTH));
        String overspeed = loadedPage(AppRun.nextStartedActivity());
        // The page lists V1 at 80 KMPH and not the other speed.
        assertTrue(overspeed, overspeed.contains("<td>V1</td>") && overspeed.contains("80 KMPH") && !overspeed.contains("40 KMPH"));
    }

    /**
     * Waits until the server has seen the version request, allows 200 ms more for the reply, then
     * runs what the reply posted to the main thread.
     */
    private Home homeAfterVersionCheck() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        for (int i = 0; i < 100 && fleet.server.requests().stream().noneMatch(r -> r.contains("currentapplicationversion")); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void newerServerVersionAsksForAnUpdateAndTheSameVersionDoesNot() throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        homeAfterVersionCheck();
        // The served version matches, so no notification is posted.
        assertEquals(0, shadowOf(notifications).size());

        // Publishes a newer version "1.1" so the next check sees it.
        fleet.fleet.put("version", "1.1");
        fleet.write();
        homeAfterVersionCheck();
        // The update shows as a dialog titled "Update Required" and as exactly one notification.
        AppRun.until(() -> shadowOf(notifications).size() > 0);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Required", shadowOf(update).getTitle().toString());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void logoutCancelKeepsTheSessionAndOkClearsItAndTellsTheServer() throws Exception {
        // Gives logout local groups to clear.
        databaseutil.insertvehicle(context, "G1", "V1");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        choose(home, R.id.logout);
        // Cancel keeps the session, so "admin" is still stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("admin", util.getpreferencevalue(context, "username"));

        choose(home, R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK starts Login and clears the username, the accountID preference and the static
        // accountID; the groups table is emptied off the test thread, polled up to five seconds.
        assertEquals(Login.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
        assertNull(util.getpreferencevalue(context, "username"));
        assertNull(util.getpreferencevalue(context, "accountID"));
        assertNull(GroupsAndVehicles.accountID);
        for (int i = 0; i < 100 && !databaseutil.getgroups(context).isEmpty(); i++) Thread.sleep(50);
        assertTrue(databaseutil.getgroups(context).isEmpty());
        assertNotNull(fleet.request("logout.php"));
    }
}
