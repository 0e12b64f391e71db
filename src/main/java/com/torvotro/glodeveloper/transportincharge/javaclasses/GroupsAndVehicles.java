/*
 * Holds shared state for the tracking screens in static fields and fills the group and vehicle
 * spinners from it. loadGroupsAndVehicles needs groups and groupIDMap filled, as getGroups does.
 * It shows the group descriptions, restores the saved group from preferences and calls
 * loadVehicles, which lists that group's vehicles from groupsAndVehicles. Picking a vehicle starts
 * sendlivetracking, which asks the server for that vehicle's position and opens livetracking with
 * it. clearalldata empties the three marker maps, and clearAll resets the login and group state.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.livetracking;
import com.torvotro.glodeveloper.transportincharge.network.loadVehiclesPosition;
import com.torvotro.glodeveloper.transportincharge.util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public  class GroupsAndVehicles {

    public static String accountID;
    public static String userID;
    public static String ipaddress;
    public static String selectedGroupID;

    public static String selectedVehicleID;

    public static String IMEI;


    /**
     * Group IDs in insertion order. The set may hold the sentinel "No Groups Found", which
     * getGroups adds when the server returns no groups.
     */
    public static Set<String> groups = new LinkedHashSet<>();
    /**
     * Vehicle names for each group ID, read by loadVehicles.
     */
    public static Map<String, Set<String>> groupsAndVehicles =  new LinkedHashMap<>();
    /**
     * Group ID to description. The group spinner shows the values and maps a picked position back
     * through the keys, so both rely on the same order, which LinkedHashMap keeps.
     */
    public static Map<String, String> groupIDMap =   new LinkedHashMap<>();

    public static Map<LatLng,String> offlinemarkers = new HashMap<>();
    public static Map<LatLng,String> onlinemarkers = new HashMap<>();
    public static Map<LatLng,String> idlemarkers = new HashMap<>();

    public static Map<LatLng, String> getOfflinemarkers() {
        return offlinemarkers;
    }

    public static Map<LatLng, String>  getOnlinemarkers() {
        return onlinemarkers;
    }

    public static Map<LatLng, String>  getIdlemarkers() {
        return idlemarkers;
    }

    /**
     * Empties only the marker maps; group, vehicle and login fields are left as they are.
     */
    public static void clearalldata() {
        offlinemarkers.clear();
        onlinemarkers.clear();
        idlemarkers.clear();
    }

    public static void clearAll(){
        // IMEI and ipaddress are not reset here.
        selectedGroupID = accountID = userID = selectedVehicleID = null;
        groups.clear();
        groupsAndVehicles.clear();
        groupIDMap.clear();
    }

    public static void loadGroupsAndVehicles(final Context context, final Spinner groupspinner,final Spinner vehiclespinner, final GoogleMap mgoogleMap, final RecyclerView rView, final ProgressBar loadingbar) {
        try {
            util.println(null,"Loading Groups And Vehicles to Spinner..");
            // A lone sentinel means the user has no groups, so the spinners are left untouched.
            if(groups.contains("No Groups Found")){
                if(groups.size() == 1){
                    util.ToastMessage(context,"NO Groups Configured for this user");
                    return;
                } else{
                    util.println("WARN","May be Incorrect 'No Groups Found' Error message. Assuming due to network issue.Checking groups..");
                    // flag becomes true after the first item, so the sentinel is dropped only when
                    // it is not the first element in insertion order.
                    boolean flag = false;
                    for(String item : groups) {
                        if(flag && item.equals("No Groups Found")){
                            groups.remove("No Groups Found"); // if there are many group and occurs error "No Groups Found" just remove it
                            util.println("WARN","Incorrect error message removing no group");
                            // Leaving the loop right after remove stops iteration over a modified
                            // set, which would otherwise throw ConcurrentModificationException.
                            break;
                        } flag=true;
                    }
                }
            }
            // Spinner entries are the group descriptions; position i stands for the i-th key of
            // groupIDMap.
            ArrayAdapter dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,new ArrayList<>(groupIDMap.values()));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            groupspinner.setAdapter(dataAdapter);
            selectedGroupID =  util.getpreferencevalue(context,"selectedgroup");
            // With no saved group, the placeholder is used, which keeps position 0.
            selectedGroupID = selectedGroupID == null ? "Select Group" : selectedGroupID;
            int selectedpos=0;
            // Counts positions up to the key equal to the saved group. Example: keys [A, B, C] and
            // saved B give 0 at A and 1 at B, then break, so position 1. The placeholder, the
            // sentinel or a single group stop at 0. The | operator evaluates every operand on each
            // pass, including the key lookup.
            for (int i = 0; i < groups.size(); i++) {
                if (selectedGroupID == null | selectedGroupID.equals("Select Group") | selectedGroupID.equals("No Groups Found") | groups.size() == 1 | new ArrayList<>(groupIDMap.keySet()).get(i).equals(selectedGroupID)) {
                    break;
                } else selectedpos++;
            }
            // If no key matched, selectedpos ends at groups.size() and the first entry is chosen
            // instead.
            groupspinner.setSelection(selectedpos < groups.size() ? selectedpos : 0);
            groupspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    selectedGroupID = new ArrayList<>(groupIDMap.keySet()).get(position);
                    // The raw key is saved before the placeholder turns into null. The preference
                    // may therefore hold "Select Group", and the next load restores position 0.
                    util.addpreferences(context, "selectedgroup", selectedGroupID);
                    selectedGroupID = selectedGroupID.equalsIgnoreCase("Select Group") ? null : selectedGroupID;
                    if (selectedGroupID != null && !selectedGroupID.equalsIgnoreCase("Select Group")) {
                        loadVehicles(context, selectedGroupID, vehiclespinner);
                        // Only a real group reloads the vehicle list and the vehicle positions on
                        // the map.
                        new loadVehiclesPosition(context, mgoogleMap, rView, loadingbar).execute(); // on group selection update marker
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Fills the vehicle spinner for the restored group; the placeholder value gives the
            // "No Vehicles Found" list.
            loadVehicles(context, selectedGroupID, vehiclespinner);
        }catch(Exception e){
            e.printStackTrace();
            util.println("ERROR","GROUPSANDVEHICLES "+e.getMessage());
        }  }

    private  static void loadVehicles(final Context context, String selectedGroup, Spinner vehiclespinner) {
        try {
            util.println(null, "Loading vehicles..");
            List list = new ArrayList();
            // vcond is true for either placeholder, in which case only "No Vehicles Found" is
            // listed.
            boolean vcond = selectedGroup == null | selectedGroup.equals("Select Group") | selectedGroup.equals("No Groups Found");
            if (groupsAndVehicles.get(selectedGroup) == null | vcond) {
                list.add("No Vehicles Found");
            } else {
                list.addAll(new ArrayList<>(groupsAndVehicles.get(selectedGroup))); }
            // Sorting before the header is inserted keeps "Select Vehicle ID" at position 0; for
            // example {V2, V1} becomes [Select Vehicle ID, V1, V2].
            Collections.sort(list);
            list.add(0,"Select Vehicle ID");
            ArrayAdapter dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            vehiclespinner.setAdapter(dataAdapter);
            vehiclespinner.setSelection(0);
            vehiclespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions match list indexes, since the adapter was built from this same
                    // list.
                    String selectedvehicle = (String) list.get(position);
                    // Header, sentinel and blank entries are ignored; only a real vehicle starts a
                    // live location request.
                    if (selectedvehicle != null && !selectedvehicle.equalsIgnoreCase(" ") && !selectedvehicle.equalsIgnoreCase("") && !selectedvehicle.equalsIgnoreCase("Select Vehicle ID") && !selectedvehicle.equals("No Vehicles Found")) {
                        util.println(null, "VehicleID selected for live tracking " + selectedvehicle);
                        new GroupsAndVehicles.sendlivetracking(context, selectedvehicle).execute();

                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", "GROPUSANDVEHICLES " + e.getMessage());
        }
    }

    /**
     * Fetches one vehicle's current location and opens livetracking with it. The constructor shows
     * a non-cancelable progress dialog at once, so it has to be built on a thread that can show
     * UI; onPostExecute closes the dialog.
     */
    static class sendlivetracking extends AsyncTask<String, Void, String> {
        ProgressDialog ringProgressDialog;
        String vehicleID;
        Context context;
        public sendlivetracking(Context context,String vehicle) {
            this.vehicleID = vehicle;
            this.context = context;
            ringProgressDialog = new ProgressDialog(context);
            ringProgressDialog.setTitle("Please Wait...");
            ringProgressDialog.setMessage("Fetching vehicle Location...");
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.show();
        }
        @Override
        public void onPostExecute(String s) {
            try {
                if(ringProgressDialog.isShowing()) ringProgressDialog.cancel();
                // null comes from a failed request or an exception in doInBackground; "NOINTERNET"
                // is the text checked for lost connectivity.
                if(s==null) {
                    util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"INFORMATION");
                }else if(s.equalsIgnoreCase("NOINTERNET")){
                    util.showinformationDialog(context,"Internet Connection lost ","INFORMATION");
                 } else {
                    // The reply must be a JSON object with numeric lat and lng, otherwise the
                    // catch below shows the generic error. The position is passed as one string;
                    // for example lat 12.5 and lng 77.25 become "12.5#77.25".
                    JSONObject jsonObject = new JSONObject(s);
                    double lat =  jsonObject.getDouble("lat");
                    double lng =  jsonObject.getDouble("lng");
                    Intent i =  new Intent(context,livetracking.class);
                    i.putExtra("vehicleID",vehicleID);
                    i.putExtra("location",lat+"#"+lng);
                    context.startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                util.println("ERROR",e.getMessage());
                util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"INFORMATION");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The server address and account come from preferences, not from the static
                // fields.
                String ipaddress =  util.getpreferencevalue(context,"ipaddress");
                String accountID = util.getpreferencevalue(context,"accountID");
                // Only the part before the first space is sent; for example "AB12 Truck" is sent
                // as "AB12".
                String formattedname=vehicleID.contains(" ") ? vehicleID.split(" ")[0].trim() : vehicleID;
                String url = ipaddress+"/callerlocation/LiveEventPerVehicleamby.php?accountID="+accountID+"&ambyno="+formattedname.trim();
                return util.getdatafromurl(url);
            }catch(Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }
}
