/*
 * Supplies the dashboard cards from three parallel lists of title, content and image resource id,
 * with the title list setting the count. Every holder gets the same GoogleMap, so tapping any card
 * redraws that map. Card order matters, because dashboardViewHolder picks the marker group from
 * positions 0, 1 and 2.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotro.glodeveloper.transportincharge.R;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public class dashboardcardviewAdapter extends RecyclerView.Adapter<dashboardViewHolder> {

    List<String> title,content;
    List<Integer> image;

    Context context;
    GoogleMap googleMap;

    public dashboardcardviewAdapter(Context context, List<String> title, List<String> content, List<Integer> image,GoogleMap googleMap) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.image = image;
        this.googleMap = googleMap;
    }

    @NonNull
    @Override
    public dashboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard,null);
        return new dashboardViewHolder(v,googleMap);
    }

    @Override
    public void onBindViewHolder(@NonNull dashboardViewHolder holder, int position) {
        // If the content or image list is shorter than the title list, the index error is caught
        // and printed. The card then keeps whatever fields were already set before the failure.
        try{
        System.out.println("Recycler Adapter is called .... ");
        holder.title.setText(title.get(position));
        holder.content.setText(content.get(position));
        holder.image.setImageResource(image.get(position));
        }catch (Exception e){
            e.printStackTrace();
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
        // A view type per position means holders are never shared between positions.
        return position;
    }
}
