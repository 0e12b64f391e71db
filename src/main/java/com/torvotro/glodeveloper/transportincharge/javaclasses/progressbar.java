/*
 * Startup task that loads saved session values into the GroupsAndVehicles statics, refreshes
 * groups from the server when a user is logged in, fills the in-memory group and vehicle lists
 * from the local database, and then opens Home or Login. onPreExecute runs first on the UI thread
 * and sets the statics that the background getGroups thread reads. The result of doInBackground
 * decides the next screen in onPostExecute.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.Home;
import com.torvotro.glodeveloper.transportincharge.Login;
import com.torvotro.glodeveloper.transportincharge.network.getapprouteurl;
import com.torvotro.glodeveloper.transportincharge.nointernet;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.Set;

public class progressbar extends AsyncTask<Void,Void,String> {

    Context context;
    String username;
    ProgressBar pb;
    /**
     * Null when built with the two-argument constructor, so onPreExecute hides it only when one
     * was given.
     */
    Button tryagain=null;

    public progressbar(Context context,ProgressBar pb){
        this.pb = pb;
        this.context = context;
    }
    public progressbar(Context context,ProgressBar pb,Button tryagain){
        this.pb = pb;
        this.context = context;
        this.tryagain = tryagain;
    }



    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        username = util.getpreferencevalue(context, "username");
        GroupsAndVehicles.IMEI = util.getpreferencevalue(context, "IMEI");
        GroupsAndVehicles.ipaddress = util.getpreferencevalue(context, "ipaddress");

        // The account and saved selections are loaded only for a logged-in user, while IMEI and
        // ipaddress are loaded either way.
        if(username != null){

                GroupsAndVehicles.userID = username;
                GroupsAndVehicles.accountID = util.getpreferencevalue(context, "accountID");
                GroupsAndVehicles.selectedGroupID = util.getpreferencevalue(context, "selectedgroup");
                GroupsAndVehicles.selectedVehicleID = util.getpreferencevalue(context, "selectedvehicle");

        }

        // Opening nointernet cancels the task, so neither Login nor Home is started over it; its
        // retry runs the task again.
        new getapprouteurl(context).execute();
        if (!util.isNetworkAvailable(context)){
            util.println("WARN","No Internet connection");
            Intent i = new Intent(context, nointernet.class);
            context.startActivity(i);
            cancel(false);
        }
        pb.setVisibility(View.VISIBLE);
        if (tryagain != null){
            tryagain.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    protected String doInBackground(Void... params) {

        // Log cleanup runs on its own thread and is not waited for.
        new removepreviouslogfiles(context).start(); //delete old log files
        if(username != null)
        {

            try{

                // join makes this background thread wait until getGroups finishes. The statics set
                // in onPreExecute are read by that thread.
                Thread t = new Thread(new getGroups(context, null, false));
                t.start();
                t.join();

            }catch(InterruptedException e){
                e.printStackTrace();
                util.println("ERROR","ERROR IN LAUNCHING THREAD "+e.getMessage());
            }

            Set<String> groups;
            // After the refresh, groups and vehicles are read from the local database; each
            // group's vehicle set goes into the static map and the group into the static groups
            // set.
            groups = databaseutil.getgroups(context);
            for(String grp : groups) {

                Set<String> vehicles = databaseutil.getvehicles(context, grp);
                GroupsAndVehicles.groupsAndVehicles.put(grp, vehicles);
                GroupsAndVehicles.groups.add(grp);

            }
            // Any non-null result sends the user to Home; null, returned when no username is
            // saved, sends them to Login.
            return "Login";

        }
        else return null;


    }

    @Override
    protected void onPostExecute(String s) {

        if(s == null){

            util.println(null,"NOT LOGGED IN YET MOVING TO LOGIN ..");
            Intent intent = new Intent(context, Login.class);
            context.startActivity(intent);

        }
        else{

            util.println("DEBUG","ALREADY LOGGED IN MOVING TO HOME...");
            Intent intent = new Intent(context, Home.class);
            context.startActivity(intent);

        }


    }
}
