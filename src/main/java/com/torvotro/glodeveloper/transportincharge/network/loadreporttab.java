/*
 * Fetches one trip report from a URL given to execute() and shows it in the RecyclerView. The
 * constructor already shows a non-cancelable progress dialog, so the task must be created on the
 * UI thread and executed right away. onPostExecute dismisses that dialog before anything else.
 * Each server row becomes one #-joined string for loadreportdataadapter.
 */
package com.torvotro.glodeveloper.transportincharge.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.torvotro.glodeveloper.transportincharge.Adapter.loadreportdataadapter;
import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class loadreporttab extends AsyncTask<String,Void,String>{
    Context context;
    RecyclerView recyclerView;
    ProgressDialog dialog;
    public loadreporttab(Context context, RecyclerView recyclerView){
        this.context = context;
        this.recyclerView = recyclerView;
        dialog = new ProgressDialog(context);
        dialog.setTitle("Please Wait...");
        dialog.setMessage("Fetching data from server...");
        dialog.setCancelable(false);
        dialog.show();
    }
    @Override
    protected String doInBackground(String... urls) {
        try{
            // Exactly one URL is expected, and calling execute() with none throws, which is caught
            // and treated as a failed fetch.
            String url = urls[0];

            util.println("DEBUG",url);
            return util.getdatafromurl(url);
        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String jsondata) {
        try{
            if(dialog.isShowing())dialog.dismiss();
            if(jsondata == null){
                util.println("ERROR","Something went wrong");
                util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"ERROR");
                return;
            }
            // A null or NOINTERNET reply only shows a dialog and leaves the adapter unchanged.
            if(jsondata.equalsIgnoreCase("NOINTERNET")){
                util.println("ERROR","Internet Connection lost");
                util.showinformationDialog(context,"Internet Connection lost","INFORMATION");
                return;
            }
            JSONObject jobj = new JSONObject(jsondata);
            JSONArray markers = jobj.getJSONArray("markers");
            List<String> data = new ArrayList<>();
            for(int i = 0; i < markers.length(); i++){
                JSONArray trip = markers.getJSONArray(i);
                String vehicle = trip.getString(0);
                String date = trip.getString(1);
                String distance = trip.getString(2);
                String tripstarttime = trip.getString(3);
                String tripstartlocation = trip.getString(4);
                String tripendtime = trip.getString(5);
                String tripendlocation = trip.getString(6);
                // Fields are joined in server order with #, with the vehicle upper-cased, so a row
                // [ab12, d, 12.5, s, A, e, B] becomes AB12#d#12.5#s#A#e#B.
                data.add(vehicle.toUpperCase()+"#"+ date+"#"+ distance+"#"+ tripstarttime+"#"+tripstartlocation+"#"+ tripendtime +"#"+ tripendlocation);
            }
            System.out.println("data adapter"+data);
            loadreportdataadapter adapter = new loadreportdataadapter(context,data);
            recyclerView.setAdapter(adapter);

        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
            util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"ERROR");
        }

    }
}
