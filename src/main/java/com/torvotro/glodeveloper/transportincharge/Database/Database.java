/*
 * Defines the on-device SQLite store "Locationdb" at version 1. It has a vehicles table of group
 * and vehicle names and a notifications table of title, message and timestamp. databaseutil and
 * deleteallvehicles open it through this helper.
 */
package com.torvotro.glodeveloper.transportincharge.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper{

    private static final String DBName="Locationdb";
    private static final int DB_Version=1;

    /**
     //*table database

     ├── Table:Vehicles
     | ├── Id:Integer {Primary Key}
     | ├── groupID
     | ├── vehicle
     *table notifications
     ├── Table:Notification
     | ├── title
     | ├── message
     | ├── timestamp

     **/
    String vehicles        =   "create table vehicles(ID integer primary key,groupID text,vehicle text)";
    String notifications   =   "create table notifications(title text,message text,timestamp text)";

    public Database(Context context) {
        super(context, DBName, null, DB_Version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so
        // changing these statements does not alter a database that is already installed.
        db.execSQL(vehicles);
        db.execSQL(notifications);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("on Upgrade");
    }
}
