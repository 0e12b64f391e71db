/*
 * Fetches the current user's groups from the server and stores them in the static fields inherited
 * from GroupsAndVehicles. The request uses ipaddress, accountID, userID and IMEI, which must be
 * set first. Results go into groups and groupIDMap. The outcome is left in status and message for
 * the caller to read after run returns.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;
import android.net.Uri;

import com.torvotro.glodeveloper.transportincharge.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class getGroups extends GroupsAndVehicles implements  Runnable {

    Context context;
    boolean status ;
    String message;

    public getGroups(Context context, String msg, boolean status) {
        this.context = context;
        this.status =  status;
        this.message = msg;
    }

    public void run(){
        util.println(null,"Fetching groups from server...");
         // Only userID is URL-encoded; the other values are added as they are.
         String url = ipaddress+"callerlocation/groupsPerUser.php?accountID="+accountID+"&userID="+Uri.encode(userID)+"&imei="+IMEI;
        String response = util.getdatafromurl(url);
        if(response == null) {
            util.println("ERROR","Exception raised in fetching groups from server unexpected result "+response);
            status = false;
            message = "unexpected exception";
            return;
        } else if(response.equals("NOINTERNET")){
            util.println("ERROR","Exception raised in fetching groups from server unexpected result "+response);
            status = false;
            message = "Internet Connection lost";
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray markersarray = jsonObject.getJSONArray("markers");
            // With no groups, the sentinel is added and status keeps the value given to the
            // constructor.
            if(markersarray.length() == 0)  groups.add("No Groups Found");
            else{
                Map<String,String> tempmap =  new LinkedHashMap<>();
                JSONArray descriptionarray = jsonObject.getJSONArray("description");
                // This local list hides the inherited groups field, which is why the static set is
                // reached as getGroups.groups below.
                List<String> groups =  new ArrayList<>();
                List<String> description =   new ArrayList<>();
                for(int i=0;i<markersarray.length();++i) groups.add(markersarray.getString(i).trim());
                for(int i=0;i<descriptionarray.length();++i) description.add(descriptionarray.getString(i).trim());
                // IDs are paired with descriptions by index before sorting, so sorting the two
                // lists separately does not change which description belongs to which ID.
                for(int i=0;i<groups.size();++i) tempmap.put(groups.get(i),description.get(i)); // GroupID And Description
                Collections.sort(groups); Collections.sort(description);
                getGroups.groups.addAll(groups); // Alphabetical Order
                // Example: markers [B, A] with descriptions [Bee, Ay] give tempmap B to Bee and A
                // to Ay. After sorting, groupIDMap gets A to Ay, then B to Bee, in alphabetical
                // order.
                for(int i=0;i<descriptionarray.length();++i) groupIDMap.put(groups.get(i).trim(),tempmap.get(groups.get(i).trim()));
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status  = false;
            message = "Unexpected Exception";
            util.println("ERROR","getGroups "+e.getMessage());
        }
    }
}
