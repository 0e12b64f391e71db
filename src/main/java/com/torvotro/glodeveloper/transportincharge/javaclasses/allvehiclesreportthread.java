/*
 * Downloads a trip report from a given URL on its own thread. It appends one '#'-separated line
 * per trip to the list the caller passed in. A null reply or the "NOINTERNET" text shows a dialog
 * and adds nothing; otherwise each entry of the "markers" array becomes one line. The list is
 * written from this thread, so a caller reading it has to wait until run has finished.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;

import com.torvotro.glodeveloper.transportincharge.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class allvehiclesreportthread extends  Thread {
    Context context;
    List<String> result;
    String  url;
    public allvehiclesreportthread(Context context, String url, List<String> result) {
        this.result = result;
        this.context = context;
        this.url=url;

    }

    public void run() {
        try {
            util.println("DEBUG","all vehicles report thread is instantiated.. ");
            util.println("DEBUG" ,"all vehicles report fetching url "+url);
            String response = util.getdatafromurl(url);
            // Both early returns leave result unchanged, so an empty list can also mean a failed
            // request.
            if(response == null ) {
                util.showinformationDialog(context, "Something went wrong", "ERROR");
                return;
            }
            else if( response.equalsIgnoreCase("NOINTERNET")){
                util.showinformationDialog(context, "Internet connection lost", "INFORMATION");
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            JSONArray markersarray = jsonObject.getJSONArray("markers");
            for(int i=0;i<markersarray.length();++i) {
                // Each marker is a positional array of one trip, as loadreportdataadapter shows it:
                // 0 vehicle, 1 date, 2 distance, 3 start time, 4 start location, 5 end time, 6 end
                // location.
                JSONArray markervalues = markersarray.getJSONArray(i);
                String tripstarttime = markervalues.getString(3);
                // Only the vehicle field is changed, upper-cased in the output line; the other
                // fields are copied as read.
                String vehicle = markervalues.getString(0);
                String tripstartlocation = markervalues.getString(4);
                String date = markervalues.getString(1);
                String tripendtime = markervalues.getString(5);
                String distance = markervalues.getString(2);
                String tripendlocation = markervalues.getString(6);
                // Output order is input order. Example: "AB12#16-12-2026#1.50#08:00:00#Main
                // St#09:00:00#Depot". A "#" inside any field would shift the fields when the line
                // is split.
                result.add(vehicle.toUpperCase()+"#"+date+"#"+distance+"#"+tripstarttime+"#"+tripstartlocation+"#"+tripendtime+"#"+tripendlocation);
            }
        } catch (Exception e) {
            // A bad entry ends the loop here, but the lines already added stay in result.
            e.printStackTrace();
            util.println("ERROR",e.getMessage() );
        }

    }
}
