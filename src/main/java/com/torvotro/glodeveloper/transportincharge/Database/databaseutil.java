/*
 * Static helpers that read and write the two tables of Database. Every method builds its own
 * Database helper and opens a writable connection. It runs one query or change, then closes the
 * cursor, connection and helper before returning, so no connection is held between calls. Failures
 * are caught inside each method and shown only through the return value: -1 from vehiclescount,
 * null from the readers and groupsandvehicles, an error text from insertvehicle, and nothing from
 * the void methods.
 */
package com.torvotro.glodeveloper.transportincharge.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvotro.glodeveloper.transportincharge.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class databaseutil {
    /**
     * Counts vehicle rows for all groups or for one groupID; returns -1 when anything throws.
     */
    public static int vehiclescount(Context context, String selectedgroup) {
        try {
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            // The spinner placeholder "Select Group", in any letter case, becomes null so every
            // vehicle is counted instead of matching a group of that name; null stays null.
            selectedgroup = selectedgroup != null ? selectedgroup.equalsIgnoreCase("Select Group") ? null : selectedgroup : selectedgroup;
            String SQL = selectedgroup == null ? "select * from vehicles" : "select * from vehicles where groupID=?";
            System.out.println("SQL " + SQL);
            // The group goes in as a bind argument, so quotes in a group name cannot break the
            // query.
            Cursor cursor = sd.rawQuery(SQL, selectedgroup == null ? null : new String[]{selectedgroup});
            int count = cursor.getCount();
            cursor.close();
            sd.close();
            db.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Each distinct groupID appears once in the returned set; null is returned on failure.
     */
    public static Set<String> getgroups(Context context) {
        List list = new ArrayList();
        try {
            util.println(null, "Fetching groups from database...");
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            Cursor cu = sd.rawQuery("select distinct(groupID) from vehicles", null);
            if (cu.moveToFirst()) {

                do {
                    list.add(cu.getString(cu.getColumnIndex("groupID")));
                } while (cu.moveToNext());
            }
            cu.close();
            sd.close();
            db.close();
            Collections.sort(list);
            Set<String> stringSet = new HashSet<>();
            stringSet.addAll(list);
            return stringSet;
        } catch (Exception e) {
            e.printStackTrace();
            util.println("DEBUG", e.getMessage());
            return null;
        }
    }

    /**
     * A null groupID returns the vehicles of every group; vehicles with the same name collapse to
     * one entry because the result is a set.
     */
    public static Set<String> getvehicles(Context context, String groupID) {
        List list = new ArrayList();
        try {
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            Cursor cu = groupID == null ? sd.rawQuery("select * from vehicles", null) : sd.rawQuery("select * from vehicles where groupID=?", new String[]{groupID});
            if (cu.moveToFirst()) {
                do {
                    list.add(cu.getString(cu.getColumnIndex("vehicle")));
                } while (cu.moveToNext());
            }

            cu.close();
            sd.close();
            db.close();
            Set<String> stringSet = new HashSet<>();
            stringSet.addAll(list);
            return stringSet;
        } catch (Exception e) {
            e.printStackTrace();
            util.println("DEBUG", e.getMessage());
            return null;
        }

    }

    /**
     * column is joined into the SQL as a column name, so it must be title, message or
     * timestamp. Callers that read several columns in separate calls rely on the same row order to
     * match values by index.
     */
    public static List<String> getnotificationsitem(Context context, String column) {
        List list = new ArrayList();
        try {
            util.println("DEBUG", " Getting values from notifications table for column " + column);
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            Cursor cu = sd.rawQuery("Select " + column + " from notifications", null);
            if (cu.moveToFirst()) {
                do {
                    System.out.println("cu.getString " + cu.getString(cu.getColumnIndex(column)));
                    list.add(cu.getString(cu.getColumnIndex(column)));
                } while (cu.moveToNext());
            }
            cu.close();
            sd.close();
            db.close();
            Collections.reverse(list); // latest alerts come first
            return list;

        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());
            // Returns null, not an empty list, on failure, so callers must check before using the
            // result.
            return null;
        }
    }

    /**
     * Deletes every notification whose timestamp equals currentstamp, so rows stored with the same
     * timestamp are removed together.
     */
    public static void deletenotification(Context context, String currentstamp) {
        try {
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            sd.execSQL("delete from notifications where timestamp=?", new Object[]{currentstamp});
            sd.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());

        }
    }

    /**
     * Stores a notification stamped with util.getcurrentepoch(), unless a row with the same title
     * already has a timestamp no more than 5 below the current epoch value.
     */
    static public void insertnotification(Context context, String title, String message) {
        try {
            util.println("DEBUG", "INSERTING NOTIFICATION");
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("message", message);
            cv.put("timestamp", util.getcurrentepoch());
            Cursor cu = sd.rawQuery("select * from notifications where title=?", new String[]{title});
            boolean dotinsert = true;
            // Every row with this title is checked, so one recent match is enough to block the
            // insert even when older rows share the title.
            if(cu.moveToFirst()) {
                do {
                    long epoch = cu.getLong(cu.getColumnIndex("timestamp"));
                    // Example: a stored 1000 and a current 1003 give 3, so the new row is dropped;
                    // a current 1010 gives 10 and the row is inserted. A stored value above the
                    // current one gives a negative difference and also blocks the insert.
                    if (util.getcurrentepoch() - epoch <= 5L) {
                        System.out.println("time condition in notification failed...");
                        dotinsert = false;
                    }
                } while (cu.moveToNext());
            }
            cu.close();
            if(dotinsert) {
                sd.insert("notifications", null, cv);
            }
            sd.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());
        }
    }

   /**
    * Returns null on success and an error text when an exception is raised. ID is left out so
    * SQLite assigns it as the integer primary key.
    */
   static public String insertvehicle(Context context, String groupID, String vehicleID) {
        try {
            util.println(null, "Inserting vehicle " + vehicleID + " for groupID " + groupID);
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("groupID", groupID);
            cv.put("vehicle", vehicleID);
            sd.insert("vehicles", null, cv);
            sd.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());
            return "UNEXPECTED ERROR " + e.getMessage();
        }
        return null;
    }

    /**
     * Maps each vehicle name to its groupID. If the same vehicle name appears in two groups, the
     * row read last wins. Returns null on failure.
     */
    public static Map<String,String> groupsandvehicles(Context context) {
        try {
            Map<String, String> map = new HashMap<>();
            util.println(null, "Fetching groups and vehicles from database...");
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            Cursor cu = sd.rawQuery("select * from vehicles", null);
            if (cu.moveToFirst()) {

                do {
                    map.put(cu.getString(cu.getColumnIndex("vehicle")), cu.getString(cu.getColumnIndex("groupID")));
                } while (cu.moveToNext());
            }
            cu.close();
            sd.close();
            db.close();
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());
        }
        return null;
    }

    /**
     * Only rows matching both vehicle and groupID are removed, so the same vehicle name in another
     * group stays.
     */
    public static void deletevehicle(Context context, String vehicle,String groupID) {
        try {
            util.println("WARN", "DELETING VEHICLE " + vehicle+" group "+groupID);
            Database db = new Database(context);
            SQLiteDatabase sd = db.getWritableDatabase();
            sd.execSQL("delete from vehicles where vehicle=? and groupID=?", new Object[]{vehicle, groupID});
            sd.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }
}
