/*
 * Shows one vehicle's recorded route for a single day on a Google map and can replay it point by
 * point. onCreate reads the day and vehicle from the launching intent and the server address and
 * account from preferences, then asks for the map. onMapReady sets up the map and starts the
 * gethistory task, which downloads the points, draws the start and end markers and the whole
 * route, and fills plotpoints and latlngmap. The play button calls playhistory, which starts,
 * pauses or resumes animateMarker. That method moves one marker along plotpoints every 200 ms, and
 * loopcounter holds its position across pauses.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class History extends AppCompatActivity implements OnMapReadyCallback {

    GoogleMap mGoogleMap;
    SupportMapFragment mapFrag;
    RecyclerView recyclerView;
    String date, vehicleID, ipaddress, accountID;
    String userID, group;
    /**
     * Route points in server order. gethistory fills this list and the replay walks it, with
     * loopcounter as the index.
     */
    List<LatLng> plotpoints = new ArrayList<>();
    /**
     * Per-point details stored as "time#speed#heading" under the same index as plotpoints. For
     * speed 40 and heading 90.0 the value is the time followed by "#40#90.0".
     */
    Map<Integer, String> latlngmap = new HashMap<Integer, String>();
    /**
     * Replay marker, added on the first play press and reused for every later replay.
     */
    Marker marker;
    /**
     * Each animateMarker call replaces this handler, and pausing removes the pending tick from
     * whichever handler is current.
     */
    Handler handler;
    FloatingActionButton play;
    /**
     * playing follows the button, and true shows the pause icon. isPlaying is true from the first
     * replay tick until the end of the route has been passed, and playhistory uses it to decide
     * whether a press starts a new replay or pauses or resumes the current one.
     */
    boolean playing = false, isPlaying = false;
    /**
     * Index of the next point the replay shows; it is reset to 0 only after the end of the route.
     */
    int loopcounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        util.println(null, "History activity started ");
        recyclerView = findViewById(R.id.recyclerView4);
        recyclerView.setHasFixedSize(true);
        util.displaypoweredby(this, recyclerView);
        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
        final FloatingActionButton maptype = findViewById(R.id.fab);
        play = findViewById(R.id.floatingActionButton);

        maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                util.showMapTypeSelectorDialog(mGoogleMap, History.this);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.println("DEBUG", "Play button clicked in history activity");
                playhistory();

            }
        });

        // The launching intent must carry "date" and "vehicleID" extras. gethistory builds its
        // request from these and the preference values below.
        date = getIntent().getExtras().getString("date");
        vehicleID = getIntent().getExtras().getString("vehicleID");
        ipaddress = util.getpreferencevalue(History.this, "ipaddress");
        accountID = util.getpreferencevalue(History.this, "accountID");
        userID = util.getpreferencevalue(History.this, "username");
        group = util.getpreferencevalue(History.this, "selectedgroup");

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.setIndoorEnabled(true);
        // Keeps 140 px clear at the bottom of the map, so the map controls and the camera centre
        // sit above that strip.
        mGoogleMap.setPadding(0, 0, 0, 140);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        // Wide starting view, shown until the history arrives and the camera moves to the route.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17.4299622, 78.4605035), 3.5f));
        // The download starts only here, once the map exists, because onPostExecute draws straight
        // onto mGoogleMap.
        if (util.isNetworkAvailable(History.this)) {
            new gethistory(this).execute();
        } else {
            util.showinformationDialog(this, "Internet Connection lost", "INFORMATION");

        }
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                // Returning null keeps the default info window frame and fills it with the view
                // from getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = null;
                try {
                    v = getLayoutInflater().inflate(R.layout.info_window, null);
                    // Get the title and position from the marker
                    String title = marker.getTitle();
                    marker.getPosition();

                    TextView infoText = v.findViewById(R.id.info_text);

                    infoText.setTextColor(Color.BLACK);
                    infoText.setTypeface(null, Typeface.BOLD);
                    infoText.setText(title);
                } catch (NullPointerException e) {

                    e.printStackTrace();
                }
                return v;
            }
        });
        // Tapping an open info window closes it.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });
    }

    /**
     * Fetches and draws the day's route. The constructor runs on the main thread and shows a modal
     * progress dialog. onPostExecute dismisses that dialog first on every path, before it checks
     * the result.
     */
    class gethistory extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        Context context;

        public gethistory(Context context) {
            this.context = context;
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setTitle("Please Wait.. ");
            dialog.setMessage("Fetching data..");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String data = null;
            try {
                // %20 is an encoded space, so for date d the query asks for fromDate "d 00:00:00"
                // to toDate "d 23:59:59", which covers the whole day.
                String url = ipaddress + "callerlocation/vehicleHistory.php?accountID=" + accountID + "&vehicleID=" + vehicleID + "&fromDate=" + date + "%2000:00:00&toDate=" + date + "%2023:59:59";
                System.out.println("URL " + url);
                data = util.getdatafromurl(url);
            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR", e.getMessage());
            }

            // Null here means the request threw, and onPostExecute reports that as an error.
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            if (dialog.isShowing()) dialog.dismiss();
            if (data == null) {
                util.showinformationDialog(context, "Something went wrong..", "ERROR");
                return;
            }
            // The text NOINTERNET is handled as a lost connection rather than parsed as JSON.
            if (data.equalsIgnoreCase("NOINTERNET")) {
                util.showinformationDialog(context, "INTERNET CONNECTION LOST", "INFORMATION");

                return;
            }
            try {

                // Clearing removes markers and lines from an earlier load. plotpoints is cleared
                // before the size check, so an answer that is too short leaves the replay with no
                // points.
                mGoogleMap.clear();
                PolylineOptions poly1 = new PolylineOptions();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                JSONObject job = new JSONObject(data);
                JSONArray array = job.getJSONArray("markers");
                plotpoints.clear();
                // At least two entries are needed. With two or more, the start and end markers
                // land on different indices and the replay has a route; with 0 or 1 entries
                // nothing is drawn.
                if (array == null || !(array.length() > 1)) {
                    util.println(null, "Data not available");
                    util.showinformationDialog(context, "History data not available ", "INFORMATION");
                    return;

                }
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is an array of [latitude, longitude, time, speed, heading]. A
                    // missing or wrongly typed element throws, and the error dialog below is
                    // shown.
                    JSONArray jobres = array.getJSONArray(i);
                    double latitude = jobres.getDouble(0);
                    double longitude = jobres.getDouble(1);
                    String date1 = jobres.getString(2);
                    int speed = jobres.getInt(3);
                    double heading = jobres.getDouble(4);
                    if (i == 0) {
                        MarkerOptions startpoint = new MarkerOptions();
                        startpoint.position(new LatLng(latitude, longitude));
                        // The bounds animation after the loop takes over from this zoom-12 move
                        // onto the first point.
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12));
                        util.println("DEBUG", " trip start latlng " + latitude + "/" + longitude);
                        startpoint.title(vehicleID + "  Trip Start location");
                        startpoint.icon(BitmapDescriptorFactory.fromResource(R.drawable.gvk1));
                        mGoogleMap.addMarker(startpoint);
                    } else if (i == (array.length() - 1)) {
                        util.println("DEBUG", " trip end latlng " + latitude + "/" + longitude);
                        MarkerOptions endpoint = new MarkerOptions();
                        endpoint.position(new LatLng(latitude, longitude));
                        endpoint.title(vehicleID + "  Trip End location");
                        endpoint.icon(BitmapDescriptorFactory.fromResource(R.drawable.gvk));
                        mGoogleMap.addMarker(endpoint);
                    }
                    plotpoints.add(new LatLng(latitude, longitude));
                    // Keyed by the point's index in plotpoints, so points with the same coordinates
                    // keep their own time and speed.
                    latlngmap.put(i, date1 + "#" + speed + "#" + heading);
                    builder.include(new LatLng(latitude, longitude));

                }
                LatLngBounds bounds = builder.build();
                // Fits all points into a 300 by 300 pixel box with 16 px of padding.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, 16));
                poilylinePlot(plotpoints, poly1);

            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR", e.getMessage());
                util.showinformationDialog(context, "Something went wrong..", "ERROR");
            }
        }

        /**
         * Draws the full route as one polyline, 5 px wide, in the logo colour. The replay later
         * draws its green line on top of it.
         */
        public void poilylinePlot(List<LatLng> listLatLng, PolylineOptions poly) {
            if (listLatLng != null) {
                try {
                    // Adding route points to the polyline
                    poly.addAll(listLatLng);
                    // Setting properties of the polyline
                    poly.width(5);
                    poly.color(context.getResources().getColor(R.color.logocolor));
                    // Adding the polyline to the map
                    mGoogleMap.addPolyline(poly);
                } catch (Exception e) {
                    e.printStackTrace();
                    util.println("ERROR", e.getMessage());
                }
            }
        }
    }

    /**
     * Toggles playing first and then picks the action. With no replay running, it starts one from
     * loopcounter. While a replay runs, the new state decides between pausing, which drops the
     * pending tick, and resuming. For example, the first press starts, the second pauses at
     * loopcounter 12, and the third resumes at point 12.
     */
    public void playhistory() {
        try {
            if (!playing) {
                playing = true;
                play.setImageResource(R.drawable.pause);
            } else {
                playing = false;
                play.setImageResource(R.drawable.play);
            }
            // The replay needs two or more points, which gethistory provides when it succeeds.
            // Before the download finishes, or after a short answer, this branch is skipped.
            if (plotpoints.size() > 1) {
                // Each start or resume gets a new green line, so after a pause the green trail
                // restarts at the resume point.
                PolylineOptions poly = new PolylineOptions().width(5).color(Color.GREEN);
                MarkerOptions options = new MarkerOptions().position(plotpoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.defaultmarker));
                // A marker from an earlier replay is kept and moved, so a second replay does not
                // add another one.
                if (marker == null) {
                    marker = mGoogleMap.addMarker(options);
                }

                if (!isPlaying) {
                    animateMarker(marker, poly);
                } else {
                    util.println("DEBUG", "History animation is going on.. second time initialised");
                    if (!playing) {
                        util.println("DEBUG", "User pressed pause key at loop counter " + loopcounter);
                        util.println(null, "Trying to pause activity at " + loopcounter);
                        handler.removeMessages(0);

                    } else {
                        util.println("DEBUG", "User pressed resume key at loop counter " + loopcounter);
                        util.println(null, "Trying to resume activity at " + loopcounter);
                        animateMarker(marker, poly);
                    }
                }
            } else {
                // Nothing to replay, so the button stays at play.
                playing = false;
                play.setImageResource(R.drawable.play);
                util.showinformationDialog(this, "No data ", "INFORMATION");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending replay ticks while the activity is paused. loopcounter keeps its position,
        // and the button shows play, so that its next press resumes the replay.
        if (handler != null) handler.removeMessages(0);
        playing = false;
        play.setImageResource(R.drawable.play);
    }

    /**
     * Runs a runnable that posts itself on a new handler. Each tick shows point loopcounter with
     * its time, speed and heading, extends the green polyline, and posts itself again 200 ms
     * later, so 300 points take about 60 seconds. builder is local, so the camera centres on the
     * points covered since this call, not since the start of the route.
     */
    private void animateMarker(final Marker marker, final PolylineOptions poly) {

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        mGoogleMap.getProjection();

        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                isPlaying = true;
                long elapsed = SystemClock.uptimeMillis() - start;
                // With a divisor of 500,000,000 ms, t stays below 1 for about 139 hours. In
                // practice the loop ends through the loopcounter check, not the t check.
                float t = interpolator.getInterpolation((float) elapsed / 500000000f);
                // Reached on the tick after the last point has been shown. Resetting loopcounter
                // and isPlaying makes the next press replay from the start.
                if (loopcounter == plotpoints.size()) {
                    util.println("DEBUG", "loop counter max size reached stoping playback ");
                    isPlaying = false;
                    playing = false;
                    play.setImageResource(R.drawable.play);
                    loopcounter = 0;
                    return;
                }
                if (loopcounter < plotpoints.size()) {
                    try {
                        // latlngmap uses the same index as plotpoints, so each point gets its own
                        // time and speed.
                        String[] info = latlngmap.get(loopcounter).split("#");
                        String date1 = info[0];
                        String speed = info[1];
                        float heading = Float.parseFloat(info[2]);
                        System.out.println("date " + date1 + " speed " + speed + " heading " + heading);
                        String info1 = "Vehicle ID: " + vehicleID + "\nSpeed :" + speed + " KMPH\nTime :" + date1;
                        marker.setTitle(info1);
                        // Centring the icon on the point makes the heading rotation turn it around
                        // the vehicle's position.
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setRotation(heading);
                        builder.include(plotpoints.get(loopcounter));
                        // poly keeps every point added so far, so each tick adds another polyline
                        // that holds the whole trail up to this point.
                        mGoogleMap.addPolyline(poly.add(plotpoints.get(loopcounter)));
                        marker.setPosition(plotpoints.get(loopcounter));
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(builder.build().getCenter()));
                        // Advanced only after the point has been drawn, so a pause leaves it at
                        // the next point to show.
                        loopcounter++;
                        // Reopens the info window so it shows the updated title at each step.
                        marker.showInfoWindow();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
                if (t < 1.0) {
                    // Post again 200 ms later.
                    handler.postDelayed(this, 200);
                } else {
                    marker.setVisible(true);
                }
            }
        });
    }

}
