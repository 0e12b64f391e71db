/*
 * Shows one live-tracking row per string, and each string holds '#'-separated fields: vehicle id,
 * date, status, speed, then optional power-off and power-on values. The fields are split on every
 * bind. A string with fewer than four fields throws on indexing, and the catch logs it with the
 * earlier fields already set.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.List;

public class livetrackingadapter extends RecyclerView.Adapter<livetrackingviewholder> {

    List<String> title;

    Context context;

    public livetrackingadapter(List<String> title) {
        this.title = title;
    }

    @NonNull
    @Override
    public livetrackingviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.livetrackingstats,null);
        return new livetrackingviewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull livetrackingviewholder holder, int position) {
        try{

            // Without a limit, trailing empty fields are dropped. "V1#d#s#40##" splits into 4
            // parts, so empty power values count as missing.
            String[] split = title.get(position).split("#");
            holder.vehicleID.setText(split[0]);
            holder.date.setText(split[1]);
            holder.status.setText(split[2]);
            holder.speed.setText(split[3]);
            // These length checks make the last two fields optional, so "V1#d#s#40#off" sets
            // poweroff and leaves poweron unchanged.
            if(split.length>4)holder.poweroff.setText(split[4]);
            if(split.length>5)holder.poweron.setText(split[5]);

        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return this.title.size();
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
