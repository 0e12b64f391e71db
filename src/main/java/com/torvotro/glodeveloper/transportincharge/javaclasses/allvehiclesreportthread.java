package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;

import com.torvotro.glodeveloper.transportincharge.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Appends one line per marker to the caller's list on this thread, so read the list only after the
 * thread has finished. On a null or "NOINTERNET" response it shows a dialog and adds nothing.
 */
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
                // Each marker is a positional array: 0 vehicle, 1 speed, 2 ignition, 3 driver, 4
                // address, 5 status, 6 fuel.
                JSONArray markervalues = markersarray.getJSONArray(i);
                String driver = markervalues.getString(3);
                String vid = markervalues.getString(0);
                String address = markervalues.getString(4);
                String speed = markervalues.getString(1);
                String status = markervalues.getString(5);
                String ignition = markervalues.getString(2);
                String fuel = markervalues.getString(6);
                // Output order differs from input order. Example: "AB12#40#ON#Ravi#Main
                // St#moving#50". A "#" inside any field would shift the fields when the line is
                // split.
                result.add(vid.toUpperCase()+"#"+speed+"#"+ignition+"#"+driver+"#"+address+"#"+status+"#"+fuel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR",e.getMessage() );
        }

    }
}
