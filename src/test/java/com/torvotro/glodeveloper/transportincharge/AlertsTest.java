/*
 * Tests the push-alert path under Robolectric, from the messaging service storing tokens and
 * alerts, through the alert list screen, to the alert map screen that finds the place named in an
 * alert. The service and activities share preferences and the local database with the test through
 * the application context, so each test writes through one side and reads back through the other.
 * Steps that finish on other threads are awaited by polling or through AppRun.until, bounded in
 * time.
 */
package com.torvotro.glodeveloper.transportincharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.torvotro.glodeveloper.transportincharge.Database.Database;
import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * The Robolectric application, the same context the service and activities use, so preferences
     * and database rows they write can be read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the service through Robolectric's create step so it has a working context for
     * preferences, the database and the notification manager.
     */
    private MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * A data-only message carrying the two keys onMessageReceived reads; the builder's "token"
     * argument is the message's destination, not a push token.
     */
    private static RemoteMessage alert(String title, String message) {
        return new RemoteMessage.Builder("token").addData("title", title).addData("message", message).build();
    }

    @Test
    public void deliveredTokenIsStoredWhereLoginReadsIt() {
        service().onNewToken("push-token-1");
        assertEquals("push-token-1", util.getpreferencevalue(context, "token"));
    }

    @Test
    public void alertIsStoredOnceAndItsNotificationOpensTheAlertMap() {
        MyFirebaseMessagingService service = service();
        service.onMessageReceived(alert("Overspeed", "V12 at 80 http://maps?q=17.4,78.4"));
        service.onMessageReceived(alert("Overspeed", "V12 at 81 http://maps?q=17.4,78.4"));

        assertEquals(Collections.singletonList("Overspeed"), databaseutil.getnotificationsitem(context, "title"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps the PendingIntent of the first posted notification to get the Intent it would
        // start.
        Intent opens = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Overspeed", opens.getStringExtra("title"));
    }

    /**
     * Writes a row directly with a chosen timestamp, bypassing insertnotification, so a row's age
     * can be set; timestamps are epoch seconds, 86400 per day.
     */
    private void storeAlert(String title, long timestamp) {
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        db.execSQL("insert into notifications(title,message,timestamp) values(?,?,?)",
                new Object[]{title, "V1 " + title, String.valueOf(timestamp)});
        db.close();
    }

    @Test
    public void listShowsLatestFirstAndPrunesPastTheLimitAndOlderThanADay() throws Exception {
        // Keep at most two alerts.
        util.addpreferences(context, "noofnotifications", "2");
        long now = util.getcurrentepoch();
        // Worked case: one row two days old plus three from the last minute, with a limit of two.
        storeAlert("two days old", now - 2 * 86400);
        storeAlert("first", now - 30);
        storeAlert("second", now - 20);
        storeAlert("third", now - 10);

        Notificationlist list = Robolectric.buildActivity(Notificationlist.class).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // All four rows are still listed, so the first display is read before pruning takes
        // effect.
        assertEquals(4, rows.getAdapter().getCount());
        TextView firstTitle = rows.getAdapter().getView(0, null, rows).findViewById(R.id.title);
        TextView firstTime = rows.getAdapter().getView(0, null, rows).findViewById(R.id.time);
        // Latest first: "third", at now - 10, outranks "second" (now - 20) and "first" (now - 30).
        assertEquals("third", firstTitle.getText().toString());
        assertEquals(util.getdate(now - 10, "dd-MMMM-yyyy hh:mm:ss a"), firstTime.getText().toString());

        // Polls up to 100 × 50 ms for pruning to finish off the test thread; it should drop the
        // two-day-old row and "first", which falls past the limit.
        for (int i = 0; i < 100 && databaseutil.getnotificationsitem(context, "title").size() > 2; i++) Thread.sleep(50);
        assertEquals(Arrays.asList("third", "second"), databaseutil.getnotificationsitem(context, "title"));
    }

    /**
     * The alert text goes in under "data", not "message"; idling the main looper runs what the
     * screen posts while starting.
     */
    private static NotificationActivity openAlert(String title, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("title", title).putExtra("data", message);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The alert map is set up asynchronously, so the screen is returned only once mGoogleMap is
     * set, or after AppRun's ten-second bound.
     */
    private static NotificationActivity openAlert(String title) throws InterruptedException {
        NotificationActivity activity = openAlert(title, "V12 alert http://maps?q=17.4,78.4");
        AppRun.until(() -> activity.mGoogleMap != null);
        return activity;
    }

    /** The device's geocoder, which knows one street for every place; it keeps the thread that asked. */
    @Implements(Geocoder.class)
    public static class OneStreetGeocoder {
        /**
         * Static so the test can read, after the screen has run, which thread made the lookup.
         */
        static Thread asker;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            asker = Thread.currentThread();
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Road 1");
            address.setLocality("Hyderabad");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneStreetGeocoder.class)
    public void alertMapShowsThePlaceAndItsInfoWindowOpensLiveTrackingOrSplash() throws Exception {
        // Stores "google" as the map type before the screen opens.
        util.addpreferences(context, "maptype", "google");

        NotificationActivity speed = openAlert("Overspeed");
        // The place is looked up off the main thread, which the network would hold.
        org.junit.Assert.assertNotSame(android.os.Looper.getMainLooper().getThread(), OneStreetGeocoder.asker);
        Marker marker = speed.mGoogleMap.getMarkers().get(0);
        assertEquals(17.4, marker.getPosition().latitude, 1e-9);
        assertTrue(marker.getTitle(), marker.getTitle().startsWith("Overspeed\nVehId:V12\nAddress:Road 1,Hyderabad"));
        // An Overspeed marker's info window opens live tracking for V12, while the "Geofence exit"
        // alert below leads to Splash.
        speed.mGoogleMap.clickInfoWindow(marker);
        Intent next = shadowOf(speed).getNextStartedActivity();
        assertEquals(livetracking.class.getName(), next.getComponent().getClassName());
        assertEquals("V12", next.getStringExtra("vehicleID"));

        NotificationActivity other = openAlert("Geofence exit");
        other.mGoogleMap.clickInfoWindow(other.mGoogleMap.getMarkers().get(0));
        assertEquals(Splash.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertWithoutAPlaceSaysSo() {
        openAlert("Ignition on", "V12 ignition on");
        assertEquals(context.getString(R.string.errormsg), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
