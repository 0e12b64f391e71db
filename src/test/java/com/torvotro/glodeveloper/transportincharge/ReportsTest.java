/*
 * Exercises the reports screen against the TestFleet data. Setup stores a signed-in session for
 * acme/admin, puts V1 to V3 in G1 and V4 in G2 in the local database, and selects G1. It opens
 * Home, picks the reports drawer item and builds ReportActivity from the intent Home started.
 * Tests pick a vehicle, start a report by button or through the date and time dialogs, and read
 * the result either as flattened RecyclerView rows or as the query the server received. The route
 * tests go on to History and check its markers, its polyline and its play, pause and resume
 * button.
 */
package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its before step starts the server with V1 moving, V2 stopped and V3 offline, so each report
     * below has known fixes to work from.
     */
    @Rule
    public final TestFleet fleet = new TestFleet();
    /**
     * Replaced by openReports and by the test that rebuilds the screen with another saved group.
     */
    private ReportActivity reports;

    @Before
    public void signInWithALocalFleet() throws Exception {
        // Stores the address, account and user both in preferences and in GroupsAndVehicles'
        // static fields, as a real sign-in leaves them.
        fleet.signedIn();
        // Makes the group spinner start on G1, so the vehicle spinner lists V1 to V3.
        util.addpreferences(context, "selectedgroup", "G1");
        for (String vehicle : new String[]{"V1", "V2", "V3"}) databaseutil.insertvehicle(context, "G1", vehicle);
        // V4 goes in G2 only, so it never shows among G1's vehicles.
        databaseutil.insertvehicle(context, "G2", "V4");
        openReports();
    }

    /**
     * Reaches the screen through Home's drawer, which also checks that the reports item starts
     * ReportActivity. The activity is built from that very intent so that it sees the same extras.
     */
    private void openReports() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.reports));
        Intent opened = AppRun.nextStartedActivity();
        assertEquals(ReportActivity.class.getName(), opened.getComponent().getClassName());
        reports = Robolectric.buildActivity(ReportActivity.class, opened).setup().get();
        // Runs work that the screen's creation posted, such as filling its spinners.
        ShadowLooper.idleMainLooper();
    }

    /**
     * An unknown vehicle gives index -1. Passing false sets the selection without animation, and
     * idling lets the selection listener run before the caller clicks.
     */
    private void choose(String vehicle) {
        Spinner vehicles = reports.findViewById(R.id.spinner2);
        vehicles.setSelection(AppRun.items(vehicles).indexOf(vehicle), false);
        ShadowLooper.idleMainLooper();
    }

    /** The report's rows, each as its texts joined by "|", once count rows are there. */
    private List<String> rows(int count) throws InterruptedException {
        // Serves all tests, including the one that sets its own adapter.
        RecyclerView list = reports.findViewById(R.id.recyclerView3);
        // Waits until an adapter is set and holds at least count items, since reports may fill it
        // only after the server answers.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        list.measure(0, 0);
        // Without a measure and layout pass the list has no view holders. The 2000-pixel height
        // leaves room for every row, because findViewHolderForAdapterPosition finds only rows that
        // were laid out.
        list.layout(0, 0, 600, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = list.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder texts = new StringBuilder();
            // Field order is device, day, distance, start time, start place, end time and end
            // place. Each field is followed by a '|', so an empty end place makes the row end in
            // "||".
            for (int id : new int[]{R.id.deviceID, R.id.travelingtime, R.id.distancetraveled, R.id.tripstarttime,
                    R.id.tripstartlocation, R.id.tripendtime, R.id.tripendlocation}) {
                texts.append(((TextView) row.findViewById(id)).getText()).append('|');
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    private static String today() {
        Calendar now = Calendar.getInstance();
        // Days and months are not zero-padded, and Calendar's months start at 0: 5 March 2026
        // gives "5-3-2026".
        return now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);
    }

    private static void pickToday() {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // Calls the date listener directly with the 0-based month, as the dialog itself would,
        // without pressing a button.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void listsTheLocalFleetAndReportsTheChosenVehicleOverTheLast24Hours() throws Exception {
        assertTrue(AppRun.items(reports.findViewById(R.id.spinner)).containsAll(java.util.Arrays.asList("G1", "G2")));
        List<Object> vehicles = AppRun.items(reports.findViewById(R.id.spinner2));
        // The placeholder entry sits first, before the vehicles read from the local database.
        assertEquals("Select Vehicle ID", vehicles.get(0));
        assertTrue(vehicles.containsAll(java.util.Arrays.asList("V1", "V2", "V3")));

        // Selecting the placeholder and asking for the 24-hour report is refused with an alert
        // instead of a request.
        choose("Select Vehicle ID");
        reports.findViewById(R.id.hrreport).performClick();
        assertEquals("Please select vehicleID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        choose("V1");
        reports.findViewById(R.id.hrreport).performClick();
        String row = rows(1).get(0);
        // V1's two fixes are 0.01° apart in both latitude and longitude, which is about 1.11 km
        // north and 1.06 km east at latitude 17.4. That makes roughly 1.54 km, so the pattern
        // allows 1.5 followed by any digit. Places are printed to four decimals.
        assertTrue(row, row.matches("V1\\|" + today() + "\\|1\\.5\\d KM\\|\\d\\d:\\d\\d:\\d\\d\\|17\\.4000, 78\\.4000\\|\\d\\d:\\d\\d:\\d\\d\\|17\\.4100, 78\\.4100\\|"));

        // A saved group that the local database no longer lists selects the first group.
        util.addpreferences(context, "selectedgroup", "G9");
        reports = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // G9 is not in the spinner, so position 0 stays selected.
        assertEquals(0, ((Spinner) reports.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void aTripWithoutAnEndPlaceShowsItsOtherFields() throws Exception {
        ((RecyclerView) reports.findViewById(R.id.recyclerView3)).setAdapter(new com.torvotro.glodeveloper.transportincharge.Adapter.loadreportdataadapter(
                reports, java.util.Collections.singletonList("V1#16-12-2026#1.50#08:00:00#Road 1#09:00:00#")));
        assertEquals("V1|16-12-2026|1.50 KM|08:00:00|Road 1|09:00:00||", rows(1).get(0));
    }

    /** Picks a date in the date dialog shown, then a time in the time dialog that follows, as a user does. */
    private static void pickDateAndTime(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based. Confirming the date opens the time dialog, which then becomes the
        // latest dialog that the next lines read.
        date.updateDate(year, month, day);
        date.onClick(date, DatePickerDialog.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.onClick(time, TimePickerDialog.BUTTON_POSITIVE);
    }

    @Test
    public void dateAndTimeReportAsksTheChosenSpan() throws Exception {
        choose("V1");
        com.torvotro.glodeveloper.transportincharge.javaclasses.reportfragment menu =
                (com.torvotro.glodeveloper.transportincharge.javaclasses.reportfragment) reports.getFragmentManager().findFragmentById(R.id.view);
        menu.selectdateandtime(reports);
        // The first pick is the span's start and the second its end.
        pickDateAndTime(2026, 11, 15, 8, 30);
        pickDateAndTime(2026, 11, 16, 18, 5);

        String request = fleet.request("distanceIdle.php");
        // Month 11 becomes 12, and neither hours nor minutes are padded: 8:30 is sent as 8:30:00
        // and 18:05 as 18:5:00.
        assertTrue(request, request.endsWith("&fromDate=15-12-2026 8:30:00&toDate=16-12-2026 18:5:00"));
    }

    @Test
    public void allVehiclesAndSingleVehicleReportsAskADay() throws Exception {
        // This button asks for all vehicles for one day. rows(2) waits for at least two rows,
        // because V1 and V2 both have fixes today.
        reports.findViewById(R.id.floatingActionButton2).performClick();
        pickToday();
        List<String> all = rows(2);
        assertTrue(all.toString(), all.stream().anyMatch(row -> row.startsWith("V1|" + today() + "|1.5"))
                && all.stream().anyMatch(row -> row.startsWith("V2|" + today() + "|0.00 KM|")));

        // A fresh screen is opened, so the next rows come from the single-vehicle report alone.
        openReports();
        choose("V2");
        reports.findViewById(R.id.floatingActionButton3).performClick();
        pickToday();
        List<String> one = rows(1);
        // Only the chosen vehicle's row comes back, with 0.00 KM for the stopped V2.
        assertEquals(1, one.size());
        assertTrue(one.get(0), one.get(0).startsWith("V2|" + today() + "|0.00 KM|"));
    }

    private static History openHistory(Intent intent) throws InterruptedException {
        History history = Robolectric.buildActivity(History.class, intent).setup().get();
        // Loading counts as done once the map holds at least two markers or the latest alert
        // dialog is no longer the progress dialog, for example when a message has replaced it.
        AppRun.until(() -> history.mGoogleMap != null && history.mGoogleMap.getMarkers().size() >= 2
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return history;
    }

    private static int playIcon(History history) {
        // The resource the play button's drawable was created from, so it can be compared with
        // R.drawable.play or R.drawable.pause.
        return shadowOf(((android.widget.ImageView) history.findViewById(R.id.floatingActionButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void routeButtonOpensTheDaysRouteWhichPlaysPausesAndResumes() throws Exception {
        choose("V1");
        reports.findViewById(R.id.hrreport).performClick();
        rows(1);
        RecyclerView list = reports.findViewById(R.id.recyclerView3);
        // The route button on V1's row starts History with that row's day as the date extra.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.route).performClick();
        Intent route = AppRun.nextStartedActivity();
        assertEquals(today(), route.getStringExtra("date"));

        History history = openHistory(route);
        List<com.google.android.gms.maps.model.Marker> markers = history.mGoogleMap.getMarkers();
        // The first marker is the trip start at V1's first fix and the second is the end at its
        // later fix.
        assertEquals("V1  Trip Start location", markers.get(0).getTitle());
        assertEquals(R.drawable.gvk1, markers.get(0).getIconResource());
        assertEquals(R.drawable.gvk, markers.get(1).getIconResource());
        assertEquals(78.41, markers.get(1).getPosition().longitude, 1e-9);
        // The route line joins just V1's two fixes.
        assertEquals(2, history.mGoogleMap.getPolylines().get(0).getPoints().size());

        android.view.View play = history.findViewById(R.id.floatingActionButton);
        play.performClick();
        ShadowLooper.idleMainLooper();
        // Playing adds a third marker that moves along the route; its title carries the 30 km/h of
        // V1's first fix.
        com.google.android.gms.maps.model.Marker replay = markers.get(2);
        assertTrue(replay.getTitle(), replay.getTitle().startsWith("Vehicle ID: V1\nSpeed :30 KMPH\nTime :"));
        assertEquals(R.drawable.pause, playIcon(history));
        // A second click pauses the replay, so a full second of looper time leaves the marker at
        // the first fix, 17.40.
        play.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(17.40, replay.getPosition().latitude, 1e-9);
        assertEquals(R.drawable.play, playIcon(history));
        // A third click resumes the replay: within a second the marker reaches the last fix,
        // 17.41, and the icon is back to play.
        play.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(17.41, replay.getPosition().latitude, 1e-9);
        assertEquals(R.drawable.play, playIcon(history));
    }

    @Test
    public void aDayWithFewerThanTwoFixesHasNoHistoryToPlay() throws Exception {
        // V2 has a single fix today, which is fewer than the two a route needs.
        History history = openHistory(new Intent(context, History.class).putExtra("date", today()).putExtra("vehicleID", "V2"));
        assertEquals("History data not available ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        history.findViewById(R.id.floatingActionButton).performClick();
        // Play with no route shows a message instead of starting, and the icon stays on play.
        assertEquals("No data ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(R.drawable.play, playIcon(history));
    }
}
