/*
 * Shows the place named in one notification on a map. onCreate reads the "data" and "title"
 * extras, takes the first word of the message as the vehicle ID, and parses coordinates from the
 * first word that contains "http". When online, a background thread reverse-geocodes them into the
 * address fields and then asks for the map on the UI thread; offline, the map is asked for
 * directly. onMapReady places a marker whose title carries the notification title, vehicle ID,
 * address and message, shows it in a custom info window, and opens livetracking or Splash when
 * that window is clicked.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class NotificationActivity extends AppCompatActivity implements OnMapReadyCallback
{
    RecyclerView recyclerView;
    String message, title;
    Geocoder geocoder;
    List<Address> addresses;
    /**
     * Written by getLocationDetails on the geocoding thread and read in onMapReady; the online
     * path asks for the map only after geocoding ends, so onMapReady sees the final values.
     */
    String address = "", city = "", state = "", country = "";
    double latitude, longitude;
    String vehicleID;
    SupportMapFragment mapFrag;
    Marker vehiclemarker;

    GoogleMap mGoogleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {


            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_notification);

            message = getIntent().getStringExtra("data");
            title = getIntent().getStringExtra("title");

            util.println("DEBUG", message + ">> " + title);

            String[] words = message.split(" ");
            vehicleID = words[0];
            String url = "";
            for(String word : words)
            {
                if(word.contains("http"))
                {
                    url = word;
                    break;
                }
            }
            System.out.println("URL "+url);

            // Takes the text after the first "=". With no "http" word, url is "", [1] throws, and
            // the outer catch tells the user and skips the rest of the setup, map included.
            url = url.split("=")[1];
            // Only the text between the first and second "=" is kept, so "12.5,77.25" here yields
            // latitude 12.5 and longitude 77.25; a missing comma or a non-number part throws into
            // the outer catch.
            String[] coordinates = url.split(",");

            latitude = Double.parseDouble(coordinates[0]);
            longitude = Double.parseDouble(coordinates[1]);

            // Without a network the address fields stay empty in the marker title. Geocoding waits
            // on the network, so it runs off the main thread, and the map is asked for once it ends.
            final boolean online = util.isNetworkAvailable(this);
            if (online)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getLocationDetails(latitude, longitude);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // runOnUiThread posts from the background thread, so this runs
                                // only after onCreate has returned, by which time mapFrag has been
                                // assigned further down.
                                mapFrag.getMapAsync(NotificationActivity.this);
                            }
                        });
                    }
                }).start();
            }
            else
            {
                util.showinformationDialog(this, "Ineternet connection lost try again", "INFORMATION");
            }

            System.out.println("vehicleID " + vehicleID);

            recyclerView = findViewById(R.id.recyclerview2);

            util.displaypoweredby(NotificationActivity.this, recyclerView);

            mapFrag = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady runs after onCreate, so the coordinates parsed above are already set; with
            // a network the geocoding thread asks for the map.
            if (!online) mapFrag.getMapAsync(this);

            FloatingActionButton myFab = findViewById(R.id.fab);
            myFab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    util.showMapTypeSelectorDialog(mGoogleMap,NotificationActivity.this);
                }
            });


        }
        catch (Exception e)
        {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());
            util.showinformationDialog(this, getResources().getString(R.string.errormsg), "ERROR");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.mGoogleMap = googleMap;

        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.setIndoorEnabled(true);
        mGoogleMap.setPadding(0, 0, 0, 140);//We are setting bottom padding with a height
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);

        // This first camera move to a fixed point at zoom 3.5 is followed by the animation to the
        // vehicle at zoom 17.5 below, which interrupts it.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17.4299622, 78.4605035), 3.5f));

        try
        {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(latitude, longitude));
            // The title joins its parts with line breaks; getInfoContents below puts the whole
            // title into info_text.
            markerOptions.title(title+"\nVehId:"+vehicleID+"\nAddress:"+address + "," + city + "," + state + "," + country+"\n"+message);
            System.out.println("SetMarker="+title+"\nVehId:"+vehicleID+"\nAddress:"+address + "," + city + "," + state + "," + country+"\n"+message);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.notiicon));

            vehiclemarker = mGoogleMap.addMarker(markerOptions);

        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs even when adding the marker failed, so the camera still moves to the parsed
        // coordinates.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17.5F));

        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
        {
            @Override
            public View getInfoWindow(Marker marker)
            {
                // Returning null here keeps the default window frame and fills it with the view
                // from getInfoContents.
                return null;
            }


            @Override
            public View getInfoContents(Marker marker)
            {
                View v = null;
                try
                {
                    v = getLayoutInflater().inflate(R.layout.info_window, null);


                    String title = marker.getTitle();
                    marker.getPosition();

                    TextView infoText = v.findViewById(R.id.info_text);
                    infoText.setTextColor(Color.BLACK);
                    infoText.setTypeface(null, Typeface.BOLD);
                    infoText.setText(title);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    util.println("ERROR",e.getMessage());
                }
                return v;
            }
        });

        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {

            @Override
            public void onInfoWindowClick(Marker marker)
            {
                try
                {
                    System.out.println("Marker clicked "+marker.getTitle());
                    String maptype = util.getpreferencevalue(NotificationActivity.this, "maptype");
                    // Nothing but hiding the window happens unless the "maptype" preference is
                    // exactly "google".
                    if (maptype.equals("google"))
                    {
                        // The title is matched case-insensitively; for example "Overspeed Alert"
                        // contains "speed" and opens livetracking, while any other title opens
                        // Splash.
                        if (title.toLowerCase().contains("speed") | title.toLowerCase().contains("ignition on"))
                        {
                            Intent intent = new Intent(NotificationActivity.this, livetracking.class);
                            intent.putExtra("vehicleID",vehicleID);
                            // The position is sent as one string of the form latitude#longitude.
                            intent.putExtra("location",marker.getPosition().latitude+"#"+marker.getPosition().longitude);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(NotificationActivity.this, Splash.class);
                            startActivity(intent);
                        }
                    }
                    marker.hideInfoWindow();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    util.println("ERROR","Notification Activity:"+e.getMessage());
                }
            }
        });
        try
        {
            // vehiclemarker is null if adding the marker threw above; that case ends in this catch.
            vehiclemarker.showInfoWindow();
        }
        catch (Exception e)
        {
            util.println("ERROR", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Runs on the background thread started in onCreate. On failure the fields keep the values
     * they held before the call, which are the empty strings they start with.
     */
    public void getLocationDetails(double lat, double lon)
    {
        try
        {
            geocoder = new Geocoder(this, Locale.getDefault());

            // Up to 10 results are requested but only the first is used. An empty list throws at
            // get(0) and leaves the address fields empty.
            addresses = geocoder.getFromLocation(lat, lon, 10);
            address = addresses.get(0).getAddressLine(0);
            city = addresses.get(0).getLocality();
            state = addresses.get(0).getAdminArea();
            System.out.println("State="+state);
            country = addresses.get(0).getCountryName();
            addresses.get(0).getPostalCode();
            addresses.get(0).getFeatureName(); // Only if available else return NULL

        }
        catch (Exception e)
        {
            util.println("ERROR", e.getMessage());
            e.printStackTrace();
        }

    }
}
