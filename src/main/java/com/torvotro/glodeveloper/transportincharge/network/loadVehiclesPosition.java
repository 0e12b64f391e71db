/*
 * Loads the latest position of every vehicle in the selected group, draws each on the map with a
 * status icon, fits the camera to them and updates the dashboard counts. The constructor shows the
 * progress bar, and doInBackground builds the request from the static GroupsAndVehicles fields.
 * onPostExecute starts a background reconcile of groups and vehicles, then parses the markers
 * array, refills the static idle, online and offline marker maps and counts each status. Every
 * path out of onPostExecute hides the progress bar.
 */
package com.torvotro.glodeveloper.transportincharge.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;
import com.torvotro.glodeveloper.transportincharge.javaclasses.vehiclesAndGroupsCheckThread;
import com.torvotro.glodeveloper.transportincharge.util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

public class loadVehiclesPosition extends AsyncTask<String,Void,String> {
    Context context;
    GoogleMap mgoogleMap;
    RecyclerView rView;
    /**
     * Per-run counts of vehicles in each status, reset at the start of each parse and passed to
     * the dashboard.
     */
    int idle,online,offline;
    ProgressBar loadingbar;

    public loadVehiclesPosition(Context ctx, GoogleMap map, RecyclerView recyclerview, ProgressBar progress){
        context=ctx;
        mgoogleMap=map;
        rView=recyclerview;
        loadingbar = progress;
        loadingbar.setVisibility(View.VISIBLE);
        loadingbar.setProgress(0);
        int max = GroupsAndVehicles.groupsAndVehicles.keySet().size();
        loadingbar.setMax(max-1);
    }

    @Override
    protected String doInBackground(String... args) {
        try {
                String ipaddress   = GroupsAndVehicles.ipaddress;
                String  accountID= GroupsAndVehicles.accountID;
                // selectedGroupID must be set before execute(). It is URL-encoded, while the
                // address prefix and accountID are used as they are.
                String selectedGroupID = GroupsAndVehicles.selectedGroupID;



                String url =ipaddress+"callerlocation/vehiclesPerGroup.php?accountID="+accountID+"&groupID="+Uri.encode(selectedGroupID);
                System.out.println("URL " + url);
                loadingbar.setProgress(50);
                return util.getdatafromurl(url);

        } catch (Exception e) {
           e.printStackTrace();
           util.println("ERROR","Load VehiclesPosition.java error "+e.getMessage());
        }
        return null;

    }

    @Override
    protected void onPostExecute(String result) {
        // The reconcile thread starts before the result is checked, so it runs even when this
        // request failed and runs alongside the map update.
        Thread t1 = new Thread(new vehiclesAndGroupsCheckThread(context));
        t1.start();
        if (result == null) {
            util.println("ERROR","Something went wrong...");
            util.showinformationDialog(context, "Error in fetching data from server..", "UnExpected Error");
            loadingbar.setVisibility(View.INVISIBLE);
            return;

        }else{
            if(result.equals("NOINTERNET")){
                util.println("ERROR","INTERNET CONNECTION LOST");
                util.showinformationDialog(context,"INTERNET CONNECTION LOST","ERROR");
                loadingbar.setVisibility(View.INVISIBLE);
                return;
            }

            try{
                mgoogleMap.clear();
                idle=0;
                online=0;
                offline=0;
                JSONObject jobj = new JSONObject(result);
                 JSONArray markers = jobj.getJSONArray("markers");

                 LatLngBounds.Builder cameramarkerbuilder = new LatLngBounds.Builder();
                 // Set once a vehicle with a position is included; bounds of no point cannot be built.
                 boolean located = false;

                 // Called before the loop puts this response's markers into the static maps.
                 GroupsAndVehicles.clearalldata();


                // Each entry of markers is an array read by position: 0 vehicle, 1 latitude, 2
                // longitude, 3 last update, 10 status, 11 speed and 12 address.
                for(int i = 0; i < markers.length() ; i++) {
                    JSONArray vehicleinfo = markers.getJSONArray(i);
                    String vehicle = vehicleinfo.getString(0);
                    String latitude = vehicleinfo.getString(1);
                    String longitude = vehicleinfo.getString(2);
                    String last_updated = vehicleinfo.getString(3);
                    String status = vehicleinfo.getString(10);
                    int speed;
                    // A speed that is not an int is shown as 0 instead of dropping the vehicle.
                    try{
                     speed = vehicleinfo.getInt(11);
                    }catch (Exception e){
                        util.println("WARN","Parsing speed error..");
                        speed = 0;
                    }

                    String address = vehicleinfo.getString(12);

                    String popuptext =  "VehicleID :" + vehicle + "\nLast Updated time :" + last_updated + "\nLast Updated Speed :" + speed + "\nLast Updated Address :" + address+ "\nStatus :" + status;

                    MarkerOptions vehiclemarker = new MarkerOptions();
                    // Non-numeric coordinates throw here and abort the whole parse, leaving the
                    // cleared map with only the markers added so far and the dashboard not
                    // updated.
                    LatLng ll = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                    vehiclemarker.position(ll);
                    vehiclemarker.title(popuptext);



                    // Status is matched by substring, with idle checked first, so a status
                    // containing idle counts as idle even if it also says running. running or
                    // online counts as online, and anything else, including an empty status, is
                    // offline.
                    if (status.contains("idle")){
                        vehiclemarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.idlemarker));
                        GroupsAndVehicles.idlemarkers.put(vehiclemarker.getPosition(),popuptext);
                        idle = idle + 1;
                    }else if(status.contains("online")|status.contains("running")){
                        vehiclemarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.runngmarker));
                        GroupsAndVehicles.onlinemarkers.put(vehiclemarker.getPosition(),popuptext);
                        online = online + 1;
                    }else{
                        vehiclemarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.offmarker));
                        GroupsAndVehicles.offlinemarkers.put(vehiclemarker.getPosition(),popuptext);
                        offline = offline + 1;
                    }

                    // A vehicle at exactly 0,0 is counted and kept in the status maps but is not
                    // drawn or used for the camera bounds. A point with only one coordinate at
                    // zero is still drawn.
                    if(vehiclemarker.getPosition().latitude != 0 | vehiclemarker.getPosition().longitude != 0) {
                        mgoogleMap.addMarker(vehiclemarker);

                        cameramarkerbuilder.include(vehiclemarker.getPosition());
                        located = true;
                    }
                }

                if(markers.length() != 0) {
                    // When vehicles are present but none is located, the camera stays where it was
                    // while the dashboard still updates.
                    if(located) {
                        LatLngBounds bounds = cameramarkerbuilder.build();
                        DisplayMetrics displayMetrics =  context.getResources().getDisplayMetrics();
                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        // The bounds box is the screen less 400 pixels each way, with padding of a
                        // tenth of the width. On a 1080 by 1920 screen that gives 680 by 1520 with
                        // 108 pixels of padding.
                        CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngBounds(bounds, width - 400, displayMetrics.heightPixels - 400, (int) (width * 0.10));
                        mgoogleMap.animateCamera(cameraupdate);
                    }

                    util.displaydashboardcardview(context, rView, offline, online, idle, mgoogleMap);
                }else{
                    util.println("WARN","NO Devices found in group "+GroupsAndVehicles.selectedGroupID +" displaying popup..");
                    util.ToastMessage(context,"NO Devices found in group "+GroupsAndVehicles.selectedGroupID);
                    util.displaydashboardcardview(context, rView, 0, 0, 0, mgoogleMap);
                }


            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR","ERROR onPostExecute loadVehiclesPoisition "+e.getMessage());
            }
        }

        loadingbar.setVisibility(View.INVISIBLE);
    }

}
