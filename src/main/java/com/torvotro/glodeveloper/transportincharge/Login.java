/*
 * Collects an account, user name and password and hands them, with the device's latitude and
 * longitude, to a Checklogin task. onCreate asks for permissions when READ_PHONE_STATE is missing,
 * then calls startLocationUpdates. That method rebuilds the Play services client and location
 * request, connects, and checks the location settings; on success, and only with a location
 * permission, it registers this activity for updates. onConnected seeds the coordinates from the
 * last known location, and onLocationChanged overwrites them with the first accepted fix and stops
 * updates. Permission answers under 418 and 108 call startLocationUpdates again, and onDestroy
 * releases the client.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvotro.glodeveloper.transportincharge.javaclasses.deleteallvehicles;
import com.torvotro.glodeveloper.transportincharge.network.Checklogin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

// Login screen; also fetches the device location that is sent with the login request
public class Login extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * The three text fields are read only in checkLogin; pb and signin are not touched here and
     * are passed on to Checklogin with each request.
     */
    EditText accounttext, usertext, passwordtext;
    Button signin;
    ProgressBar pb;
    /**
     * The request code of the first permission request; onRequestPermissionsResult handles its
     * answer under this case label.
     */
    final int REQUEST_READ_PHONE_STATE = 418;
    ImageView logo;

    /**
     * Both start at 0.0 and are written only by onConnected and onLocationChanged; checkLogin
     * reads whatever they hold at the moment of the click.
     */
    double latitude,longitude;
    GoogleApiClient mGoogleApiClient; //Provides the entry point to Google Play services.
    private LocationRequest mLocationRequest; // For fetching location Updates
    /**
     * Set only in onConnected, and only while it is still null, so once the last known location
     * has been read, later reconnections do not read it again.
     */
    private Location mCurrentLocation;//Represents a geographical location.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A deleteallvehicles thread is started on every creation of this screen and runs
        // alongside the rest of onCreate.
        new deleteallvehicles(Login.this).start();

        logo = findViewById(R.id.imageView);
        logo.setImageResource(R.drawable.torvotro);

        accounttext = findViewById(R.id.account);
        usertext = findViewById(R.id.username);
        passwordtext = findViewById(R.id.password);
        pb = findViewById(R.id.mainprogressbar);
        signin = findViewById(R.id.button);


        // Only READ_PHONE_STATE is checked, but all five permissions are requested together under
        // 418; if READ_PHONE_STATE is already held, nothing is requested here even if the others
        // are missing, and the 418 branch with its IMEI step does not run.
        if (ContextCompat.checkSelfPermission(Login.this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(Login.this, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_READ_PHONE_STATE);
        }

        try
        {
            // This runs before any permission answer arrives. If location permission is still
            // missing, the settings callback returns without requesting updates, and the 418
            // or 108 branch calls this again after a grant.
            startLocationUpdates();//Location Services is initializated, if google api is not setup,it will be setup from startLocaionUpdates()
        }
        catch (Exception e)
        {
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }

    /**
     * Takes a View so it can serve as a click handler. Checks run in order: account, then
     * password, then network, and each failure shows one dialog and stops; only when all pass is a
     * Checklogin task started with the trimmed values.
     */
    public void checkLogin(View v) {
        util.println("DEBUG","Check login method Clicked");
        String account = accounttext.getText().toString();
        String username = usertext.getText().toString();
        String password = passwordtext.getText().toString();

        // A value of spaces only counts as empty, as trim() below would send it as "".
        if (account == null || account.trim().equalsIgnoreCase("") || account.equalsIgnoreCase(" ")) {
            util.showinformationDialog(Login.this, "Account cannot be Empty", "ERROR");
        } else {
            // A blank user name is not rejected but replaced: "   " trims to "", so "admin" is
            // sent in its place.
            if (username == null || username.equalsIgnoreCase(" ") || username.trim().equalsIgnoreCase("")) {
                    username = "admin";
            }

            if (password == null || password.trim().equalsIgnoreCase("") || password.equalsIgnoreCase(" ")) {
                util.showinformationDialog(Login.this, "Password cannot be Empty", "ERROR");
            } else {
                // The network is checked last, so the empty-field dialogs still appear while
                // offline.
                if (!util.isNetworkAvailable(Login.this))
                {
                    util.println("DEBUG","Internet Connection is not available");
                    util.showinformationDialog(Login.this, "Internet Connection is not available", "INFORMATION");
                    return;
                }
                else
                {
                    // latitude and longitude hold the last known location until onLocationChanged
                    // accepts a fix; without either, a login sends 0.0, 0.0.
                    new Checklogin(Login.this, account.trim(), username.trim(), password.trim(), pb, signin,latitude,longitude).execute();
                }

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // 108 is the fine-location request made from the 418 branch; since it asks for one
            // permission only, grantResults[0] is ACCESS_FINE_LOCATION. A denial here just
            // returns, and the coordinates stay at their last values.
            case 108:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission Granted
                    if (ActivityCompat.checkSelfPermission(Login.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Login.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startLocationUpdates();
                }
                return;
            }

            // grantResults[0] belongs to READ_PHONE_STATE, the first entry of the requested array;
            // the results for the other four permissions are not looked at.
            case REQUEST_READ_PHONE_STATE:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    util.println("DEBUG","permission granted ..");
                    // Activity.requestPermissions exists only from API 23, hence the version
                    // guard; on older versions no 108 request is made.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                108);
                    }

                    // The IMEI preference is written only on this grant path; it is never written
                    // when the permission was already held at onCreate.
                    util.addpreferences(Login.this,"IMEI",util.getIMEI(Login.this));
                    System.out.println("MAN "+ Build.MANUFACTURER);
                    // Each call builds a new GoogleApiClient and LocationRequest, releasing the
                    // previous ones.
                    startLocationUpdates();
                }
                else
                {
                    // The dialog cannot be cancelled, and its OK button asks again for the same
                    // five permissions under 418, so each denial leads back to this branch.
                    util.println("DEBUG","permission denied ");
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Error ");
                    alertDialog.setMessage("Permission is needed ..\n Please enable ");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(Login.this, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_READ_PHONE_STATE);
                                }
                            });
                    alertDialog.show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Also creates mLocationRequest, which the settings check in startLocationUpdates needs to be
     * non-null. A client built before is released first.
     */
    protected synchronized void buildGoogleApiClient()
    {
        System.out.println("building google api client");
        releaseGoogleApiClient();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    protected void createLocationRequest() {
        System.out.println("CreateLocation Request");
        util.println(null,"CreateLocation Request");
        mLocationRequest = new LocationRequest();
        // Interval and fastest interval are both 30000 ms, so fixes arrive at most every 30
        // seconds, at high accuracy.
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(30000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a user-resolvable error it also shows
     * the Play services error dialog under request code 1; any other error returns false with no
     * dialog.
     */
    private boolean checkPlayServices()
    {
        System.out.println("checking Play services..");
        util.println(null,"checking Play services..");
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS)
        {
            if(googleAPI.isUserResolvableError(result))
            {
                System.out.println("checkplayservices error");
                util.println("ERROR","checkplayservices error");
                googleAPI.getErrorDialog(this, result, 1).show();
            }
            return false;
        }
        return true;
    }

    public void startLocationUpdates()
    {
        System.out.println("start Location Updates");
        try

        {
            // A failed check is announced by both a notification and a dialog; execution then goes
            // on to build the client either way.
            if (!checkPlayServices())
            {
                util.println("ERROR","Play Services not found");
                util.triggernotification(this,"ERROR","Google Play Services not found Please install");
                util.showinformationDialog(this,"Google Play Services not found Please install","ERROR");
            }
            buildGoogleApiClient();

            // A newly built client is not yet connected, so connect() runs on every call; the
            // connection completes asynchronously in onConnected or onConnectionFailed.
            if (!mGoogleApiClient.isConnected())
            {
                System.out.println("mgogleApiClient not Connected");
                mGoogleApiClient.connect();
            }

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>()
            {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult)
                {
                    final Status status = locationSettingsResult.getStatus();
                    // Only SUCCESS and RESOLUTION_REQUIRED are handled; any other status code
                    // leaves location updates unrequested.
                    switch (status.getStatusCode())
                    {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // Without either location permission no updates are requested. The
                            // request is retried after the 418 or 108 grant.
                            if (ActivityCompat.checkSelfPermission(Login.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Login.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    System.out.println("BUID.Version > =M");
                                }
                                return;
                            }
                            System.out.println("else ");
                            // This activity is the LocationListener, so each fix arrives at
                            // onLocationChanged.
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, Login.this);
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try
                            {
                                // Shows the system dialog for changing location settings; its
                                // result comes back under request code 1, the same code that
                                // checkPlayServices uses for its error dialog.
                                status.startResolutionForResult(Login.this, 1);
                            } catch (IntentSender.SendIntentException ex)
                            {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }

    //Called once the Google Api client is connected
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // Also runs after the reconnect in onConnectionSuspended, but by then mCurrentLocation is
        // usually set, so the check below skips the read.
        System.out.println("on connected....");
        util.println(null,"on connected....");

        // Without either location permission the last location cannot be read; the grant
        // starts location updates again.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known location is what checkLogin sends until onLocationChanged accepts a fix.
        if (mCurrentLocation == null)
        {
            System.out.println("mCurrentLocation  === null");
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            if (mCurrentLocation != null)
            {
                latitude = mCurrentLocation.getLatitude();
                longitude = mCurrentLocation.getLongitude();
            }
        }
    }



    /**
     * A fix is accepted only if it has an accuracy and both coordinates are nonzero; for example,
     * a fix with latitude 0.0 is ignored and updates keep coming. The first accepted fix stops
     * updates, so each startLocationUpdates call yields at most one accepted fix.
     */
    @Override
    public void onLocationChanged(Location loc)
    {
        try
        {
            util.println(null,"ON LOCATION CHANGED");
            System.out.println(loc.getLatitude() + "/" + loc.getLongitude());
            System.out.println(loc.getProvider());

            if (loc != null && loc.hasAccuracy() && loc.getLongitude() != 0.0 && loc.getLatitude() != 0.0)
            {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();

                stopLocationUpdates();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Left empty, so the back button neither finishes this screen nor goes back to an earlier one.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Reconnects the same client; the cause code i is not used.
     */
    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("on connection suspended....");
        util.println(null,"on connection suspended....");
        mGoogleApiClient.connect();
    }

    /**
     * The failure is only logged: nothing retries, and the coordinates keep their last values,
     * which are 0.0 if no location was ever read.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        System.out.println("on connection failed....");
        util.println("ERROR","Fetch Location on connection failed....");
    }

    /**
     * Called from onLocationChanged after a fix is accepted and from releaseGoogleApiClient only
     * while the client is connected.
     */
    protected void stopLocationUpdates() {
        System.out.println("stopLocationUpdates()");
        util.println(null,"stopLocationUpdates()");
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    // Removes the client's location updates, which needs a connected client, and disconnects it
    private void releaseGoogleApiClient() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The client is released before super.onDestroy so that no location callbacks reach this
     * activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        releaseGoogleApiClient();
        super.onDestroy();
    }
}
