/*
 * Caches the text views of a trip report row and wires its route button to open History for that
 * row. On a tap, the button reads the shared list at the holder's current adapter position, so the
 * list must still be the one the adapter shows. Any error is caught and logged.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.History;
import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.List;

public class loadreportdataadapterholder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView deviceID,tripstarttime,tripstartlocation,tripendtime,tripendlocation,travelingtime,disatancetraveld;
    FloatingActionButton route;
    public loadreportdataadapterholder(View itemView, List<String> list) {
        super(itemView);
        itemView.setOnClickListener(this);
        deviceID = itemView.findViewById(R.id.deviceID);
        tripstarttime = itemView.findViewById(R.id.tripstarttime);
        tripstartlocation = itemView.findViewById(R.id.tripstartlocation);
        tripendtime = itemView.findViewById(R.id.tripendtime);
        tripendlocation = itemView.findViewById(R.id.tripendlocation);
        travelingtime = itemView.findViewById(R.id.travelingtime);
        disatancetraveld = itemView.findViewById(R.id.distancetraveled);
        route = itemView.findViewById(R.id.route);

        route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // When the row is being removed, getAdapterPosition() returns -1. list.get(-1)
                    // then throws into the catch, and no screen opens.
                    util.println("DEBUG", "GET ROUTE CLICKED DATA " + list.get(getAdapterPosition()));
                    // This split drops trailing empty fields, but only indexes 0 and 1 are read,
                    // so any row with two or more fields works. For "KA01#02:15#...", "02:15" is
                    // sent as date and "KA01" as vehicleID.
                    String[] split = list.get(getAdapterPosition()).split("#");
                    Intent intent = new Intent(view.getContext(), History.class);
                    intent.putExtra("date", split[1]);
                    intent.putExtra("vehicleID", split[0]);
                    // The activity is started from the button's own context, which is the context
                    // of the hosting screen.
                    view.getContext().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    util.println("ERROR",e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
