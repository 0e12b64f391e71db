/*
 * Builds a report for every stored vehicle of a group on one date. It starts one request thread
 * per vehicle, waits for all of them, and then shows the collected rows. onPreExecute reads the
 * vehicle list from the database and sizes a progress dialog to it. doInBackground starts and
 * joins the threads, and onPostExecute hands the shared result list to the adapter.
 */
package com.torvotro.glodeveloper.transportincharge.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.torvotro.glodeveloper.transportincharge.Adapter.loadreportdataadapter;
import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.javaclasses.allvehiclesreportthread;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.ArrayList;
import java.util.List;

public class loadallvehiclesreport extends AsyncTask<String,Void,String>{
    Context context;
    RecyclerView recyclerView;
    ProgressDialog dialog;
    List<String> vehicles;
    String groupID,ipaddress,accountID,userID,date;
    /**
     * Every report thread is given this same list, and the adapter reads it only after every
     * thread has been joined.
     */
    List<String> result = new ArrayList<String>();
    public loadallvehiclesreport(Context context, RecyclerView recyclerView, String groupID, String ipaddress,String accountID,String userID,String date){
        this.context = context;
        this.recyclerView = recyclerView;
        this.accountID = accountID;
        this.groupID = groupID;
        this.ipaddress = ipaddress;
        this.userID = userID;
        this.date = date;
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        try {
            dialog.setTitle(("Please Wait..."));
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // If this read fails the exception is only logged and vehicles stays null.
            // doInBackground then fails at once and returns null, and onPostExecute shows the
            // empty list.
            vehicles = new ArrayList<>(databaseutil.getvehicles(context, groupID));

            dialog.setProgress(0);
            dialog.setSecondaryProgress(0);
            dialog.setMax(vehicles.size());
            dialog.setMessage("Fetching report of " + vehicles.size() + "  devices from server...");
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }

    }

    @Override
    protected String doInBackground(String... voids) {
        try{
            // The array is sized for every vehicle, but entries that fail the filter below get no
            // thread, which leaves trailing slots null that the join loop skips.
            Thread[] threads = new Thread[vehicles.size()];
            String url;
            util.println(null,threads.length +" Threads are created");
            int index = 0;
            for(String s : vehicles){
                String vehicle = s;
                // Only the part before the first space is used as the ID, so "AB12 Truck" becomes
                // "AB12".
                if(vehicle.contains(" ")) {
                    vehicle = vehicle.split(" ")[0].trim();
                }
                // Blank entries and placeholder entries that contain "select" in any case are
                // skipped without a request.
                if(vehicle!= null && !vehicle.equalsIgnoreCase("") && !vehicle.equalsIgnoreCase(" ") && !vehicle.equalsIgnoreCase("Select Vehicle ID") && !vehicle.toLowerCase().contains("select")) {
                    url = ipaddress+"callerlocation/distanceIdle.php"+
                            "?vehicleID="+vehicle.trim()+
                            "&accountID="+accountID+"&userID="+Uri.encode(userID)+"&group="+Uri.encode(groupID)+"&fromDate="+date;
                    threads[index] = new allvehiclesreportthread(context,url,result);
                    threads[index].start();
                    index++;
                }
                // Progress counts requests started, not finished, because it is set as each thread
                // starts.
                dialog.setProgress(index);
            }
            for(int i = 0; i < threads.length; i++){
                if(threads[i] != null)
                    threads[i].join();
            }
            util.println("DEBUG","All threads execution complted");
            return "Loading Completed";
        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        try{
            if(dialog.isShowing())dialog.dismiss();
            loadreportdataadapter adapter = new loadreportdataadapter(context,result);
            recyclerView.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }
}
