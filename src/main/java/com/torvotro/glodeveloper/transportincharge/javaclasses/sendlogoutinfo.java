/*
 * Thread that reports a logout by requesting logout.php with the saved IMEI from the saved server
 * base address, ignoring the response.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;

import com.torvotro.glodeveloper.transportincharge.util;

public class sendlogoutinfo extends Thread {

    Context context;

    public sendlogoutinfo(Context context){

        this.context = context;

    }

    @Override
    public void run(){

        util.println(null,"SENDING LOGOUT INFO");
        String url = util.getpreferencevalue(context,"ipaddress")+"callerlocation/logout.php?imei="+util.getpreferencevalue(context,"IMEI");
        util.println(null,"LOGOUT URL "+url);
        util.getdatafromurl(url);

    }
}
