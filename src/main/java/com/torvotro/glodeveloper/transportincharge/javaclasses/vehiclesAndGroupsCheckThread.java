/*
 * Reconciles the local database's groups and vehicles with the server's lists, and runs as a
 * Runnable on a background thread. It first runs the group fetch and then the vehicle fetch, each
 * on its own thread that is joined before moving on, so the inherited groups and groupsAndVehicles
 * fields are read only after both finish. Groups in the database but not in groups lose all their
 * vehicles. Groups missing from the database get every server vehicle inserted. For the remaining
 * groups, vehicles are added or deleted so each group matches the server set.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;

import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.Set;

public class vehiclesAndGroupsCheckThread extends GroupsAndVehicles implements Runnable{
    Context context;
    public vehiclesAndGroupsCheckThread(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        util.println(null,"Checking vehicles and groups with server");
        try{
            // join() blocks this thread until the fetch ends, so groups are loaded before vehicles
            // are fetched and before any comparison below.
            Thread t = new Thread(new getGroups(context,null,false));
            t.start();
            t.join();

            Thread t1 = new Thread(new getVehicles(context,null,false));
            t1.start();
            t1.join();


            //parsing data from database and server and checking data//
            Set<String> databaseGroups = databaseutil.getgroups(context);
            // A database group absent from the server list is handled through its vehicles, each
            // of which is deleted by vehicle ID and group name.
            for(String g : databaseGroups){
                if(!groups.contains(g)){
                    util.println("WARN","Database contain group " +g+" not in server deleting..");
                    Set<String> v = databaseutil.getvehicles(context,g);
                    for(String k : v){
                        util.println("WARN","DELETING VEHICLE "+ k +" in group "+g);
                        databaseutil.deletevehicle(context,k,g);
                    }
                }

            }

            for(String group:groups){
                Set<String> databaseGroupVehicles = databaseutil.getvehicles(context,group);
                Set<String> serverGroupVehicles = groupsAndVehicles.get(group);
               if(!databaseGroups.contains(group)){
                   util.println("WARN","Database does not contain group "+group +" inserting..");
                   for(String vehicle:serverGroupVehicles){
                       databaseutil.insertvehicle(context,group,vehicle);
                   }
                   // All of the new group's vehicles are stored now; the loops below compare
                   // against the database as read before, so they would insert them again.
                   continue;
               }

                for(String vehicle:serverGroupVehicles){
                    // Server names are trimmed before lookup and insert, so a server entry " AB12
                    // " matches a stored "AB12".
                    if(!databaseGroupVehicles.contains(vehicle.trim())){
                        util.println("WARN","Database Group does not contain vehicle "+vehicle+" inserting ..");
                        databaseutil.insertvehicle(context,group.trim(),vehicle.trim());
                    }
                }

                for(String vehicle :databaseGroupVehicles){
                    if(!serverGroupVehicles.contains(vehicle.trim())){
                        util.println("WARN","Database Group contains vehicle "+vehicle+" not in server deleting..");
                        databaseutil.deletevehicle(context,vehicle,group);
                    }
                }

            }

        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR","VehiclesAndGroupsCheckThread "+e.getMessage());
        }

    }
}
