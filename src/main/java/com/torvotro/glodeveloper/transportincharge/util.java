/*
 * Static helpers shared across the app. They cover connectivity and device-setting checks, a
 * private key-value preference store, date and epoch-second conversions, and a logger that appends
 * to a per-day file on external storage. They also build notifications and dialogs, run a blocking
 * HTTP GET and set up the dashboard card grids. Most helpers catch their own exceptions and report
 * them through println instead of throwing. Values written by addpreferences are read back by
 * getpreferencevalue and getappusagetime, and the logout dialog clears them before returning to
 * the login screen.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.torvotro.glodeveloper.transportincharge.Adapter.RecyclerViewAdapter;
import com.torvotro.glodeveloper.transportincharge.Adapter.dashboardcardviewAdapter;
import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;
import com.torvotro.glodeveloper.transportincharge.javaclasses.deleteallvehicles;
import com.google.android.gms.maps.GoogleMap;
import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class util {

    /**
     * True when an active network exists and is connected or still connecting, so a network
     * mid-handshake already counts as available; with no active network the info is null and the
     * result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty result rather than throwing when READ_PHONE_STATE has not been granted, so
     * callers must treat an empty value as no identifier.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return tm.getDeviceId();
    }

    /**
     * Writes one string into the private preferences file read by getpreferencevalue; commit()
     * writes synchronously, so the value is stored before this returns. Passing a null value
     * removes the key, which is how the logout dialog clears entries.
     */
    public static void addpreferences(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("transportincharge", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key was never set or has been removed, so callers such as
     * getappusagetime supply their own default.
     */
    public static String getpreferencevalue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("transportincharge", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Builds a form-encoded body from every key of the JSON object, with key and value each
     * URL-encoded as UTF-8 and pairs joined by '&'. For example, {"a":1,"b":"x y"} becomes
     * a=1&b=x+y. Pair order follows the object's key iterator, and an empty object gives an empty
     * string.
     */
    public static String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // Only the first pair gets no leading separator; each later pair is preceded by '&'.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Numbers, booleans and nested objects are turned into text with toString() before
            // encoding.
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Reads the installed package's versionName; if the package lookup fails, it logs the error
     * and returns null.
     */
    public static String getappversion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }
        return null;
    }

    /**
     * Echoes the message to standard output, then appends it with a timestamp and level prefix to
     * a per-day log file under transportincharge/logs on external storage. A null type is logged
     * as INFO. Any failure while writing the file is caught and printed, so logging never throws
     * to the caller.
     */
    public static void println(String type, String data) {
        System.out.println("" + data);
        if (type == null) {
            type = "INFO";
        }
        try {
            // The 12-hour pattern with marker gives a prefix such as "<day> 03:05:09 PM-> INFO: "
            // before the message.
            data = getcurrentdateString("dd-MM-yyyy hh:mm:ss a") + "-> " + type + ": " + data;
            //checking if the directory exist or not
            File checkingfordirectory = new File(Environment.getExternalStorageDirectory().toString() + "/transportincharge");//dir
            // mkdir creates a single level, so the parent folder must exist before the logs folder
            // below it can be made.
            if (!checkingfordirectory.exists()) {
                System.out.println("directory doesnot exist crating new directory");
                checkingfordirectory.mkdir();
            }

            File checkingforfileslocation = new File(Environment.getExternalStorageDirectory().toString() + "/transportincharge/logs");//dir
            if (!checkingforfileslocation.exists()) {
                System.out.println("directory doesnot exist crating new directory");
                checkingforfileslocation.mkdir();
            }

            // The file name is today's midnight in epoch seconds, made by formatting the date as
            // dd-MM-yyyy and parsing it back. All entries of one local day therefore share a file,
            // and a new file starts after midnight.
            File tempfile = new File(Environment.getExternalStorageDirectory().toString() + "/transportincharge/logs/" + getdateepoch(getcurrentdateString(null), null) + ".log");
            if (!tempfile.exists()) {
                System.out.println("tempfile does not exist creating new tempfile");
                tempfile.createNewFile();
            }
            // Opened in append mode and closed after each entry, so each call adds one entry
            // without holding the file open between calls.
            BufferedWriter buff = new BufferedWriter(new FileWriter(tempfile, true));

            // The newline is written before the entry, so each file begins with an empty line and
            // ends without a trailing newline.
            buff.append("\n" + data);
            buff.close();
        } catch (Exception e) {
            System.out.println("Something went wrong, Unable to write log file");
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time with the given pattern, or dd-MM-yyyy when none is given; an
     * invalid pattern is logged and yields null.
     */
    public static String getcurrentdateString(String pattern) {
        try {
            if (pattern == null) {
                pattern = "dd-MM-yyyy";
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }

        return null;
    }

    /**
     * Integer division drops the milliseconds, so 1500 ms since the epoch becomes 1.
     */
    public static long getcurrentepoch() {
        return new Date().getTime() / 1000;
    }

    /**
     * Parses the text with the pattern (dd-MM-yyyy by default) in the device time zone and returns
     * epoch seconds. Any parse failure is logged and yields 0. println relies on this to name its
     * daily log file.
     */
    public static long getdateepoch(String date, String pattern) {
        try {
            if (pattern == null) {
                pattern = "dd-MM-yyyy";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date mDate = sdf.parse(date);
            return mDate.getTime() / 1000;

        } catch (Exception e) {
            println("ERROR",e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the comma-separated list of allowed location providers and reports whether gps appears
     * in it.
     */
    public static boolean GPSstaus(Context context) {
        final String gps = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (!gps.contains("gps")) { // if gps is disabled
            return false;
        } else {
            return true;
        }
    }

    /**
     * The inverse of getdateepoch: it turns epoch seconds into a date and formats it in the device
     * time zone with the pattern, defaulting to dd-MM-yyyy. An invalid pattern yields null.
     */
    public static String getdate(long unix, String pattern) {
        try {
            if (pattern == null) {
                pattern = "dd-MM-yyyy";
            }
            Date date = new Date(unix * 1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat(pattern); // the format of your date
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }
        return null;
    }

    /**
     * Unlike isNetworkAvailable, this requires a fully connected network, not one still
     * connecting, and counts it only when the network is Wi-Fi.
     */
    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);

    }

    /**
     * Reads the automatic-time setting from the global table on API 17 and above, and from the
     * older system table below that. A missing setting defaults to 0 and is reported as manual
     * time.
     */
    public static boolean isTimeAutomatic(Context c) {
        int value = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        } else {
            value = Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0);
        }

        if (value == 1) {//enabled
            return true;
        } else {//disabled
            return false;
        }
    }

    /**
     * The tap target depends on the title. A title containing "Update" opens the app's store page
     * at once and makes the notification open that page on the web; any other title opens
     * NotificationActivity with title and data as extras. Below Android O a platform notification
     * is posted with id 0. On O and above a compat notification is posted with id 11 through a
     * high-importance channel, so each new notification replaces the previous one with the same
     * id.
     */
    public static void triggernotification(Context context, String title, String data) {

        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (title.contains("Update")) {
            util.println(null, "Update notification");
            final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
            util.println(null, "app package name " + appPackageName);
            try {
                // Tries the store app's market: link first; if no activity can handle it, the web
                // address is opened instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

            }
            // Tapping the notification opens the update page too.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        } else {
            intent = new Intent(context, NotificationActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("title", title);
        }
        util.println(null, "Triggering notification");
        // Using the current time as the request code gives each call its own PendingIntent, so the
        // extras of an earlier notification are not replaced by a later one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

        long[] pattern = {500, 500, 500};
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            util.println(null, "Notification is building,,,, ");
            util.println(null, "message length " + data.length());
            // Messages longer than 30 characters use BigTextStyle so the full text can be
            // expanded; shorter ones are shown as plain content text.
            if (data.length() > 30) {
                notification = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle().bigText(data))
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.applogo)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setVibrate(pattern)
                        .build();
            } else {
                notification = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(data)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.applogo, 10)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setVibrate(pattern)
                        .build();
            }

        }
        // A channel must exist before posting on O and above. Creating a channel again with an
        // existing id does not duplicate it, so the channel is set up on every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getResources().getColor(R.color.logocolor));
            notificationChannel.enableVibration(true);
            long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            notificationChannel.setVibrationPattern(vibrationPattern);
            notificationChannel.setShowBadge(false);
            notificationmanager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "my_channel_01")
                    .setSmallIcon(R.drawable.applogo) //your app icon
                    .setContentTitle(title)
                    .setContentText(data);

            //TaskStackBuilder is used to create artificial back stack from the notification
            //so when user press back button after coming from notification, it takes to the home screen
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(Home.class);
            stackBuilder.addNextIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
            // extras with those of the newest notification.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationmanager.notify(/*notification id*/11, notificationBuilder.build());

        } else {
            // Below O there is no channel, so the sound is set on the notification itself using
            // the default notification ringtone.
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationmanager.notify(0, notification);
        }
        util.println(null, "notification displayed.... ");
    }

    /**
     * Shows a modal message that can only be closed with OK; the OK handler is empty because the
     * dialog closes itself when a button is clicked.
     */
    public static void showinformationDialog(final Context context, String message, String title) {
        new AlertDialog.Builder(context, R.style.CustomDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Index of the last chosen map type, used to pre-check that entry when the selector reopens.
     * Being static, it is shared by every map that uses this helper and starts at 0 (Road Map).
     */
    static int checkItem;
    /**
     * On OK, clears the stored account, username, selected group and map type, empties the
     * in-memory group and vehicle data, starts deleteallvehicles and opens the login screen.
     * CANCEL leaves everything unchanged.
     */
    public static void showlogoutdialog(final Context context) {
        new AlertDialog.Builder(context, R.style.CustomDialogTheme)
                .setTitle("Conformation")
                .setMessage("Are you Sure you want to log out")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Null values remove these keys, so later getpreferencevalue calls return
                        // null as they did before the first login.
                        addpreferences(context, "accountID", null);
                        addpreferences(context, "username", null);
                        addpreferences(context, "selectedgroup", null);
                        addpreferences(context, "maptype", null);

                        GroupsAndVehicles.clearalldata();
                        GroupsAndVehicles.clearAll();
                        new deleteallvehicles(context).start();
                        Intent i = new Intent(context, Login.class);
                        context.startActivity(i);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }


    /**
     * Offers five choices. The first four set the base map type and switch traffic off. Traffic
     * only turns the traffic layer on and keeps the current base type. The dialog is dismissed
     * after any pick.
     */
    public static void showMapTypeSelectorDialog(final GoogleMap mGoogleMap, final Context context) {
        try {
            final CharSequence[] items = {"Road Map", "Hybrid", "Satellite", "Terrain", "Traffic"};
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setTitle("Select Map Type");
            builder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case 0:
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            mGoogleMap.setTrafficEnabled(false);
                            checkItem = 0;
                            break;
                        case 1:
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            mGoogleMap.setTrafficEnabled(false);
                            checkItem = 1;
                            break;
                        case 2:
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            mGoogleMap.setTrafficEnabled(false);
                            checkItem = 2;
                            break;
                        case 3:
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            mGoogleMap.setTrafficEnabled(false);
                            checkItem = 3;
                            break;
                        case 4:
                            mGoogleMap.setTrafficEnabled(true);
                            checkItem = 4;
                            break;
                        // Reached only for an index outside the five items; it resets to the
                        // normal map and leaves checkItem and traffic unchanged.
                        default:
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                    }

                    dialog.dismiss();
                }
            });
            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogTheme;
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocking HTTP GET that returns the response body as text only for status 200. Host-lookup
     * and connection-refused errors return the marker NOINTERNET, so callers can tell being
     * offline apart from other failures. Any other status or exception returns null. The request
     * runs on the calling thread, so this must not be called from the main thread.
     */
    public static String getdatafromurl(String url) {

        try {
            HttpGet get = new HttpGet(url);

            HttpResponse response = new DefaultHttpClient().execute(get);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                return EntityUtils.toString(entity);
            }
        } catch (UnknownHostException unknown) {
            unknown.printStackTrace();
            util.println(null, unknown.getMessage());
            return "NOINTERNET";
        } catch (ConnectException e) {
            e.printStackTrace();
            util.println(null, e.getMessage());
            return "NOINTERNET";
        } catch (Exception e) {
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }
        return null;
    }

    /**
     * Fills a two-column grid with a Group card and a Total vehicles card. Labels and values are
     * paired by index, so both lists must keep the same length and order.
     */
    static public void dispalystatscardview(RecyclerView recyclerView,
                                            final Context context,
                                            String groupname,
                                            int totalvehicles,
                                            Fragment fragment, Activity activity
    ) {


        List<String> mItem = new ArrayList<>();
        List<String> mItem_details = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        mItem.add("Group");
        mItem_details.add(groupname);
        mItem.add("Total vehicles");
        mItem_details.add(totalvehicles + "");

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerViewAdapter(context, mItem, mItem_details, fragment, activity));
    }

    /**
     * Builds a three-column row of Moving, Stopped and Offline cards, with idle vehicles counted
     * under Stopped. The label, value and marker icon at each index belong together, so entries
     * must be added to all three lists in the same order. Failures are logged rather than thrown.
     */
    public static void displaydashboardcardview(Context context, RecyclerView recyclerView, int totalvehiclesoff, int totalvehiclesrunning, int totalvehiclesidle, GoogleMap googleMap) {
        try {

            util.println(null,"Loading stats in dashboard..");
            List<String> mItem = new ArrayList<>();
            List<String> mItem_details = new ArrayList<>();
            List<Integer> mItem_icons = new ArrayList<>();
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            mItem.add("Moving");
            mItem_details.add(totalvehiclesrunning + "");
            mItem_icons.add(R.drawable.runngmarker);
            mItem.add("Stopped");
            mItem_details.add(totalvehiclesidle + ""); mItem_icons.add(R.drawable.idlemarker);
            mItem.add("Offline");
            mItem_details.add("" + totalvehiclesoff);
            mItem_icons.add(R.drawable.offmarker);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new dashboardcardviewAdapter(context, mItem, mItem_details, mItem_icons,googleMap));
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", "Displaydashboradcardview util.java " + e.getMessage());
        }
    }

    /**
     * A single-column grid with one label card and an empty value. Unlike dispalystatscardview, it
     * passes null for both fragment and activity.
     */
    public static void displaypoweredby(Context context, RecyclerView recyclerView) {
        List<String> mItem = new ArrayList<>();
        List<String> mItem_details = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        // The leading spaces are part of the displayed text.
        mItem.add("              Powered by Acme Fleet Solutions");
        mItem_details.add("");

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerViewAdapter(context, mItem, mItem_details, null, null));
    }

    /**
     * Returns the stored usage time as a long, or 0 when none has been stored yet. A stored value
     * that is not a number makes Long.parseLong throw NumberFormatException.
     */
    public static long getappusagetime(Context context) {
        String useagetime = util.getpreferencevalue(context, "appusagetime");
        util.println(null, "appusagetime " + useagetime);
        if (useagetime == null) {
            util.println(null, "starting usage for first time ");
            useagetime = "0";
        }
        return Long.parseLong(useagetime);
    }

    public static void ToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans the services reported by ActivityManager, asking for the whole list with
     * Integer.MAX_VALUE. It matches by fully qualified class name and returns true on the first
     * match.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        util.println(null,"checking for service state");
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                util.println(null,"returning true");
                return true;
            }
        }
        util.println(null,"returning false");
        return false;
    }

    /**
     * Looks for this package name as a substring of the secure setting that lists enabled
     * notification listeners. A missing setting or any other exception yields false.
     */
    public static boolean checkNotificationEnabled(Context context) {
try {
    String pkgName = context.getPackageName();
    final String flat = Settings.Secure.getString(
            context.getContentResolver(),
            "enabled_notification_listeners");
    return flat.contains(pkgName);
}catch (Exception e){
    e.printStackTrace();
    println("ERROR",e.getMessage());
    return false;
}
    }
}
