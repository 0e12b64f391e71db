package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.content.Context;

import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.List;

/**
 * Background thread that prunes the notifications table by age and by the configured count.
 */
public class ChecklistSize extends  Thread {
    // delete notification from database
    Context context;
    public ChecklistSize(Context context) {
         this.context = context;
    }
    public void run() {
        try {
            util.println("DEBUG", "Checking for notifications");
            List<String> titles = databaseutil.getnotificationsitem(context, "title");
            List<String> message = databaseutil.getnotificationsitem(context, "message");
            List<String> timestamp = databaseutil.getnotificationsitem(context, "timestamp");
            // Each getnotificationsitem result lists the latest first, so index i refers to the
            // same row in all three lists and the rows past the limit are the oldest.
            long epoch = util.getcurrentepoch();
            // The preference must parse as an int. Otherwise the exception is caught below and
            // nothing is deleted.
            int noofnotification = Integer.parseInt(util.getpreferencevalue(context, "noofnotifications"));
            // Nothing is pruned, not even old entries, while the row count is within the limit.
            if (timestamp.size() > noofnotification) {
                for (int i = 0; i < titles.size(); i++) {
                    // 1*1*60*60*24 = 86400.
                    boolean olderthanaday = epoch - Long.parseLong(timestamp.get(i)) > 1 * 1 * 60 * 60 * 24L;
                    // delete when older than a day or when the notification limit is exceeded
                    if (olderthanaday | i>noofnotification-1) {
                        String currentstamp = timestamp.get(i);
                        databaseutil.deletenotification(context,currentstamp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());
        }
    }

}
