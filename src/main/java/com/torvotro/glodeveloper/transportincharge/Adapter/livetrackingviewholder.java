/*
 * Caches the six text views of a livetrackingstats row, looked up by id once. livetrackingadapter
 * then sets vehicle id, date, status, speed and the two power values on each bind without
 * searching the row's views again.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.R;

public class livetrackingviewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView vehicleID,speed,status,date,poweroff,poweron;
    public livetrackingviewholder(View itemView) {
        super(itemView);

        vehicleID = itemView.findViewById(R.id.vehicleID);
        speed = itemView.findViewById(R.id.speed);
        status = itemView.findViewById(R.id.status);
        date = itemView.findViewById(R.id.date);
        poweroff = itemView.findViewById(R.id.poweroff);
        poweron = itemView.findViewById(R.id.poweron);

    }

    @Override
    public void onClick(View view) {

    }
}
