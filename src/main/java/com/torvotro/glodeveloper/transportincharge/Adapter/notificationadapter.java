/*
 * ListView adapter over three parallel lists of title, message and a numeric timestamp string,
 * with the title list setting the count. Each getView inflates a new notificationslist row instead
 * of reusing the view it is given, looks up the three text views and fills them from index i. The
 * timestamp is parsed as a long and formatted by util.getdate.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.List;

public class notificationadapter extends BaseAdapter {

    List<String> title;
    List<String> message;
    List<String> timestamp;
    Context context;
    /**
     * The inflater is static, so all instances share it, and each new adapter replaces it with the
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;


    public notificationadapter(Context context, List<String> title, List<String> message, List<String> timestamp) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns the index itself rather than the row's data.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.notificationslist, null);
        holder.title = rowView.findViewById(R.id.title);
        holder.message = rowView.findViewById(R.id.message);
        holder.time = rowView.findViewById(R.id.time);

        holder.title.setText(title.get(i));
        holder.message.setText(message.get(i));
        // A timestamp that is not a whole number makes Long.parseLong throw NumberFormatException,
        // and nothing here catches it.
        holder.time.setText(util.getdate(Long.parseLong(timestamp.get(i)),"dd-MMMM-yyyy hh:mm:ss a"));

        return rowView;
    }


    /**
     * A new Holder is made on every getView call and never attached to the row, so it only groups
     * the lookups within that one call.
     */
    public class Holder{
        TextView title,message,time;
    }
}
