/*
 * Empties the vehicles and notifications tables on its own thread, after starting sendlogoutinfo.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torvotro.glodeveloper.transportincharge.Database.Database;
import com.torvotro.glodeveloper.transportincharge.util;

public class deleteallvehicles extends Thread {
    Context context;
    public deleteallvehicles(Context context) {
        this.context = context;
    }
    public void run() {
        try {
            util.println(null,"Deleting all data on table ");
            // start() returns at once, so sendlogoutinfo runs alongside the deletes below and does
            // not have to finish first.
            new sendlogoutinfo(context).start(); // send logout info before deleting all data
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            // Only rows are removed; the tables themselves stay.
            sd.execSQL("Delete  from  vehicles");
            sd.execSQL("Delete from notifications");
            sd.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }
}
