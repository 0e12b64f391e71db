/*
 * Checks login credentials against the server off the UI thread. On success it stores the session
 * and copies the server's groups and vehicles into the local database before opening Home.
 * onPreExecute swaps the sign-in button for the progress bar, and every failure path swaps them
 * back. doInBackground builds the login URL from stored preferences and returns the raw response.
 * onPostExecute parses that response and, on success, starts a second AsyncTask that runs
 * addgroupsandvehicles and opens Home only if it returns true.
 */
package com.torvotro.glodeveloper.transportincharge.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.Home;
import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;
import com.torvotro.glodeveloper.transportincharge.javaclasses.getGroups;
import com.torvotro.glodeveloper.transportincharge.javaclasses.getVehicles;
import com.torvotro.glodeveloper.transportincharge.util;

import org.json.JSONObject;

import java.util.Set;

public class Checklogin extends AsyncTask<String,Void,String>{
    Context context;
    String accountID,username,password;
    ProgressBar pb;
    Button signin;
    double lat,lon;
    public Checklogin(Context context, String accountID, String username, String password,
                      ProgressBar pb, Button signin, double lat, double lon){
        this.context = context;
        this.accountID = accountID;
        this.username = username;
        this.password = password;
        this.pb = pb;
        this.signin=  signin;
        this.lat = lat;
        this.lon = lon;
    }
    @Override
    protected void onPreExecute() {
        pb.setVisibility(View.VISIBLE);
        signin.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String doInBackground(String... voids) {
        try{
            util.println("DEBUG","Checking login details...");
            // The stored ipaddress is the URL prefix and "callerlocation/" is appended directly,
            // so it must end with a separator. Only username and password are URL-encoded, and the
            // other values are put in as they are.
            String ipaddress  = util.getpreferencevalue(context,"ipaddress");
            String imei = util.getpreferencevalue(context,"IMEI");
            String token = util.getpreferencevalue(context,"token");
            String version = util.getappversion(context);
            //making url
            String url = ipaddress+"callerlocation/login.php?accountID="+
                    accountID+"&userID="+Uri.encode(username)+"&password="+Uri.encode(password)+"&imei="
                    +imei+"&lat="+lat+"&lng="+ lon + "&tokenid=" +token.trim() +"&version="+version;

            return util.getdatafromurl(url);

        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
        // Reached after any exception, such as a null token preference making token.trim() fail,
        // and onPostExecute treats null as a generic error.
        return null;
    }

    @Override
    protected void onPostExecute(String json) {
        util.println(null,"LOGIN RESPONSE " + json);
        // null means building the URL or the request failed, and the button is restored so the
        // user can retry.
        if(json == null){
            util.println("ERROR","Something Went Wrong..");
            util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"ERROR");
            pb.setVisibility(View.INVISIBLE);
            signin.setVisibility(View.VISIBLE);
            return;
        }

        try {
            JSONObject jobj = new JSONObject(json);
            // The login outcome is in the markers field: NOINTERNET, yes (in any case) for
            // success, and any other value counts as wrong credentials. A missing field throws and
            // lands in the catch below.
            String status = jobj.getString("markers");
            if(status.equalsIgnoreCase("NOINTERNET")){
                util.println(null,"Internet lost");
                util.showinformationDialog(context,"Internet connection lost","Connection lost");
                pb.setVisibility(View.INVISIBLE);
                signin.setVisibility(View.VISIBLE);
                return;
            }

            if(status.equalsIgnoreCase("yes")) {
                util.println(null,"Login Successful");
                // Account, user, IMEI and server address are kept both in preferences and in the
                // static GroupsAndVehicles fields, and all are set before the nested task fetches
                // groups and vehicles.
                util.addpreferences(context,"accountID",accountID);
                GroupsAndVehicles.accountID = accountID;
                GroupsAndVehicles.userID = username;
                GroupsAndVehicles.IMEI =util.getpreferencevalue(context,"IMEI");
                GroupsAndVehicles.ipaddress = util.getpreferencevalue(context,"ipaddress");

                util.addpreferences(context,"username",username);
                util.addpreferences(context,"password",password);

                // A missing maptype throws JSONException here, which sends an otherwise successful
                // login to the error path in the catch.
                String maptype = jobj.getString("maptype");
                util.addpreferences(context,"maptype",maptype);

                // The fetches and inserts wait on the network, so they run off the UI thread;
                // Home opens once they are stored.
                new AsyncTask<Void,Void,Boolean>(){
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return addgroupsandvehicles();
                    }

                    @Override
                    protected void onPostExecute(Boolean added) {
                        // On failure the progress bar is swapped back for the button, while on
                        // success it stays visible as Home starts.
                        if(!added){
                            util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"ERROR");
                            pb.setVisibility(View.INVISIBLE);
                            signin.setVisibility(View.VISIBLE);
                            return;
                        }
                        Intent in = new Intent(context,Home.class);
                        context.startActivity(in);
                    }
                }.execute();


            }else{
                util.println(null,"Login Failed");
                util.showinformationDialog(context,"Incorrect login credentials","Access denied");
                pb.setVisibility(View.INVISIBLE);
                signin.setVisibility(View.VISIBLE);

            }

        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
            util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"INFORMATION");
            pb.setVisibility(View.INVISIBLE);
            signin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches groups and then vehicles, each on a thread joined before the next step. It then
     * inserts every vehicle of every group in GroupsAndVehicles.groupsAndVehicles into the
     * database, trimming vehicle IDs but not group names. It returns false on any exception and
     * keeps whatever was inserted before that point.
     */
    private boolean addgroupsandvehicles(){
        try{
            util.println(null,"Adding vehicles and groups to database..");

                Thread t = new Thread(new getGroups(context,null,false));
                t.start();
                t.join();
                util.println("ERROR","Checklogin add groupsandvehicles: " + null);


                Thread t1 = new Thread(new getVehicles(context,null,false));
                t1.start();
                t1.join();

                util.println("ERROR","Checklogin add groupsandvehicles: " + null);

                for(String group : GroupsAndVehicles.groupsAndVehicles.keySet()){
                    Set<String> vehicles = GroupsAndVehicles.groupsAndVehicles.get(group);
                    for(String vehicle:vehicles){
                        databaseutil.insertvehicle(context,group,vehicle.trim());
                    }
                }

        }catch (Exception e){
            e.printStackTrace();
            util.println("Error","vehicles,checklogin");
            return false;
        }
        return true;

    }
}
