/*
 * Shows one vehicle's live position on a map. It polls a server every 10 seconds for the latest
 * fix, and once per activity start it also fetches the vehicle's power cut and power on events.
 * Each fix is written as a single '#'-separated row into rView1. addmarker then redraws the
 * marker, animatemarker slides it from the previous fix over the poll interval, and rotateMarker
 * eases its rotation at the end. The previous position and heading, the server's icon name, the
 * power event texts and the static first flag carry state from one fix to the next. onPause stops
 * polling and slides, while onResume after a pause and swipe-to-refresh both restart the activity
 * with its own intent and set first, so the first fix is placed without sliding. getdrivingpath
 * can instead spread slides along a decoded driving route.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.torvotro.glodeveloper.transportincharge.Adapter.livetrackingadapter;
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
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class livetracking extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Runs the frames of a slide; onPause clears every callback posted to it.
     */
    Handler slidehandler;
    /**
     * These options are reused for every redraw, so the icon, anchor and rotation from one fix
     * stay in place until the next fix overwrites them.
     */
    MarkerOptions marker1;
    /**
     * Marker added for the most recent fix; slides move this one.
     */
    Marker marker;
    /**
     * Becomes true once a power status reply is parsed; display only starts the check while it is
     * false.
     */
    boolean powercut = false;
    String powercuturl;
    /**
     * Holds either "No Event" or the event time formatted by util.getdate; fetchdatafromurl reads
     * both fields to choose the detail text.
     */
    String poweroff = "No Event";
    String poweron = "No Event";
    SupportMapFragment mapFrag;
    PolylineOptions options;
    boolean start = false;
    /**
     * First word of the vehicle ID extra, set only when display runs; it appears in the detail
     * row.
     */
    String vehicleID;
    String accountID;
    /**
     * Default camera zoom, also used when the user has zoomed out below 10.
     */
    float zoom;
    /**
     * Full trimmed extra, kept with any text after a space.
     */
    String vehicleID1;
    RecyclerView rView1, rView;
    double latitude;
    double longitude;
    /**
     * Icon name from the last fix; a case-insensitive substring check on it picks the drawable.
     */
    String icon = "default";
    /**
     * Last nonzero heading; it is used while speed is 1 or below and as the start of each
     * rotation.
     */
    float prevoiusheading;
    GoogleMap mGoogleMap;
    Handler pollhandler;
    /**
     * refresh is both the poll period and the length of each slide, in ms; previoustime grows by
     * refresh with every fix.
     */
    long refresh, previoustime;
    SwipeRefreshLayout mSwipeRefreshLayout;
    LatLng prevoiuslatlng;
    /**
     * Static, so every instance of the activity shares it; true means the next fix is only placed,
     * not slid.
     */
    static boolean first = true;
    /**
     * Kept so onPause can remove this exact poll task from pollhandler.
     */
    Runnable runnable;
    /**
     * Marker from onMapReady; the next addmarker call clears it off the map.
     */
    Marker startmarker;
    /**
     * Set by onPause; onResume restarts the activity when it is true.
     */
    boolean pause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the title bar and shows the activity full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_livetracking);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String vehicleID = getIntent().getExtras().getString("vehicleID").trim();
        System.out.println("vehicleID1 " + vehicleID);
        vehicleID1 = vehicleID;
        String location = getIntent().getExtras().getString("location").trim();
        System.out.println("vehicleID " + vehicleID + " array " + location);

        // location is expected as "latitude#longitude"; for example "10.5#20.25" gives 10.5 and
        // 20.25, and text that is not a number throws here.
        String points[] = location.split("#");
        latitude = Double.parseDouble(points[0]);
        longitude = Double.parseDouble(points[1]);
        util.println(null, "live tracking VehicleID " + vehicleID + " lat " + latitude + "/" + longitude);
        getSupportActionBar().setTitle("Live Tracking");

        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.livemap);
        mapFrag.getMapAsync(this);

        rView = findViewById(R.id.recyclerView);
        rView.setHasFixedSize(true);

        rView1 = findViewById(R.id.recyclerview1);
        rView1.setHasFixedSize(true);

        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        util.println(null, "Swipe down refresh...");
                        // Set before the restart so the new instance places its first fix without
                        // sliding.
                        first = true;
                        Intent intent = getIntent();
                        // finish followed by startActivity with the same intent rebuilds the
                        // screen and starts a fresh poll from the original extras.
                        finish();
                        startActivity(intent);
                    }
                }
        );

        util.displaypoweredby(this,rView);

        // Queries use only the first word, so an ID such as "AB12 north" becomes "AB12".
        if (vehicleID.contains(" ")) {
            vehicleID = vehicleID.split(" ")[0].trim();
        }

        final FloatingActionButton maptype = findViewById(R.id.fab);
        maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                util.showMapTypeSelectorDialog(mGoogleMap, livetracking.this);
            }
        });

        // Must be set before display, because the poll task reads refresh when it reposts itself
        // and passes it to addmarker as the slide length.
        refresh = 10 * 1000;


        zoom = 15;
        prevoiuslatlng = new LatLng(latitude, longitude);
        prevoiusheading = 0;
        previoustime = util.getcurrentepoch();

        // "Select" means no vehicle was chosen; in that case no polling or power check starts.
        if (!vehicleID.equalsIgnoreCase("Select")) {
            display(vehicleID);
            this.vehicleID = vehicleID;
        } else {
            util.println(null, "VehicleID is not selected ");
        }


        // Stored after display, which reads the same preference itself.
        accountID = util.getpreferencevalue(this, "accountID");
    }

    /**
     * Builds the position and power status URLs from stored preferences and starts polling. Call
     * it once per instance: each call replaces pollhandler and runnable, and onPause removes only
     * the ones held at that moment.
     */
    public void display(String vehicleId) {

        String ipaddress = util.getpreferencevalue(this, "ipaddress");
        String accountID = util.getpreferencevalue(this, "accountID");

        // Same first-word cut as in onCreate, for callers that pass the full ID.
        if (vehicleId.contains(" ")) {
            vehicleId = vehicleId.split(" ")[0];
        }

        final String url = ipaddress + "/callerlocation/LiveEventPerVehicleamby.php?accountID=" + accountID + "&ambyno=" + vehicleId.trim();
        System.out.println("Livetracking url " + url);


        powercuturl = ipaddress + "/callerlocation/PowercutStatusPerVehicle.php?ambyno=" + vehicleId.trim() + "&accountID=" + accountID;
        System.out.println("Power cut url " + powercuturl);


        // Created on the main thread, where each AsyncTask in the poll is executed and delivers
        // its result.
        pollhandler = new Handler();


        // powercut is false on a fresh instance, so this check runs once per activity start and is
        // not repeated with the polls.
        if (!powercut) {
            new checkpowercut(this).execute(powercuturl);
        }

        // Polls the live position every refresh interval
        runnable = new Runnable() {
            public void run() {
                new fetchdatafromurl(livetracking.this).execute(url);
                pollhandler.postDelayed(this, refresh);
            }
        };

        // post runs the first poll at once; each run then schedules the next one refresh ms later.
        pollhandler.post(runnable);
    }


    /**
     * Stops further polls and pending slide frames; a fetch already under way still delivers its
     * result to addmarker.
     */
    protected void onPause() {
        System.out.println("on pause");

        if (pollhandler != null) {
            pause = true;
            start = false;
            pollhandler.removeCallbacks(runnable);
        }
        if (slidehandler != null) {
            pause = true;
            start = false;
            // The slide runnables are anonymous and all repost on slidehandler.
            slidehandler.removeCallbacksAndMessages(null);
        }


        super.onPause();
    }

    /**
     * onResume also runs right after onCreate, while pause is still false, so only a return from a
     * pause restarts the activity.
     */
    protected void onResume() {
        if (pause) {
            first = true;
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        super.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        this.mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.mGoogleMap.setBuildingsEnabled(true);
        this.mGoogleMap.setIndoorEnabled(true);
        this.mGoogleMap.setPadding(0, 0, 0, 140);
        this.mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        this.mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.mGoogleMap.getUiSettings().setCompassEnabled(true);
        this.mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        this.mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);


        // Fallback position when no location is known
        if (latitude == 0 | longitude == 0) {
            // Either coordinate equal to 0 triggers this, so a start of 0 and 77 is replaced by
            // both values below.
            latitude = 17.48;
            longitude = 68.46;
        }

        mGoogleMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(latitude, longitude), zoom));


        // The checks below override this default, and the first matching substring wins: an icon
        // name holding both "auto" and "car" gets the auto drawable. icon is "default" until a fix
        // sets it.
        marker1 = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.defaultmarker));

        if (icon.toLowerCase().contains("auto")) {
            marker1 = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.auto));
        } else if (icon.toLowerCase().contains("bike")) {
            marker1 = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.bike));
        } else if (icon.toLowerCase().contains("car")) {
            marker1 = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_topview1));
        } else if (icon.toLowerCase().contains("lorry")) {
            marker1 = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.lorry));
        }
        startmarker = this.mGoogleMap.addMarker(marker1);

    }


    /**
     * Redraws the vehicle for one fix and, except for the first fix after a start, slides it from
     * the previous fix over refreshinterval ms. It runs on the main thread from fetchdatafromurl.
     * Any exception, such as a speed that does not parse, is printed and the rest of the update is
     * skipped, so the stored position and heading stay as they were.
     */
    public void addmarker(double latitude, double longitude, float heading, String speed, long refreshinterval) {

        try {
            // Removes the previously drawn marker
            if (marker1 != null) {
                System.out.println("marker1 not null ");
                // clear removes every marker from the map, including startmarker and the previous
                // fix's marker; only the options in marker1 carry over.
                mGoogleMap.clear();
            }

            double speed1 = Double.parseDouble(speed);

            System.out.println("zoom   " + zoom);

            if (icon.toLowerCase().contains("auto")) {
                // Above 1 the reported heading is used; at 1 or below, for example "0.8", the
                // marker keeps prevoiusheading.
                if (speed1 > 1) {
                    marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.auto)).anchor(0.5f, 0.5f).rotation(heading);
                } else {
                    marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.auto)).anchor(0.5f, 0.5f).rotation(prevoiusheading);
                }
            } else if (icon.toLowerCase().contains("bike")) {
                if (speed1 > 1) {
                    marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.bike)).anchor(0.5f, 0.5f).rotation(heading);
                } else {
                    marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.bike)).anchor(0.5f, 0.5f).rotation(prevoiusheading);
                }
            } else if (icon.toLowerCase().contains("car")) {
                if (speed1 > 1) {
                    marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_topview1)).anchor(0.5f, 0.5f).rotation(heading);
                } else {
                    marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_topview1)).anchor(0.5f, 0.5f).rotation(prevoiusheading);
                }
            } else if (icon.toLowerCase().contains("lorry")) {
                // The lorry drawable gets no rotation call, and heading is zeroed, so
                // prevoiusheading is not updated and a slide ends by rotating toward 0.
                marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.lorry)).anchor(0.5f, 0.5f);
                heading = 0;
            } else {
                if (speed1 > 1) {
                    marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.defaultmarker)).anchor(0.5f, 0.5f).rotation(heading);
                } else {
                    marker1.position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.defaultmarker)).anchor(0.5f, 0.5f).rotation(prevoiusheading);
                }
            }


            marker = mGoogleMap.addMarker(marker1);

            // The camera moves only when the new position lies outside the visible area.
            if (!mGoogleMap.getProjection()
                    .getVisibleRegion().latLngBounds.contains(marker.getPosition())) {

                float cameraZoom;
                // Example: at camera zoom 8 the camera jumps to zoom (15); at 13 it keeps 13.
                if (mGoogleMap.getCameraPosition().zoom < 10) {
                    cameraZoom = zoom;
                } else {
                    cameraZoom = mGoogleMap.getCameraPosition().zoom;
                }
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                        (new LatLng(latitude, longitude), cameraZoom));
            }


            // refreshinterval is refresh here, so with 10000 every fix except the first after a
            // start slides for 10 s.
            if (refreshinterval > 0) {
                if (first) {
                    first = false;
                } else {

                    // The marker has just been added at the new position; the slide's first frame
                    // moves it back to prevoiuslatlng and then forward over refreshinterval.
                    animatemarker(marker, prevoiuslatlng, new LatLng(latitude, longitude), refreshinterval, heading);
                }
            }
            // A zero heading, which includes every lorry fix, leaves the stored heading as it was.
            if (heading != 0) {
                prevoiusheading = heading;
            }
            prevoiuslatlng = new LatLng(latitude, longitude);
            // Advanced by the interval rather than read from a clock.
            previoustime = previoustime + refreshinterval;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Moves the marker linearly from startPosition to endPosition over duration ms, then rotates
     * it. The rotation starts from prevoiusheading as it is when the slide starts, before addmarker
     * stores the new heading.
     */
    private void animatemarker(final Marker marker, final LatLng startPosition, final LatLng endPosition, final long duration, final float heading1) {
        try {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

            slidehandler = new Handler();
            // uptimeMillis does not follow wall clock changes, so elapsed only grows during the
            // slide.
            final long start = SystemClock.uptimeMillis();
            final Interpolator interpolator = new LinearInterpolator();
            final float previousheading = prevoiusheading;

            // getAngle returns -π..π, so the bearing is -180..180. A bearing of 0 (no movement) is
            // not applied, and, as in addmarker, a lorry is never rotated.
            float bearing = (float) (getAngle(startPosition, endPosition) * 180 / Math.PI);
            final Matrix matrix = new Matrix();
            matrix.postRotate(bearing);
            marker.setAnchor(0.5f, 0.5f);
            if (bearing != 0 && !icon.toLowerCase().contains("lorry")) {
                marker.setRotation(bearing);
            }
            slidehandler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Example: 5000 ms into a 10000 ms slide, t is 0.5 and the marker sits
                        // halfway between the two fixes.
                        long elapsed = SystemClock.uptimeMillis() - start;
                        float t = interpolator.getInterpolation((float) elapsed
                                / duration);

                        double lat = (endPosition.latitude - startPosition.latitude) * t
                                + startPosition.latitude;

                        // Takes the shorter way across the 180th meridian
                        double difference = endPosition.longitude - startPosition.longitude;
                        // Example: from 179 to -179 the raw difference is -358, which becomes 2,
                        // so the marker moves 2 degrees east past 180 instead of 358 degrees west.
                        if (Math.abs(difference) > 180) {
                            difference = difference - Math.signum(difference) * 360;
                        }
                        double lng = difference * t + startPosition.longitude;
                        marker.setPosition(new LatLng(lat, lng));

                        builder.include(new LatLng(lat, lng));

                        // The last frame reaches t of 1.0 or more and hands over to rotateMarker.
                        if (t < 1.0) {
                            // Post again 16ms later.
                            slidehandler.postDelayed(this, 16);
                        } else {
                            rotateMarker(marker, heading1, previousheading);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blends the rotation linearly from startRotation to toRotation over 1555 ms. For example, 10
     * to 90 shows 50 halfway. Each call gets its own handler, and onPause does not cancel it.
     */
    public void rotateMarker(final Marker marker, final float toRotation, final float startRotation) {
        // Each call creates its own handler, so overlapping rotations each keep running until
        // their own t reaches 1.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final long duration = 1555;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Example: 777 ms into 1555 ms gives t of about 0.5.
                float t = interpolator.getInterpolation((float) elapsed / duration);

                float rot = t * toRotation + (1 - t) * startRotation;

                // A blended value below -180 is halved, so -200 is shown as -100, while values
                // such as 170 or -90 pass unchanged.
                marker.setRotation(-rot > 180 ? rot / 2 : rot);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    // Initial bearing from beginLatLng to endLatLng, in radians
    private double getAngle(LatLng beginLatLng, LatLng endLatLng) {
        // Latitudes and the longitude gap are converted to radians for the spherical formula.
        double f1 = beginLatLng.latitude * Math.PI / 180;
        double f2 = endLatLng.latitude * Math.PI / 180;
        double dl = (endLatLng.longitude - beginLatLng.longitude) * Math.PI / 180;
        // atan2 takes the east part first and the north part second, so the result is measured
        // clockwise from north. A move due east on the equator gives π/2, that is 90 degrees.
        // Identical points and a move due north both give 0.
        return Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl));
    }

    /**
     * Fetches a driving route between origin and destination from the Directions web service and
     * decodes the first route's overview polyline. It then schedules one slide of the outer marker
     * per segment, all within refresh ms, and each segment ends with a rotation toward heading.
     */
    class getdrivingpath extends AsyncTask<String, Void, String> {

        Context context;
        String speed;
        float heading;
        String origin, destination;

        public getdrivingpath(final Context context, float heading, String speed, String origin, String destination) {
            this.context = context;
            this.speed = speed;
            this.heading = heading;
            this.origin = origin;
            this.destination = destination;
        }

        @Override
        protected String doInBackground(String... params) {


            String url = "https://maps.googleapis.com/maps/api/directions/json?key=YOUR_API_KEY&origin=" + origin + "&destination=" + destination + "&sensor=false&units=metric&mode=driving";
            return util.getdatafromurl(url);
        }

        @Override
        protected void onPostExecute(final String output) {
            try {
                if (output == null) {
                    Toast.makeText(context, "Something Went Wrong,Please try again", Toast.LENGTH_LONG).show();
                } else {

                    // After the no-internet screen starts, parsing still runs; the JSONObject
                    // constructor throws on that text and the catch below logs it.
                    if (output.equalsIgnoreCase("NOINTERNET")) {
                        Intent intent = new Intent(context, nointernet.class);
                        context.startActivity(intent);
                    }

                    JSONObject jsonObject = new JSONObject(output);
                    JSONArray routes = jsonObject.getJSONArray("routes");

                    // Only the first route is used; an empty routes array throws and is caught
                    // below.
                    JSONObject routes1 = routes.getJSONObject(0);
                    JSONObject summaryObject = routes1.getJSONObject("overview_polyline");
                    String overview_polyline = summaryObject.getString("points");

                    // Decode overview_polyline into a list of points
                    final List<LatLng> listPoints = PolyUtil.decode(overview_polyline);

                    // Point 0 only serves as the start of the first segment, so n points give n -
                    // 1 slides.
                    for (int i = 0; i < listPoints.size(); i++) {
                        final int counter = i;

                        if (i != 0) {
                            // Example: 5 points and a 10000 ms refresh give 2000 ms per segment;
                            // segment 3 is posted 4000 ms later and runs from point 2 to point 3.
                            final long duration = refresh / listPoints.size();
                            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

                            slidehandler = new Handler();
                            // Segment counter runs from point counter - 1 to point counter, after
                            // the segments before it.
                            final long start = SystemClock.uptimeMillis() + duration * (counter - 1);
                            final Interpolator interpolator = new LinearInterpolator();

                            float bearing = (float) (getAngle(listPoints.get(counter - 1), listPoints.get(counter)) * 180 / Math.PI);
                            final Matrix matrix = new Matrix();
                            matrix.postRotate(bearing);
                            marker.setAnchor(0.5f, 0.5f);
                            if (bearing != 0) {
                                marker.setRotation(bearing);
                            }

                            // This delay matches the offset added to start, so elapsed begins near
                            // 0 when the segment's first frame runs.
                            slidehandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        long elapsed = SystemClock.uptimeMillis() - start;
                                        float t = interpolator.getInterpolation((float) elapsed
                                                / duration);

                                        double lat = (listPoints.get(counter).latitude - listPoints.get(counter - 1).latitude) * t
                                                + listPoints.get(counter - 1).latitude;

                                        double difference = listPoints.get(counter).longitude - listPoints.get(counter - 1).longitude;
                                        if (Math.abs(difference) > 180) {
                                            difference = difference - Math.signum(difference) * 360;
                                        }
                                        double lng = difference * t + listPoints.get(counter - 1).longitude;
                                        marker.setPosition(new LatLng(lat, lng));

                                        builder.include(new LatLng(lat, lng));

                                        if (t < 1.0) {
                                            // Post again 16ms later.
                                            slidehandler.postDelayed(this, 16);
                                        } else {
                                            // prevoiusheading is read when the segment ends, not
                                            // when it was scheduled.
                                            rotateMarker(marker, heading, prevoiusheading);
                                        }
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }, duration * (counter - 1));
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR", e.getMessage());
            }
        }
    }

    /**
     * Fetches one position reply on a background thread, then on the main thread turns it into the
     * detail row and the marker update.
     */
    class fetchdatafromurl extends AsyncTask<String, Void, String> {
        Context context;

        public fetchdatafromurl(Context context) {
            this.context = context;
        }


        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Any exception leaves result null, which onPostExecute reports with a toast.
                result = util.getdatafromurl(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR", e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result == null) {
                    Toast.makeText(context, "Something Went Wrong,Please try again", Toast.LENGTH_LONG).show();
                } else {

                    // The no-internet screen opens, but the code below still runs on that text and
                    // ends in the catch.
                    if (result.equalsIgnoreCase("NOINTERNET")) {
                        Intent intent = new Intent(context, nointernet.class);
                        context.startActivity(intent);
                    }

                    // The reply must hold lat, lng, time, speed, status, icon and heading; a
                    // missing key throws and the rest of the update is skipped.
                    JSONObject jsonObject = new JSONObject(result);
                    double latitude = jsonObject.getDouble("lat");
                    double longitude = jsonObject.getDouble("lng");
                    System.out.println("lat " + latitude + " lng " + longitude);
                    String gpstime = jsonObject.getString("time");
                    String speed = jsonObject.getString("speed");
                    final String status = jsonObject.getString("status");
                    // Stored before addmarker runs, so the marker drawable follows the icon from
                    // this same reply.
                    icon = jsonObject.getString("icon");
                    float heading = (float) jsonObject.getDouble("heading");
                    List<String> details = new ArrayList<>();
                    String data = "";
                    // The row lists only the power events that exist. With only poweron set it
                    // ends in "#PowerOn :" plus that time, and with both set PowerOFF comes before
                    // PowerOn.
                    if (poweron.equals("No Event")&&poweroff.equals("No Event")) {
                        data = "Vehicle ID :" + vehicleID + "#Time :" + gpstime + "#Status :" + status + "#Speed :" + speed + " KMPH";
                    } else if(poweroff.equals("No Event")&&!poweron.equals("No Event")) {
                        data = "Vehicle ID :" + vehicleID + "#Time :" + gpstime + "#Status :" + status + "#Speed :" + speed + " KMPH#PowerOn :" + poweron;
                    }else if(poweron.equals("No Event")&&!poweroff.equals("No Event")){
                        data = "Vehicle ID :" + vehicleID + "#Time :" + gpstime + "#Status :" + status + "#Speed :" + speed + " KMPH#PowerOFF :" + poweroff;
                    }else{
                        data = "Vehicle ID :" + vehicleID + "#Time :" + gpstime + "#Status :" + status + "#Speed :" + speed + " KMPH#PowerOFF :" + poweroff+ "#PowerOn :" + poweron;
                    }
                    details.add(data);

                    int  columns = 1;
                    // A one-column grid holding a single row; a new adapter replaces the old one
                    // on every poll.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columns);
                    rView1.setLayoutManager(gridLayoutManager);

                    livetrackingadapter adapter = new livetrackingadapter(details);
                    rView1.setAdapter(adapter);


                    // refresh is passed as the slide length, so the marker reaches each fix just
                    // as the next poll is due.
                    addmarker(latitude, longitude, heading, speed, refresh);

                    Double.parseDouble(speed);
                }
            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR", e.getMessage());
            }

        }

    }

    /**
     * Reads the vehicle's power cut and power on status once; the formatted times then appear in
     * every later detail row.
     */
    private class checkpowercut extends AsyncTask<String, Void, String> {
        Context context;

        public checkpowercut(Context context) {
            this.context = context;
        }

        protected String doInBackground(String... params) {
            String result = null;
            try {
                System.out.println("fetching data from url " + params[0]);
                result = util.getdatafromurl(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR", e.getMessage());
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result == null) {
                    Toast.makeText(context, "Something Went Wrong,Please try again", Toast.LENGTH_LONG).show();
                } else {

                    if (result.equalsIgnoreCase("NOINTERNET")) {
                        Intent intent = new Intent(context, nointernet.class);
                        context.startActivity(intent);
                    }

                    JSONObject jsonObject = new JSONObject(result);

                    // Both keys must be present; a missing one throws before either field changes.
                    String powercutvalue = jsonObject.getString("powercut");
                    String poweronvalue = jsonObject.getString("poweron");

                    // A single space means no event; otherwise the value is an epoch time. A value
                    // that does not parse throws and leaves its field as it was.
                    poweroff = !powercutvalue.equals(" ")?util.getdate(Long.parseLong(powercutvalue),"dd-MM-yy hh:mm:ss a"):"No Event";
                    poweron = !poweronvalue.equals(" ")?util.getdate(Long.parseLong(poweronvalue),"dd-MM-yy hh:mm:ss a"):"No Event";


                    // Set only after both fields parse, so a failed reply leaves powercut false;
                    // display does not run again in this instance, so no second check follows.
                    powercut = true;

                }
            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR", e.getMessage());
            }
        }
    }
}
