/*
 * Shows two parallel string lists in a RecyclerView, one card_view_list card per index, with the
 * heading and content text taken from the same position in each list. The heading list alone sets
 * the item count, so the content list must be at least as long or binding throws. The fragment and
 * activity given to the constructor are passed on unchanged to every RecyclerViewHolders it
 * creates.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotro.glodeveloper.transportincharge.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {
    List<String> heading;
    List<String> content;

    Context context;
    Activity activity;
    Fragment fragment;

    public RecyclerViewAdapter(Context context, List<String> heading, List<String> content,Fragment fragment,Activity activity) {
        this.context = context;
        this.heading = heading;
        this.content = content;
        this.activity = activity;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_list,null);
        return new RecyclerViewHolders(v,fragment,activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolders holder, int position) {
        holder.header.setText(heading.get(position));
        holder.content.setText(content.get(position));

    }

    @Override
    public int getItemCount() {
        // Only the heading list is counted, so a shorter content list fails in onBindViewHolder,
        // not here.
        return this.heading.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

}
