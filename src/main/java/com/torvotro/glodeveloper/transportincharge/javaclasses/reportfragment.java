/*
 * Fragment for choosing a group and a vehicle and requesting distance reports, which are shown in
 * the recyclerView2 passed in by its host. onCreateView fills the group spinner from the local
 * database, restores the saved group, and refills the vehicle spinner whenever the group changes,
 * and both spinners store their choice in preferences. The three buttons read those preferences
 * back: one asks for a 24-hour report on the chosen vehicle, and the other two open a date picker
 * through selectdate for all vehicles of the group or for one vehicle. Each report path starts a
 * loading task and removes the fragment with closefragment.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.torvotro.glodeveloper.transportincharge.Adapter.RecyclerViewAdapter;
import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;
import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.network.loadallvehiclesreport;
import com.torvotro.glodeveloper.transportincharge.network.loadreporttab;
import com.torvotro.glodeveloper.transportincharge.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ValidFragment")
public class reportfragment extends Fragment{

    /**
     * Target for the report results, given by the host; it differs from the fragment's own
     * recyclerview1, which only shows the selected group.
     */
    RecyclerView recyclerView2;
    Context context;
    /**
     * groupID is read again from preferences just before each request, while accountID, ipaddress
     * and userID are read once in onCreateView.
     */
    String groupID ;
    String accountID,ipaddress,userID ;

    @SuppressLint("ValidFragment")
    public reportfragment(Context context, RecyclerView rview){
        this.recyclerView2 = rview;
        this.context = context;
    }
    Spinner groups,vehicles;
    String selectedgroup,selectedvehicle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        util.println(null,"Loading group fetching fragment");

        View view = inflater.inflate(R.layout.reportfetching, container, false);
        final RecyclerView rview = view.findViewById(R.id.recyclerview1);
        rview.setHasFixedSize(true);

        groups = view.findViewById(R.id.spinner);
        vehicles = view.findViewById(R.id.spinner2);
        ipaddress = util.getpreferencevalue(context,"ipaddress");
        accountID = util.getpreferencevalue(context,"accountID");
        userID = util.getpreferencevalue(context,"username");
        FloatingActionButton hrdistancebutton = view.findViewById(R.id.hrreport);
        FloatingActionButton allvehicdistancebutton = view.findViewById(R.id.floatingActionButton2);
        FloatingActionButton singledistancebutton = view.findViewById(R.id.floatingActionButton3);

        hrdistancebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                util.println(null,"24hrs report clicked");
                groupID = util.getpreferencevalue(context,"selectedgroup");
                // Only the part before the first space is kept; e.g. "351 ABC" gives "351".
                String vehicleID = util.getpreferencevalue(context,"selectedvehicle").trim();
                if(vehicleID.contains(" ")){

                    vehicleID = vehicleID.split(" ")[0];

                }
                // The placeholder "Select Vehicle ID" arrives here as "Select" after the split,
                // and the contains check catches it.
                if(vehicleID==null || vehicleID.equalsIgnoreCase("") || vehicleID.equalsIgnoreCase(" ") || vehicleID.equalsIgnoreCase("Select Vehicle ID") || vehicleID.contains("Select")) {
                    util.showinformationDialog(context, "Please select vehicleID", "INFORMATION");
                    return;
                }
                // userID and group go through Uri.encode, while vehicleID and accountID are
                // appended unencoded.
                String distanceurl = ipaddress + "callerlocation/distanceIdle.php?vehicleID=" + vehicleID + "&accountID=" + accountID + "&userID=" + Uri.encode(userID) +"&group="+Uri.encode(groupID);
                util.println("DEBUG", distanceurl);
                new loadreporttab(context,recyclerView2).execute(distanceurl);
                // The results go to recyclerView2, not to a view inside this fragment, so the
                // fragment can be removed once the task has started.
                closefragment();
            }
        });

        allvehicdistancebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadallvehiclesreport();

            }
        });

        singledistancebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadsinglevehiclereport();

            }
        });

        selectedgroup = util.getpreferencevalue(view.getContext(),"selectedgroup");
        displayselectedgroup(rview,view.getContext());
        // The spinner lists groups in the order the database set gives, and the listener uses
        // groupslist to map a position back to a group name.
        List<String> groupslist = new ArrayList<>(databaseutil.getgroups(view.getContext()));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(view.getContext(),android.R.layout.simple_spinner_item, groupslist);
        System.out.println("data adapeter "+dataAdapter+"groups "+groups);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groups.setAdapter(dataAdapter);

        String prefgroups = util.getpreferencevalue(view.getContext(),"selectedgroup");
        selectedgroup = prefgroups;
        // Ends at the index of the saved group, matched ignoring case. It stays 0 when no group is
        // saved, and a saved group that is not listed selects position 0.
        int selectposition = 0;
        for(int i = 0; i < groupslist.size(); i++){

            if(prefgroups == null){

                System.out.println("preference groups is null ");
                break;

            }
            if(groupslist.get(i).equalsIgnoreCase(prefgroups)){

                break;

            }
            else selectposition++;

        }
        groups.setSelection(selectposition < groupslist.size() ? selectposition : 0);
        // Choosing a group saves it, redraws the selected-group card and rebuilds the vehicle
        // spinner from that group's vehicles, so the vehicle list follows the saved group.
        groups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedgroup = groupslist.get(position);
                util.addpreferences(view.getContext(),"selectedgroup",selectedgroup);

                displayselectedgroup(rview, view.getContext());
                Set<String> vehicles = databaseutil.getvehicles(view.getContext(),selectedgroup);

                ArrayList<String> vehlist = new ArrayList<String>(vehicles);
                setvehiclesspinner(vehlist,view.getContext());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Fills the vehicle spinner for the saved group before any group selection event arrives.
        Set<String> vehicles = databaseutil.getvehicles(view.getContext(),selectedgroup);
        List<String> vehlist = new ArrayList<String>(vehicles);
        setvehiclesspinner(vehlist,view.getContext());
        return view;
    }

    /**
     * Rebuilds the list in place with "Select Vehicle ID" first and each vehicle once: one
     * existing placeholder is removed, and the HashSet drops duplicate IDs, so the rest follow the
     * set's order, not the input order. E.g. [B, A, B] becomes the placeholder, then A and B in
     * set order.
     */
    private void setvehiclesspinner(final List<String> vehiclelist, Context context) {

        Set<String> set = new HashSet<>();
        vehiclelist.remove("Select Vehicle ID");
        set.addAll(vehiclelist);
        vehiclelist.clear();
        vehiclelist.add("Select Vehicle ID");
        for(String vh : set) vehiclelist.add(vh);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, vehiclelist);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehicles.setAdapter(dataAdapter);

        vehicles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The adapter shows this same list, so the position maps straight to an entry;
                // choosing the placeholder saves "Select Vehicle ID", which the report paths
                // reject.
                selectedvehicle = vehiclelist.get(position);
                util.addpreferences(parent.getContext(),"selectedvehicle",selectedvehicle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                try{

                    selectedvehicle = vehiclelist.get(0);
                    util.addpreferences(parent.getContext(),"selectedvehicle",selectedvehicle);

                }catch (Exception e){e.printStackTrace();util.println("ERROR",e.getMessage());}

            }
        });

    }

    /**
     * Shows one card headed "Selected Group" with the current selectedgroup field in a one-column
     * grid, so it must run after selectedgroup is updated, as in the group listener.
     */
    private void displayselectedgroup(RecyclerView rview,Context configcontext){

        List<String> heading = new ArrayList<>();
        List<String> content = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(configcontext, 1);
        heading.add("Selected Group");
        content.add(selectedgroup);
        rview.setLayoutManager(gridLayoutManager);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(configcontext,heading,content,null,null);
        rview.setAdapter(adapter);

    }

    @SuppressLint("ResourceType")
    public void closefragment(){

        // Removes the fragment returned by fragobj().getFragment() with slide-up animations,
        // rather than referring to this instance directly.
        Fragment groupshowingfragment = new fragobj().getFragment();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up);
        transaction.remove(groupshowingfragment).commit();

    }

    /**
     * Today's date and time, captured when a picker opens and used as its starting values;
     * fromdate and todate hold the text that selectdateandtime builds across its nested dialogs.
     */
    int mYear, mmonth, mday , mhour , mminute;
    String fromdate , todate;
    public void loadallvehiclesreport(){

        util.println(null,"allvehicle report clicked");
        // The report type string selects the all-vehicles branch in selectdate.
        selectdate("loadallvehicles",context);

    }

    public void loadsinglevehiclereport(){

        util.println(null,"single vehicle report clicked");
        // Checked here before the picker opens, so a missing choice shows the information dialog
        // instead of a date picker; selectdate checks again after a date is set.
        String vehicleID = util.getpreferencevalue(context,"selectedvehicle").trim();
        if(vehicleID.contains(" ")){

            vehicleID = vehicleID.split(" ")[0];

        }
        if(vehicleID==null || vehicleID.equalsIgnoreCase("") || vehicleID.equalsIgnoreCase(" ") || vehicleID.equalsIgnoreCase("Select Vehicle ID") || vehicleID.contains("Select")) {
            util.showinformationDialog(context, "Please select vehicleID", "INFORMATION");
            return;
        }

        selectdate("loadsinglevehicle",context);

    }

    /**
     * Runs four dialogs in a chain: from date, from time, to date and to time. Each step opens the
     * next one in its callback, and only the last one sends the request, so cancelling any dialog
     * sends nothing.
     */
    public void selectdateandtime(Context context){

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mmonth = c.get(Calendar.MONTH);
        mday= c.get(Calendar.DAY_OF_MONTH);
        groupID = util.getpreferencevalue(context,"selectedgroup");

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // DatePicker months start at 0, hence month + 1, and no field is zero-padded, so
                // day 5 of the third month gives "5-3-" followed by the year.
                fromdate = dayOfMonth + "-" +(month + 1)+ "-" + year;

                // Both time pickers start at the hour and minute held in c, which was read once
                // when the method began.
                mhour = c.get(Calendar.HOUR_OF_DAY);
                mminute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
                {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,int minute){

                        // E.g. 9:05 appends " 9:5:00", with the seconds fixed at zero.
                        fromdate += " "+hourOfDay + ":" + minute+":00";

                        DatePickerDialog datePickerDialog = new DatePickerDialog(context ,new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                todate = dayOfMonth + "-" + (month + 1)+ "-" + year ;

                                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
                                {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute){
                                        todate += " "+hourOfDay + ":" + minute + ":00";
                                        util.println("DEBUG","Loading single vehicles");
                                        String vehicleID = util.getpreferencevalue(context,"selectedvehicle").trim();
                                        if(vehicleID.contains(" ")){

                                            vehicleID = vehicleID.split(" ")[0];

                                        }
                                        if(vehicleID==null || vehicleID.equalsIgnoreCase("") || vehicleID.equalsIgnoreCase(" ") || vehicleID.equalsIgnoreCase("Select Vehicle ID") || vehicleID.contains("Select ")) return;
                                        // The chosen span, from date and time to date and time.
                                        String distanceurl = ipaddress +"callerlocation/distanceIdle.php?vehicleID="+vehicleID+"&accountID="+accountID+"&userID="+Uri.encode(userID)+"&group="+Uri.encode(groupID)+"&fromDate="+Uri.encode(fromdate)+"&toDate="+Uri.encode(todate);
                                        util.println("DEBUG","single vehicle url "+distanceurl);
                                        // Uses the same endpoint as the 24-hour report and adds
                                        // the encoded fromDate and toDate.
                                        new loadreporttab(context,recyclerView2).execute(distanceurl);
                                        closefragment();

                                    }
                                },mhour, mminute, true);
                                timePickerDialog.setTitle("Select To Time");
                                timePickerDialog.show();

                            }
                        },mYear,mmonth,mday);
                        datePickerDialog.setTitle("Select To Date");
                        datePickerDialog.show();

                    }
                },mhour,mminute,true);
                timePickerDialog.setTitle("Select From Time");
                timePickerDialog.show();

            }
        }, mYear,mmonth,mday);
        datePickerDialog.setTitle("Select From Date");
        datePickerDialog.show();

    }

    /**
     * Opens one date picker and, once a date is set, starts either the all-vehicles task
     * (reporttype "loadallvehicles" in any case) or the single-vehicle report for the saved
     * vehicle; any other reporttype takes the single-vehicle path.
     */
    public void selectdate(final String reporttype, final Context context){

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mmonth = c.get(Calendar.MONTH);
        mday= c.get(Calendar.DAY_OF_MONTH);
        groupID = util.getpreferencevalue(context,"selectedgroup");

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                String date = dayOfMonth + "-" +(month + 1)+ "-" + year;
                util.println("DEBUG","Selected date "+date);
                if(reporttype.equalsIgnoreCase("loadallvehicles")){

                    util.println("DEBUG","Loading all vehicles");
                    closefragment();
                    // The all-vehicles task gets the d-M-yyyy date as it is and the group read
                    // when the picker opened; the fragment is removed before the task starts.
                    new loadallvehiclesreport(context,recyclerView2,groupID,ipaddress,accountID,userID,date).execute();

                }else{

                    util.println("DEBUG","Loading single vehicles");
                    String vehicleID = util.getpreferencevalue(context,"selectedvehicle").trim();
                    if(vehicleID.contains(" ")) vehicleID = vehicleID.split(" ")[0];
                    if(vehicleID==null || vehicleID.equalsIgnoreCase("") || vehicleID.equalsIgnoreCase(" ") || vehicleID.equalsIgnoreCase("Select Vehicle ID") || vehicleID.contains("Select ")) return;
                    // Only fromDate is sent, unencoded, since the d-M-yyyy text holds only digits
                    // and hyphens.
                    String distanceurl = ipaddress +"callerlocation/distanceIdle.php?vehicleID="+vehicleID+"&accountID="+accountID+"&userID="+Uri.encode(userID)+"&group="+Uri.encode(groupID)+"&fromDate="+date;
                    util.println("DEBUG","single vehicle url "+distanceurl);
                    new loadreporttab(context,recyclerView2).execute(distanceurl);
                    closefragment();

                }

            }
        }, mYear,mmonth,mday);
        datePickerDialog.show();

    }

}
