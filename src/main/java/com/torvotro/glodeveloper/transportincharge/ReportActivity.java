/*
 * Shows the report screen: it reads the IP address, account, selected group and user name from
 * preferences, sets up the powered-by list and a one-column grid list, and shows a reportfragment
 * built around that grid list. The fragment is also passed to fragobj.setFragment, and
 * closefragment removes the same instance. The back button restarts the activity with its own
 * intent instead of leaving it.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torvotro.glodeveloper.transportincharge.javaclasses.fragobj;
import com.torvotro.glodeveloper.transportincharge.javaclasses.reportfragment;

public class ReportActivity extends AppCompatActivity {

    RecyclerView recyclerView1, recyclerView2;
    String accountID, groupID, userID;
    /**
     * true after loadFragment and false after closefragment.
     */
    boolean fragmentdisplayed = false;
    String ipaddress;
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_report);

            ipaddress = util.getpreferencevalue(ReportActivity.this, "ipaddress");
            accountID = util.getpreferencevalue(ReportActivity.this, "accountID");
            groupID = util.getpreferencevalue(ReportActivity.this, "selectedgroup");
            userID = util.getpreferencevalue(ReportActivity.this, "username");

            recyclerView1 = findViewById(R.id.poweredby);
            recyclerView1.setHasFixedSize(true);

            recyclerView2 = findViewById(R.id.recyclerView3);
            recyclerView2.setHasFixedSize(true);
            recyclerView2.setLayoutManager(new GridLayoutManager(this, 1));


            util.displaypoweredby(ReportActivity.this, recyclerView1);

            // Kept in a field because closefragment removes this exact instance; replacing it
            // without loading the new one would make closefragment remove a fragment that is not
            // shown.
            fragment = new reportfragment(ReportActivity.this, recyclerView2);
            new fragobj().setFragment(fragment);
            loadFragment(fragment);


        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());
        }
    }

    // Restart this activity instead of going back
    @Override
    public void onBackPressed() {
        // Finishing and then starting the same intent builds a fresh instance, which reloads the
        // preferences and shows a new reportfragment; the back button never leaves this screen.
        System.out.println("Report Activity ON back Button Press");
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @SuppressLint("ResourceType")
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        // Replaces whatever fragment is in R.id.view, so loading a second time swaps fragments
        // instead of stacking them; no back-stack entry is added.
        transaction.replace(R.id.view, fragment);
        transaction.commit();
        fragmentdisplayed = true;
    }

    @SuppressLint("ResourceType")
    public void closefragment() {
        util.println(null, "Close fragment called..");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        transaction.remove(fragment).commit();
        fragmentdisplayed = false;
    }
}
