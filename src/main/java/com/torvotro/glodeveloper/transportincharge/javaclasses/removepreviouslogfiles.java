/*
 * Thread that deletes log files older than a configured number of days from the app's logs folder
 * on external storage, where each file is named by an epoch number followed by ".log".
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;
import android.os.Environment;

import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.util;

import java.io.File;

public class removepreviouslogfiles extends Thread {

    Context context;
    public removepreviouslogfiles(Context context){

        this.context = context;

    }

    @Override
    public void run(){

        try {

            util.println(null,"Checking for previous log files ");
            String noofdaysstring = context.getResources().getString(R.string.noofdays);
            int noofdays = Integer.parseInt(noofdaysstring);
            // The cutoff subtracts noofdays times 86400 from today's epoch; e.g. noofdays 7 takes
            // off 604800.
            long deletedaytime = util.getdateepoch(util.getcurrentdateString(null),null) - (noofdays*(24*60*60));
            util.println("DEBUG","removal day epoch "+deletedaytime);
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + "transportincharge" + "/" + "logs");
            File[] list = file.listFiles();
            for(int i = 0; i < list.length; i++){
                // Any failure, such as a missing folder or a file name that is not a number, ends
                // the pass in the catch below.
                long fileepoch = Long.parseLong(list[i].getName().replace(".log", ""));
                if(fileepoch <= deletedaytime) list[i].delete();
            }

        }catch(Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }

    }

}
