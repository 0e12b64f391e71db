/*
 * Shows the app version, writes the noofnotifications string resource into preferences under the
 * key "noofnotifications" on each launch, and starts a progressbar task on the splash progress
 * bar. Any exception in these steps is only logged, and the screen stays as far as it got.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.javaclasses.progressbar;

public class Splash extends Activity {
    TextView splashversion;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try
        {
            splashversion = findViewById(R.id.splashversion);
            String version = util.getappversion(Splash.this);
            splashversion.setText(version);
            util.addpreferences(Splash.this, "noofnotifications", getResources().getString(R.string.noofnotifications));

            ProgressBar pb = findViewById(R.id.splashprogressbar);
            new progressbar(Splash.this, pb).execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            util.println("Error", "Splash Activity " + e.getMessage());
        }
    }
}
