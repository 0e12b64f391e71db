/*
 * Shown when a server reply is "NOINTERNET". A retry button starts the progressbar task with the
 * progress bar and that button, and the back key is ignored.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torvotro.glodeveloper.transportincharge.javaclasses.progressbar;

public class nointernet extends Activity {
    Button tryagain;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);

        util.println(null,"No internet Connection Activity..");


        tryagain = findViewById(R.id.retry);
    }

    /**
     * Takes a View, the signature of an XML onClick handler; an exception while starting the task
     * is only printed.
     */
    public void retry(View view) {
        try {
            System.out.println("retrying for internet Connection... ");
            progressBar = findViewById(R.id.progressbar);
            new progressbar(nointernet.this,progressBar, tryagain).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super means the back key never leaves this screen.
        return;
    }
}
