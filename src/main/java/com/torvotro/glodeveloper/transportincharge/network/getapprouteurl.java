/*
 * Fetches the server base address from the URL in the approoturl string resource and saves it as
 * the ipaddress preference, which the other network tasks read as the prefix of their requests.
 * doInBackground returns the raw body or null, and onPostExecute checks it and stores the value.
 */
package com.torvotro.glodeveloper.transportincharge.network;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.util;

import org.json.JSONObject;

public class getapprouteurl extends AsyncTask<String,Void,String> {
    Context context;
    public getapprouteurl(Context context){
        this.context = context;
    }
    @Override
    protected String doInBackground(String... voids) {
        try{
            String approoturl = context.getResources().getString(R.string.approoturl);
            return util.getdatafromurl(approoturl);
        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        if (result == null) {
            util.println("ERROR","Something Went Wrong while getting app route url");
            util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"ERROR");
            return;
        }

        // A null or NOINTERNET reply shows the generic error and leaves the saved address
        // unchanged.
        if (result.equals("NOINTERNET")) {
            util.println("ERROR","Internet connection lost");
            util.showinformationDialog(context,context.getResources().getString(R.string.errormsg),"ERROR");
            return;

        }
        try {
            JSONObject jobj = new JSONObject(result);
            // The body is a JSON object whose result field holds the address, and a missing field
            // is only logged with nothing saved.
            String ipaddress = jobj.getString("result");
            util.println("DEBUG","APPROUTEURL"+ipaddress);
            util.addpreferences(context,"ipaddress",ipaddress); // default ipaddress update

        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR","getapprooturl:-"+e.getMessage());
        }
    }
}
