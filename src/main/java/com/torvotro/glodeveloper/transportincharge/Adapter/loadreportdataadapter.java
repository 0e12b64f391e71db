/*
 * Lists trip report rows from strings whose '#'-separated fields are, in order: device id,
 * travelling time, distance, start time, start location, end time and end location. Each holder
 * gets the same list so that its route button can read the row it sits on when tapped.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotro.glodeveloper.transportincharge.R;

import java.util.List;

public class loadreportdataadapter extends RecyclerView.Adapter<loadreportdataadapterholder> {

    Context context;
    List<String> list;

    public loadreportdataadapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public loadreportdataadapterholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.report, null);
        return new loadreportdataadapterholder(v,list);
    }

    @Override
    public void onBindViewHolder(@NonNull loadreportdataadapterholder holder, int position) {
        String s = list.get(position);
        // All seven fields are required, and nothing is caught here. The limit -1 keeps trailing
        // empty fields, such as an empty end location.
        String[] split = s.split("#", -1);

        holder.deviceID.setText(split[0]);
        holder.travelingtime.setText(split[1]);
        // The distance is shown as text with " KM" appended, so "12.5" becomes "12.5 KM", without
        // parsing or converting it.
        holder.disatancetraveld.setText(split[2]+ " KM");
        holder.tripstarttime.setText(split[3]);
        holder.tripstartlocation.setText(split[4]);
        holder.tripendtime.setText(split[5]);
        holder.tripendlocation.setText(split[6]);


    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so an empty list shows no rows.
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
