/*
 * Shows the main map screen and keeps it current. Once the map is ready, onMapReady loads groups
 * and vehicles and starts a Handler loop that calls displaystats at once and then every
 * refreshmilliseconds. onPause removes that loop and onResume posts it again, while displaystats
 * grows the stored usage counter and, if a real group was already selected, loads vehicle
 * positions onto the map and list. The drawer opens breakdown, report and overspeed pages,
 * notifications, notification settings, logout and a bug-report email that attaches the day's log.
 * GroupsAndVehicles' static selected group, account, user and server address are shared between
 * the loaders and the pages opened here.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;
import com.torvotro.glodeveloper.transportincharge.network.checkversion;
import com.torvotro.glodeveloper.transportincharge.network.loadVehiclesPosition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.Calendar;

/**
 * Main screen: a map of vehicles with a navigation drawer, refreshing groups and positions every
 * refreshmilliseconds while visible.
 */
public class Home extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {
    Fragment fragment;
    boolean fragmentdisplayed = false;
    GoogleMap mGoogleMap;
    SupportMapFragment mapFrag;
    Spinner groups, vehicles;
    RecyclerView rView1, rView2;
    /**
     * Created in onMapReady, so it stays null until the map is ready; onPause and onResume check
     * for null before using it.
     */
    Handler handler;
    /**
     * Calls displaystats and posts itself again, which forms the refresh loop; it is only ever
     * posted through handler, so removing it from handler in onPause stops the loop.
     */
    Runnable runnable;
    /**
     * Usage counter in seconds, loaded from preferences in onCreate and grown by displaystats. It
     * counts refresh calls, not measured time, so each call adds refreshmilliseconds / 1000 however
     * long actually passed.
     */
    long appusagetime = 0;
    /**
     * 1 * 60 * 1000 = 60000, one minute between refreshes. displaystats divides it by 1000 and adds
     * 60 to appusagetime per call.
     */
    long refreshmilliseconds = 1 * 60 * 1000;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar loadingbar;
    boolean checkthread = true;
    /**
     * Set by onPause and not cleared in this class, so every resume after the first pause
     * refreshes at once through displaystats, on top of the 30-second timer.
     */
    boolean pause = false;
    /**
     * Today's date, filled in by selectdate as the picker's starting day.
     */
    int mYear, mmonth, mday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, so mGoogleMap stays null until then, and anything here that
        // uses it runs with that null.
        mapFrag.getMapAsync(this);
        groups = findViewById(R.id.groups);
        vehicles = findViewById(R.id.vehicles);
        loadingbar = findViewById(R.id.vehicleloading);
        loadingbar.setVisibility(View.INVISIBLE);
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState after adding the listener makes the toolbar icon match the drawer's current
        // open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whatever map is current, which is set only after onMapReady has run.
                util.showMapTypeSelectorDialog(mGoogleMap, Home.this);
            }
        });
        FloatingActionButton battery = findViewById(R.id.battery);
        battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.println(null, "NO Optimisation required to optimise");
                new android.app.AlertDialog.Builder(Home.this, R.style.CustomDialogTheme).setTitle("Battery Settings change required").
                        setMessage("Transport Incharge requires battery optimisation to be disabled to display notifications Please enable it\nPlease Select 'All Apps' on top by clicking on 'Not optimised'" +
                                "  and select 'Transport Incharge' in list and select 'Don't optimise' or select 'Allow Auto Startup' and 'Allow running in background '").
                        setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the system list of battery optimisation settings, where the user
                        // still has to find this app, as the dialog text explains.
                        Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    }
                }).show();
            }
        });
        // The version check runs only when a network is available and is not retried later in this
        // class.
        if (util.isNetworkAvailable(this)) {
            new checkversion(this).execute();
        }
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists from API 23 (M) on, so below that the button is
        // simply hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            System.out.println(pm.isIgnoringBatteryOptimizations(packageName));
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                util.println(null, "battery optimisation done");
                battery.setVisibility(View.INVISIBLE);
            } else {
                battery.setVisibility(View.VISIBLE);
            }
        } else {
            battery.setVisibility(View.INVISIBLE);
        }
        rView1 = findViewById(R.id.recyclerview1);
        rView1.setHasFixedSize(true);
        rView2 = findViewById(R.id.recyclerView2);
        rView2.setHasFixedSize(true);
        // Loaded before the rating check further down, which compares it against ten hours.
        appusagetime = util.getappusagetime(Home.this);
        util.displaypoweredby(this, rView2);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                util.println(null, "Swipe down refresh...");
                // Relaunching with the same intent rebuilds the map, refresh loop and lists from
                // scratch; the swipe spinner goes away with the finished activity.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        String feedback = util.getpreferencevalue(Home.this, "feedback");
        util.println(null, "feedback " + feedback);
        // A missing preference counts as "notgiven", so users who never answered can still be
        // prompted.
        if (feedback == null) {
            feedback = "notgiven";
        }
        // 10 * 3600 = 36000 seconds, which at 60 per refresh is 600 displaystats calls. The check
        // runs only in onCreate, so the prompt appears at launch, never mid-session.
        if (appusagetime > 10 * 3600 && feedback.equalsIgnoreCase("notgiven")) {
            util.println(null, "usage time greater than 10 hours asking for rating");
            askplayrating();
        }

    }

    protected void onPause() {
        // Stops the loop while the screen is hidden, so refreshes and network loads do not
        // continue in the background.
        if (handler != null)
            handler.removeCallbacks(runnable);
        super.onPause();
        pause = true;
    }

    @Override
    protected void onResume() {
        System.out.println("onresume");
        if (handler != null) {
            System.out.println("Handler calling");
            // The handler exists only after onMapReady, so a resume before the map is ready starts
            // no timer. After that, the first timed refresh comes 30 seconds after resuming and
            // then every refreshmilliseconds.
            handler.postDelayed(runnable, 30000);
        }
        super.onResume();
        // On the first resume after creation pause is false, so the immediate refresh comes from
        // onMapReady instead.
        if (pause) {
            displaystats();
        }
    }

    public void displaystats() {
        util.println(null, "Displaying stats...");
        // With no network, the nointernet screen opens and the method returns before the counter
        // or loaders run, so offline refreshes add no usage time.
        if (!util.isNetworkAvailable(this)) {
            startActivity(new Intent(Home.this, nointernet.class));
            return;
        }
        // 60000 / 1000 = 60, so each call adds 60 seconds.
        long seconds = refreshmilliseconds / 1000;
        appusagetime = appusagetime + seconds;
        // Stored on every call so the counter survives restarts and reaches the rating threshold
        // across sessions.
        util.addpreferences(this, "appusagetime", "" + appusagetime);
        // The previous static selection is kept before it is overwritten from preferences; it
        // alone decides whether positions load. While it is still null, as before any group was
        // chosen, only groups and vehicles load.
        String selectedGroup = GroupsAndVehicles.selectedGroupID;
        GroupsAndVehicles.selectedGroupID = util.getpreferencevalue(this, "selectedgroup");
        GroupsAndVehicles.loadGroupsAndVehicles(this, groups, vehicles, mGoogleMap,
                rView1, loadingbar);
        // "Select Group" and "No Groups Found" are placeholder entries, not real groups, so no
        // position request is made for them.
        if (selectedGroup != null && !selectedGroup.equalsIgnoreCase("Select Group") && !selectedGroup.equals("No Groups Found")) {
            new loadVehiclesPosition(this, mGoogleMap, rView1, loadingbar).execute();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Drawer and fragment are handled independently, so one back press can both close the
        // drawer and remove the fragment.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        if (fragmentdisplayed) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransation = fragmentManager.beginTransaction();
            fragmentTransation.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
            // Removes the fragment with a slide animation; clearing the flag keeps the next back
            // press from removing it again.
            fragmentTransation.remove(fragment).commit();
            fragmentdisplayed = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every case ends with break, so all items fall through to closing the drawer and
        // returning true.
        switch (id) {
            case R.id.breakdown: {
                // With no group chosen, an information dialog is shown instead of the web page.
                if (GroupsAndVehicles.selectedGroupID == null || GroupsAndVehicles.selectedGroupID.equalsIgnoreCase("Select Group")) {
                    util.println("DEBUG", "GroupID not Selected");
                    util.showinformationDialog(this, "Please Select Group ", "INFORMATION");
                    break;
                }
                util.println(null, "webview Vehicles Selected");
                Intent intent = new Intent(this, webview.class);
                // userID is passed through Uri.encode; accountID is appended as it is.
                intent.putExtra("url", GroupsAndVehicles.ipaddress + "schoolRoutes/breakDownVehicleList.php?accountID=" + GroupsAndVehicles.accountID + "&userID=" + Uri.encode(GroupsAndVehicles.userID));
                startActivity(intent);
                break;
            }
            case R.id.reports: {
                util.println(null, "Reports button clicked");
                startActivity(new Intent(this, ReportActivity.class));
                break;
            }
            case R.id.overspeed: {
                if (GroupsAndVehicles.selectedGroupID == null || GroupsAndVehicles.selectedGroupID.equalsIgnoreCase("Select Group")) {
                    util.println("DEBUG", "GroupID not Selected");
                    util.showinformationDialog(this, "Please Select Group ", "INFORMATION");
                    break;

                }
                util.println(null, "Overspeed button clicked");
                // The URL needs a date, so it is built in selectdate's callback once the user
                // picks a day.
                selectdate();
                break;
            }
            case R.id.logout: {
                util.println(null, "Logout option Clicked");
                util.showlogoutdialog(this);
                break;
            }
            case R.id.notifications: {
                util.println(null, "Notifications button clicked");
                startActivity(new Intent(Home.this, Notificationlist.class));
                break;
            }
            case R.id.settings: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    Intent intent = new Intent();
                    // Both the older app_package/app_uid extras and the newer provider extra are
                    // set, so the app notification settings screen can find this app on older and
                    // newer releases.
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivity(intent);
                } else {
                    util.ToastMessage(this, "Option is not supported in your device...");
                }
                break;
            }
            case R.id.reportbug: {
                util.println(null, "REPORT BUG CLICKED");
                reportbug();
                break;
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        util.println("DEBUG", "on map ready");
        System.out.println("TOKEN " + util.getpreferencevalue(this, "token"));
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setBuildingsEnabled(true);
        mGoogleMap.setIndoorEnabled(true);
        // Moves the map controls and logo 140 pixels up from the bottom edge.
        mGoogleMap.setPadding(0, 0, 0, 140);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        // Fixed starting view at a wide zoom of 3.5.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17.4299622,78.4605035),3.5f));
        // Restores the saved group before the first load, the same way displaystats does.
        GroupsAndVehicles.selectedGroupID = util.getpreferencevalue(this, "selectedgroup");
        GroupsAndVehicles.loadGroupsAndVehicles(Home.this, groups, vehicles, mGoogleMap, rView1, loadingbar);
        // Created on the main thread here, so the loop's refreshes run on the main thread too.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                util.println(null, "updating stats ");
                displaystats();
                handler.postDelayed(this, refreshmilliseconds);
            }
        };
        // First refresh runs right away; later ones every refreshmilliseconds.
        handler.post(runnable);
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Inflated anew each time a window opens; only the marker title is shown, in bold
                // black.
                View v = getLayoutInflater().inflate(R.layout.info_window, null);
                String title = marker.getTitle();
                LatLng position = marker.getPosition();

                TextView info_text = v.findViewById(R.id.info_text);
                info_text.setTextColor(Color.BLACK);
                info_text.setTypeface(null, Typeface.BOLD);
                info_text.setText(title);
                return v;
            }
        });
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    // The vehicle ID is the text after the first ":" on the title's first line,
                    // trimmed; a title "Vehicle: AB12\nSpeed: 40" gives "AB12".
                    String[] fields = marker.getTitle().split("\n");
                    String vehicleID = fields[0].split(":")[1].trim();
                    Intent i = new Intent(Home.this, livetracking.class);
                    i.putExtra("vehicleID", vehicleID);
                    i.putExtra("location", marker.getPosition().latitude + "#" + marker.getPosition().longitude);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    util.println("ERROR", e.getMessage());
                }

            }
        });
    }

    private void reportbug() {
        // Reuses the rating layout; only its comments field is read.
        View mView = LayoutInflater.from(Home.this).inflate(R.layout.rating, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setTitle("Report Issue");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setIcon(R.drawable.applogo);
        builder.setView(mView);
        final EditText userInput = mView.findViewById(R.id.comments);
        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                util.println(null, "OK button pressed in description dialog");
                util.println(null, "User rating is given ");
                String review = userInput.getText().toString();
                util.println(null, "user review " + review);
                // Storing "submit" also makes the rating check in onCreate false from now on.
                util.addpreferences(Home.this, "feedback", "submit");
                // The attached log is the file named after util.getdateepoch's value for today's
                // date string.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/transportincharge/logs/" + util.getdateepoch(util.getcurrentdateString(null), null) + ".log";
                util.println(null, "Sending email... attaching log file " + path);
                File file = new File(path);
                String accountid = util.getpreferencevalue(Home.this, "accountID");
                String username = util.getpreferencevalue(Home.this, "username");
                String body = "Issue was reported by user " + username + " of " + accountid + "\n" + "User input: " + review;
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                Uri fileuri;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    fileuri = FileProvider.getUriForFile(Home.this, "com.torvotro.glodeveloper.transportincharge.provider", file);
                } else {
                    fileuri = Uri.fromFile(file);
                }
                emailIntent.setType("vnd.android.cursor.dir/email");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileuri);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Transport Incharge issue by user " + username);
                // The chooser lets the user pick a mail app; the thank-you dialog is shown right
                // after the chooser opens, whether or not the mail is actually sent.
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                util.showinformationDialog(Home.this,"Thank you for submitting valuable feedback ","Information");
                dialog.dismiss();
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The animation is set on the window before show so it applies when the dialog appears.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        alertDialog.show();

    }

    private void askplayrating() {
        util.println(null, "Asking google play store rating ");
        new android.app.AlertDialog.Builder(Home.this, R.style.CustomDialogTheme).setTitle("Rate Transport Incharge ").
                setMessage("Rate Transport Incharge on Google Play Store? ").setCancelable(false).setNegativeButton("Never Ask Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stores the same "submit" value as the bug report, so the prompt's condition
                // stays false from then on.
                util.addpreferences(Home.this, "feedback", "submit");
                dialogInterface.dismiss();
            }
        }).setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Leaves the preference untouched, so the prompt returns on the next onCreate
                // while usage stays above the threshold.
                dialogInterface.dismiss();
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The store opens in its own task and is not kept in the back stack.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // Falls back to the web store page when no app handles the market: scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        }).show();
    }
    public void selectdate() {

        // The picker starts on today's date.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); // current year
        mmonth = c.get(Calendar.MONTH); // current month
        mday = c.get(Calendar.DAY_OF_MONTH); // current day

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(Home.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // build the overspeed report url for the picked day
                        String selecteddate = dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year;
                        // Reads the saved preference, not the static
                        // GroupsAndVehicles.selectedGroupID that was checked before the picker
                        // opened.
                        String selectedgroup = util.getpreferencevalue(Home.this, "selectedgroup");
                        if (selectedgroup == null)
                            util.showinformationDialog(Home.this, "Please select Group", "INFORMATION");
                        else {
                            // Each date gets a fixed time appended after an encoded space (%20),
                            // the speed limit is fixed at 50, and the group name goes through
                            // Uri.encode.
                            String url = GroupsAndVehicles.ipaddress + "callerlocation/OverSpeedReport.php?vehicle=selectall&accountID=" + GroupsAndVehicles.accountID + "&fromDate=" + selecteddate + "%2005:22:33&toDate=" + selecteddate + "%2005:21:47&userID=" + Uri.encode(GroupsAndVehicles.userID) + "&group=" + Uri.encode(selectedgroup) + "&speedlimit=50&formate=formate";
                            util.println(null, "Overspeed report generation url " + url);
                            Intent intent = new Intent(Home.this, webview.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                }, mYear, mmonth, mday);
        datePickerDialog.show();

    }
}
