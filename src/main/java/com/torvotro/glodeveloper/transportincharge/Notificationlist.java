/*
 * Lists stored notifications and opens one of them on a map. Titles, messages and timestamps are
 * read from the database as three separate lists and handed to notificationadapter, and a
 * ChecklistSize thread is started. Tapping row n passes message n as "data" and title n as "title"
 * to NotificationActivity, which parses them.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvotro.glodeveloper.transportincharge.Adapter.notificationadapter;
import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.javaclasses.ChecklistSize;

import java.util.List;

public class Notificationlist extends AppCompatActivity
{
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifiacationlist);

        lv = findViewById(R.id.listview);

        // The three lists are read by separate queries and matched only by index, so entry n in
        // each must belong to the same notification for a tapped row to open its own message.
        final List<String> title = databaseutil.getnotificationsitem(this, "title");
        final List<String> message = databaseutil.getnotificationsitem(this, "message");
        List<String> timestamp = databaseutil.getnotificationsitem(this, "timestamp");

        new ChecklistSize(this).start();

        notificationadapter adapter = new notificationadapter(this, title, message, timestamp);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                util.println(null,"Listview activity clicked position " +position);
                Intent intent = new Intent(Notificationlist.this, NotificationActivity.class);
                intent.putExtra("data", message.get(position));
                intent.putExtra("title", title.get(position));
                startActivity(intent);
            }
        });
    }
}
