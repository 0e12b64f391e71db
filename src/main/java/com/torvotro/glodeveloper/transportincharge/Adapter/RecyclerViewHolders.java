/*
 * Holds the heading and content text views of one card and is its own click listener, so a tap
 * prints the card's content text to standard output.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.R;

public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView header,content;
    Fragment fragment;
    Activity activity;

    public RecyclerViewHolders(View itemView,Fragment fragment,Activity activity) {
        super(itemView);
        // The listener is attached to the whole card, so a tap anywhere on it reaches onClick.
        itemView.setOnClickListener(this);
        header = itemView.findViewById(R.id.heading);
        content = itemView.findViewById(R.id.content);
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, so it shows whatever row is bound to this holder at that
        // moment.
        System.out.println("Content text :"+content.getText().toString());
    }
}
