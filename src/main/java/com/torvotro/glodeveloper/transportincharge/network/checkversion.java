/*
 * Compares the installed app version with the latest one the server reports. If the server's
 * version is higher, it posts a notification and shows a dialog that leads to the app's store
 * page. doInBackground only fetches the version text, and onPostExecute does the parsing, the
 * comparison and the UI on the main thread.
 */
package com.torvotro.glodeveloper.transportincharge.network;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.util;

public class checkversion extends AsyncTask<String,Void,String>{
    Context context;
    public checkversion(Context context){
        this.context = context;
    }
    @Override
    protected String doInBackground(String... voids) {
        try{
            System.out.println("Checking current application version");
            util.println(null,"Checking current application version");
            String ipaddress  = util.getpreferencevalue(context,"ipaddress");
            // The response body is parsed directly as a number below, so it has to be a bare
            // version such as 2.1.
            String url = ipaddress+"/visitor/currentapplicationversion.php?application=transportincharge";
            System.out.println("chcek version url " + url);
            util.println("DEBUG","check url "+url);
            return util.getdatafromurl(url);
        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
        return  null;
    }

    @Override
    protected void onPostExecute(String newVersion) {
        try{
            if(newVersion == null){
                System.out.println("Something wet wrong while getting application version");
                util.println("WARN","Something wet wrong while getting application version");
                return;
            }
            String currentVersion = util.getappversion(context);
            // Both versions are compared as doubles: a server value of 2.1 against an installed
            // 2.0 shows the prompt, and equal values do not. A non-numeric reply throws
            // NumberFormatException, which the outer catch only prints, so no prompt appears.
            double currentV = Double.parseDouble(currentVersion);
            double newV = Double.parseDouble(newVersion);

            if(newV > currentV){
                String title = "Update Required";
                String msg = "Transport incharge new Version is available please update the application";
                util.triggernotification(context,title,msg);
                // setCancelable(false) leaves OK as the only way to close the dialog, and OK
                // always leads to the store.
                new AlertDialog.Builder(context,R.style.CustomDialogTheme)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                                System.out.println("app package name " + appPackageName);
                                // The market: URI opens the store app, and if no activity handles
                                // it, ActivityNotFoundException falls back to the same page on the
                                // web.
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        }).show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
