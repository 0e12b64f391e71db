/*
 * Fetches the vehicle IMEIs of each group from the server in parallel and stores them in the
 * shared groupsAndVehicles map, keyed by group ID. run starts one subThread for each entry of the
 * inherited groups set and joins them, so it returns only after every started group has finished
 * or failed. Each subThread reports its outcome in the outer instance's status and message fields.
 * The groups, map, ipaddress and accountID it reads are the GroupsAndVehicles statics that
 * progressbar fills from preferences before this runs.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;
import android.net.Uri;

import com.torvotro.glodeveloper.transportincharge.util;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getVehicles extends GroupsAndVehicles implements Runnable {

    boolean status ;
    String message;
    Context context;

    public getVehicles(Context context , String message , boolean status){

        this.context = context;
        this.message = message;
        this.status = status;

    }

    @Override
    public void run() {

        util.println(null,"Fetching vehicles from server...");
        Thread[] threads = new Thread[groups.size()];
        int i = 0;
        for(String groupid : groups){

            try{
                threads[i] = new subThread(groupid);
                threads[i].start();
                // i moves on only after a successful start, so the next group reuses a failed slot
                // and the trailing slots stay null, which the join loop skips.
                i++;
            }catch(Exception e){
               e.printStackTrace();
               util.println("ERROR","ERROR in Creating subthreads in getVehicles "+e.getMessage());
            }

        }
        for(Thread t : threads){

            try{

                if(t != null) t.join();

            }catch(Exception e){

                util.println("ERROR","ERROR in joining subthreads in getVehicles "+e.getMessage());

            }

        }

    }

    class subThread extends Thread{

        String groupID;
        public subThread(String groupID){

            this.groupID = groupID;

        }

        @Override
        public void run(){

            Set<String> vehicles = new HashSet<>();
            // Placeholder group entries get a matching placeholder vehicle without a server call.
            if(groupID.equals("No Groups Found")) {

                vehicles.add("No Vehicles Found");
                groupsAndVehicles.put(groupID,vehicles);
                return;

            }

            if(groupID.equals("Select Group")) {

                vehicles.add("Select Vehicle");
                groupsAndVehicles.put(groupID,vehicles);
                return;

            }

            String url = ipaddress + "callerlocation/vehiclesPerGroup.php?groupID" +
                    "=" + Uri.encode(groupID) + "&accountID=" + accountID;
            String json = util.getdatafromurl(url);
            // Every subThread writes the same outer status and message fields. A failure sets
            // message, and a later success leaves status false once message is set.
            if (json == null){

                util.println("ERROR","Exception raised in fetching groups from server unexpected result "+json);
                status = false;
                message = "unexpected exception";
                return;

            }
            else if (json.equals("NOINTERNET")){

                util.println("ERROR","Exception raised in fetching groups from server unexpected result "+json);
                status = false;
                message = "Internet Connection lost";
                return;

            }

            try{

                // Expects {"markers":[[imei,...],...]} and takes element 0 of each inner array;
                // e.g. {"markers":[[" 351 "],["352"]]} gives {"351","352"} after trimming, and
                // repeated IMEIs collapse into one entry of the set.
                JSONArray innerjsonArray = new JSONObject(json).getJSONArray("markers");
                if (innerjsonArray.length() == 0){

                    vehicles.add("No Vehicles Found");
                    groupsAndVehicles.put(groupID,vehicles);
                    return;

                }
                for(int j = 0;j < innerjsonArray.length(); j++){

                    String imei = null;

                    try{

                        imei = innerjsonArray.getJSONArray(j).getString(0);

                    }catch (JSONException e){

                        util.println("WARN","JSON EXCEPTION OCCURRED ASSUMING NO VEHICLES.."+e.getMessage());
                        // An empty inner array throws with this index message, and that case is
                        // stored as "No Vehicles Found".
                        if(e.getMessage().contains("Index 0 out of range [0..0)")) imei = "No Vehicles Found";

                    }

                    // A null username preference means no user is logged in, and the thread stops
                    // without storing this group in the map.
                    if(util.getpreferencevalue(context,"username") == null){

                        util.println("FATAL","Thread execution continued after the logout killing thread");
                        return;

                    }
                    vehicles.add(imei.trim());

                }
                groupsAndVehicles.put(groupID,vehicles);
                if(message == null) status = true;

            }catch(Exception e){

                e.printStackTrace();
                status = false;
                message = "Unexpected Exception";
                util.println("ERROR","GetVehicles"+e.getMessage());

            }

        }

    }

}
