/*
 * Reads a UHF RFID seal's TID on a background thread and asks the server for that seal's details,
 * sending the device's coordinates, the stored device address and the session's port id along with
 * it. A scan starts from the scan button or a hardware key. Scanner or ScanByKey shows the shared
 * progress dialog and then runs getTagId, which polls the reader once a second while
 * CountDownRunner counts seconds on a second thread; both stop when the shared loop flag turns
 * false. A read TID goes through validate and serverRequest, which fills SealData and swaps in
 * SealDetails, while a timeout opens promptdialog. Location arrives asynchronously from
 * LocationManager listeners, GPSTracker and the settings check started in onActivityCreated, all
 * writing currentLatitude and currentLongitude.
 */
package com.syrelin.esealv30.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.syrelin.esealv30.HttpResponse.ApiClient;
import com.syrelin.esealv30.HttpResponse.Pojo.ListPOJO;
import com.syrelin.esealv30.HttpResponse.Pojo.TagDetails;
import com.syrelin.esealv30.HttpResponse.SealData;
import com.syrelin.esealv30.HttpResponse.UserClient;
import com.syrelin.esealv30.R;
import com.syrelin.esealv30.StartActivity;
import com.syrelin.esealv30.TamperSeal;
import com.syrelin.esealv30.Utils.GPSTracker;
import com.syrelin.esealv30.Utils.SessionManagement;
import com.syrelin.esealv30.Utils.SharedPrefApp;
import com.syrelin.esealv30.Utils.SingleShotLocationProvider;
import com.syrelin.esealv30.Utils.Util;
import com.rscja.deviceapi.RFIDWithUHF;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagScan extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private Button btScan;
    /**
     * Set in onActivityCreated and holds the reader in mReader, so scan threads depend on
     * onActivityCreated having run first.
     */
    private StartActivity mContext;
    /**
     * Written by getTagId on the scan thread and cleared by clearAll on the UI thread; null means
     * no tag has been read for the current scan.
     */
    private String TID_value;
    private TextView tag_id;
    private static final String TAG = "Testing";
    private TextView scan_status;
    private Button btReset;
    /**
     * Holds the most recent CountDownRunner thread; each getTagId call replaces it with a new one.
     */
    Thread myThread = null;
    /**
     * Set in onPause; getTagId checks it after a failed read to choose a silent reset over the
     * caution dialog.
     */
    public boolean ispaused = false;
    private AlertDialog alertdialog;
    private AlertDialog.Builder builder;
    /**
     * Loaded in onCreateView from SharedPrefApp; validate refuses to send a request while it is
     * empty.
     */
    private String macAddress = "";
    /**
     * Taken from the session's "port_id" entry in onActivityCreated and sent to the server as is;
     * HashMap.get gives null if the entry is absent.
     */
    private String portNo = "";
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Seconds counted by CountDownRunner since the scan began; 30 changes the dialog message and
     * 90 ends the scan.
     */
    public int count = 0;
    /**
     * Shared stop flag for both the polling loop in getTagId and CountDownRunner; clearing it from
     * any thread ends both loops on their next check.
     */
    public boolean loop = false;

    private SingleShotLocationProvider.GPSCoordinates location;
    /**
     * Boxed so that null means no fix yet; every writer sets both together, which is why validate
     * tests only currentLongitude.
     */
    private Double currentLatitude, currentLongitude;
    /**
     * Raw GPSTracker reading, kept even when it is 0.0, unlike currentLongitude.
     */
    double longitude;
    /**
     * Last raw result of inventorySingleTag; null when no tag answered that pass.
     */
    String uiiStr;
    /**
     * One progress dialog shared by all scan paths and dismissed from many of them; it stays null
     * until the first scan opens it.
     */
    ProgressDialog pd;
    GPSTracker gps;
    double latitude;
    /**
     * Blocks Scanner from opening a second progress dialog; the scan button, the hardware key and
     * the dialog's Cancel button reset it to false.
     */
    boolean flag = false;
    View v;
    /**
     * The listener that initLocation registered last.
     */
    private LocationListener locationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in v and bound before the permission request, so the click targets
        // exist when onActivityCreated attaches listeners.
        v = inflater.inflate(R.layout.fragment_scan, container, false);
        bindView(v);
        Log.d("printValue", "");
        // Runtime storage permissions exist only from API 23, so older devices skip the request;
        // request code 1 is passed to the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
        // Read once per view creation, so a value saved later is picked up only when the view is
        // recreated.
        macAddress = SharedPrefApp.getInstance().getdetails(getActivity().getApplicationContext());
        Log.d("printValue", macAddress + "");
        return v;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // StartActivity.
        this.mContext = (StartActivity) this.getActivity();
        // Called before the listeners are attached, so the reader is set up before the first scan
        // can start.
        mContext.getUHFReader();
        this.btScan.setOnClickListener(new btScanClickListener());
        btReset.setOnClickListener(new btResetClickListener());
        // Starts the settings check and then registers location listeners; both report back
        // asynchronously.
        EnableGPSAutoManually();
        initLocation();
        SessionManagement sessionManagement = new SessionManagement(getContext());
        HashMap<String, String> user1 = sessionManagement.getUserDetails();
        portNo = user1.get(SessionManagement.PORT_ID);
        Log.d("address", "" + Util.getMacAddr());

        // The listeners just registered cannot have fired yet, so these values are normally still
        // null here.
        Log.d("locationObject:", "Latitude:-" + currentLatitude + " Longitude:-" + currentLongitude);
    }

    private void bindView(View v) {
        btScan = v.findViewById(R.id.btr_scan);
        this.btReset = v.findViewById(R.id.btr_resetTag);
        tag_id = v.findViewById(R.id.tag_id);
        scan_status = v.findViewById(R.id.scan_status);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events; without this the
        // hardware key would not start a scan.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();

        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // hardware scan trigger key
                if (keyCode == KeyEvent.KEYCODE_F9) {
                    flag = false;
                    // A held key sends repeats with a count above zero and a release sends key
                    // up, so only the first press starts a ScanByKey thread.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        Thread thread = new ScanByKey();
                        thread.start();
                    }
                }
                // Returning false leaves the key event unconsumed, so other handlers still see it.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the loop makes both scan threads exit; pd is null if no scan was ever started,
        // and that exception is caught here.
        ispaused = true;
        try {
            loop = false;
            pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationListener != null) {
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    /**
     * Runs alongside getTagId as a timeout and feedback timer, counting one step per second while
     * loop stays true.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            count = 0;
            // Ends when loop is cleared by a successful read, by onPause or by this runner at 90,
            // or when the thread is interrupted.
            while (!Thread.currentThread().isInterrupted() && loop) {
                try {
                    count++;
                    Log.e(TAG, "run: " + count);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the while condition sees it and the loop
                    // exits.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
                // At 30 seconds only the message changes. At 90 the runner clears loop, which ends
                // getTagId's polling too, and shows the caution dialog on the UI thread.
                if (count == 30) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.setMessage("Move more closer or check seal");
                        }
                    });
                } else if (count == 90) {
                    loop = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                promptdialog();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Beeps once per second from count 31 through 90, for example 60 beeps on a scan
                // that runs to the timeout.
                if (count > 30) {
                    Util.soundBeep();
                }
            }
        }
    }

    /**
     * Checks, in order, that a tag ID is shown, that a longitude is known and that the device
     * address is set; the first failure posts a toast and the later checks are skipped.
     */
    private boolean validate() {
        Log.d("valueLoc", "" + currentLongitude + "" + currentLatitude);

        boolean valid = true;

        if (tag_id.getText().toString().trim().isEmpty()) {
            valid = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getContext(), "Tag ID not found! Try again", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            if (currentLongitude == null) {
                valid = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Before the toast, it retries the settings check and the listener
                        // registration, so a later scan may find coordinates.
                        EnableGPSAutoManually();
                        initLocation();
                        Toast.makeText(getContext(), "Location not found! Try again", Toast.LENGTH_SHORT).show();
                    }
                });
                pd.dismiss();
            } else {
                if (macAddress.isEmpty()) {
                    valid = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Mac address not found! Try again", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        }
        return valid;
    }

    /**
     * Runs on the Scanner or ScanByKey thread and blocks it until loop turns false, then reports
     * failure or continues to the server request.
     */
    private void getTagId() {
        // Set before the runner starts, since the runner stops at once while loop is false.
        loop = true;
        myThread = new Thread(new CountDownRunner());
        myThread.start();

        try {
            // Fetches the reader instance on every scan; an exception is ignored and the previous
            // mReader is kept.
            mContext.mReader = RFIDWithUHF.getInstance();
        } catch (Exception ex) {
        }
        // Each pass beeps, sleeps one second, then makes one inventory attempt. The loop ends on a
        // TID read, at the 90 second timeout, or on pause.
        while (loop) {
            Util.soundBeep();

            Log.e(TAG, "while loop-----------------------");
            try {
                Thread.sleep(1000);
                Log.e(TAG, "while loop--------sleep---------------");
                uiiStr = mContext.mReader.inventorySingleTag();
                if (uiiStr != null) {
                    final String data = mContext.mReader.convertUiiToEPC(uiiStr);
                    // Converts the UII to an EPC and reads the TID bank using that EPC to select
                    // the tag, passing the read arguments as given.
                    TID_value = mContext.mReader.readData("00000000", RFIDWithUHF.BankEnum.UII, 32, 96, data, RFIDWithUHF.BankEnum.TID, 2, 4);
                    Log.d("log@msg", "--1" + TID_value);
                    if (TID_value != null) {
                        loop = false;
                        Log.d("log@msg", "--1a");
                        // The text view is only touched on the UI thread, so the result is posted
                        // there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tag_id.setText(TID_value);
                                Log.d("log@msg", "--1b");
                                Log.d("log@msg", "--1c");

                            }
                        });
                    }
                }
            } catch (Exception e) {
                // A reader exception only logs; the loop goes on to the next one second attempt.
                e.printStackTrace();
            }
        }
        // A null TID after the loop means the scan ended without a read. If the fragment was
        // paused it resets silently; otherwise it shows the caution dialog when a reader exists,
        // or "Read Fail" when it doesn't.
        if (TID_value == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    scan_status.setText("Read Tag Failed");
                    clearAll();
                    try {
                        if (ispaused) {
                            clearAll();
                            tag_id.setText("");
                            scan_status.setText("Scan v22");
                        } else {
                            if (mContext.mReader != null) {

                                promptdialog();
                                Log.d("log@msg", "--2");

                            } else {
                                tag_id.setText("");
                                scan_status.setText("Read Fail");
                                Log.d("log@msg", "--2a");
                                pd.dismiss();
                            }
                        }

                    } catch (InterruptedException e) {

                        e.printStackTrace();

                    }
                    tag_id.setText("");
                }
            });
        }


        // On success it first refreshes coordinates from GPSTracker on the UI thread.
        if (TID_value != null) {
            getActivity().runOnUiThread(new Runnable() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void run() {
                    gps = new GPSTracker(getActivity());
                    if (gps.canGetLocation()) {
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                        // A 0.0 reading is taken as no fix, so the previous currentLatitude and
                        // currentLongitude are kept.
                        if (gps.getLatitude() != 0.0 && gps.getLongitude() != 0.0) {
                            currentLatitude = gps.getLatitude();
                            currentLongitude = gps.getLongitude();
                        }
                        Log.d("log@msg", "--3::" + latitude + ": " + longitude + ": " + currentLatitude + ": " + currentLongitude);

                    } else {
                        gps.showSettingsAlert();
                    }
                }
            });
            try {
                // Gives the posted GPS update time to run before serverRequest reads the
                // coordinates; the wait is a delay only and does not guarantee that order.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // When offline, no request is made and the dialog closes with a status message.
            if (!Util.isNetworkAvailable(getActivity().getApplicationContext())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        scan_status.setText("No internet connection");
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.setMessage("Fetching Data from server");
                    }
                });
                // Called on the scan thread; validate runs here and the network call itself is
                // enqueued asynchronously.
                serverRequest(TID_value);
            }
        }
    }


    /**
     * If validate fails, it only closes the progress dialog; the toasts have already been posted
     * by validate.
     */
    private void serverRequest(final String tid_memory) {
        if (validate()) {

            UserClient userClient = ApiClient.getClient().create(UserClient.class);

            Log.d("send_parameters", tid_memory + ", " + currentLatitude + ", " + currentLongitude + ", " + macAddress + ", " + portNo);

            // Coordinates go as String.valueOf of the Double fields, and portNo as read from the
            // session.
            Call<ListPOJO> call = userClient.show_seal_details(tid_memory, portNo, String.valueOf(currentLatitude), String.valueOf(currentLongitude), macAddress);

            // Retrofit on Android delivers these callbacks on the main thread, so they can update
            // the views directly.
            call.enqueue(new Callback<ListPOJO>() {
                @Override
                public void onResponse(@NonNull Call<ListPOJO> call, @NonNull Response<ListPOJO> response) {
                    pd.dismiss();

                    // A null body or data list throws here, and the catch below reports it as a
                    // server connection failure.
                    try {
                        Log.d("listSize", "" + response.body().getData().size());

                        ArrayList<TagDetails> customList = (ArrayList<TagDetails>) response.body().getData();


                        // The first record fills the single seal fields and the whole list is
                        // stored. Several setters are static, so those values live on SealData
                        // itself rather than on mainObj.
                        if (response.body().getData().size() >= 1) {
                            TagDetails obj = response.body().getData().get(0);

                            SealData mainObj = new SealData();
                            mainObj.setList(customList);

                            mainObj.setIecCode(obj.getIecCode());
                            mainObj.setSealNo(obj.getSealNo());
                            SealData.setTid(obj.getTid());
                            SealData.setTransShippingBillNo(obj.getTransShippingBillNo());
                            SealData.setTransShippingBillDate(obj.getTransShippingBillDate());
                            mainObj.setCompanyName(obj.getCompanyName());
                            SealData.setDateOfSealing(obj.getDateOfSealing());
                            mainObj.setTimeOfSealing(obj.getTimeOfSealing());
                            SealData.setTruckNo(obj.getTruckNo());
                            SealData.setContainerNo(obj.getContainerNo());
                            mainObj.setPortName(obj.getPortName());
                            SealData.setApprRejStatus(obj.getApprRejStatus());


                            ((AppCompatActivity) getContext())
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.frame_view, new SealDetails())
                                    .addToBackStack(null)
                                    .commit();
                        } else {// no data found
                            pd.dismiss();
                            scan_status.setText("Container's details are \nnot available.\nCall Support helpline");

                        }
                    } catch (Exception e) {
                        pd.dismiss();
                        scan_status.setText("Connection to server failed!");
                    }
                    pd.dismiss();
                }


                @Override
                public void onFailure(Call<ListPOJO> call, Throwable t) {
                    // Network or conversion errors land here; only the status text tells the user.
                    Log.d("valueArray", "" + t.toString());
                    pd.dismiss();
                    scan_status.setText("Connection to server failed!");

                }
            });

        } else {
            pd.dismiss();
        }
    }

    /**
     * Posts the reset to the UI thread so it can be called from any thread. When called on the UI
     * thread, runOnUiThread runs it at once, so the scan button's reset finishes before its new
     * Scanner starts.
     */
    public void clearAll() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tag_id.setText("");
                scan_status.setText("Scan v31");
                TID_value = null;
            }
        });

    }

    private class btResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clearAll();

        }
    }

    /**
     * Registers a GPS listener at once and a network listener 100 ms later; both write the shared
     * coordinate fields whenever a location arrives. The listener of an earlier call is removed
     * first, and the last one goes with the view.
     */
    void initLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Log.d("locationObject:-", "00::" + locationManager);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d("locationObject", "1" + location);
                if (location != null) {
                    Log.d("MA", "Latitude: " + location.getLatitude());
                    Log.d("MA", "Longitude: " + location.getLongitude());
                    Log.d("MA", "Altitude: " + location.getAltitude());


                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    Log.d("locationObject:-", "02::" + currentLatitude + "" + currentLongitude);
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                Log.d("locationObject:-", "03::" + bundle);
            }

            @Override
            public void onProviderEnabled(String s) {
                Log.d("locationObject:-", "04::" + s.getBytes());
            }

            @Override
            public void onProviderDisabled(String s) {
                Log.d("locationObject:-", "05::" + s.getBytes());
            }
        };

        // Without fine or coarse permission it requests fine location with code 111 and returns
        // without registering anything, so coordinates stay null until a later call.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
            return;
        }
        // Asks for GPS updates at most every 200 ms and only after at least 10 m of movement.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200, 10, locationListener);

        new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onFinish() {

                // Permission is checked again because the timer finishes later, when the state may
                // differ from the first check.
                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }

                // Network provider updates at one second and 10 m, adding a coarser source when
                // GPS has no fix.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 1, 10, locationListener);


            }
        }.start();

    }

    /**
     * Asks Play services whether the device settings allow high-accuracy location (30 s interval,
     * 5 s fastest), letting the system offer a dialog to turn it on.
     */
    private void EnableGPSAutoManually() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Makes the resolution dialog always available, not only when location is off.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(getActivity(), 1000);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
                // Each check builds its own client, which is done with once it has answered.
                googleApiClient.disconnect();
            }
        });

    }

    /**
     * Acts only when Play services offers a resolution; otherwise a failed connection is ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                Log.d("error", "3" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the same coordinate fields as the listener in initLocation, ignoring null locations.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
            Log.d("locationObject:-", "08::" + location.getLatitude());
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public class Scanner extends Thread {
        @Override
        public void run() {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog opens only if none is showing and flag is false; flag is then set
                    // true regardless, so later Scanner runs skip the dialog until something
                    // resets it.
                    if ((pd == null || !pd.isShowing()) && !flag) {
                        pd = new ProgressDialog(getContext());
                        pd.setMessage("Please Wait..");
                        pd.setCancelable(false);
                        pd.show();
                    }
                    flag = true;
                }
            });


            // Called on this thread after posting the dialog, so the polling loop may start before
            // the dialog is on screen.
            getTagId();

        }
    }

    /**
     * Offers three ways out after a failed or timed-out read: retry, declare the seal tampered, or
     * cancel.
     */
    public void promptdialog() throws InterruptedException {
        // The timer and the scan thread both end a timed-out scan here; a Caution dialog that is
        // already showing stays the only one.
        if (alertdialog != null && alertdialog.isShowing()) {
            return;
        }
        builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setNeutralButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                pd.dismiss();
                // flag is left as it is, so when it is still true the new Scanner reads without
                // reopening the progress dialog.
                Thread t = new Scanner();
                t.start();
            }
        });

        builder.setNegativeButton("Declare Tempered", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                pd.dismiss();
                // Opens TamperSeal as a new activity; this fragment stays underneath.
                startActivity(new Intent(getContext(), TamperSeal.class));
            }
        });

        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Resets flag so the next Scanner can show its progress dialog again.
                flag = false;
                pd.dismiss();

            }
        });
        builder.setTitle("Caution");
        builder.setMessage("Seal appears to be tempered.\nKindly scan again or check for temperness");
        alertdialog = builder.create();
        alertdialog.show();


    }

    private class btScanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clears the previous result and flag first, so the new scan starts from an empty tag
            // field and shows its dialog.
            clearAll();
            flag = false;
            Thread t = new Scanner();
            t.start();

        }
    }

    /**
     * Same as Scanner but ignores flag, so a key press opens the progress dialog whenever none is
     * showing.
     */
    public class ScanByKey extends Thread {

        @Override
        public void run() {


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if ((pd == null || !pd.isShowing())) {
                        Log.d("showwwwwwwww", "hgjkgk");
                        pd = new ProgressDialog(getContext());
                        pd.setMessage("Please Wait..");
                        pd.setCancelable(false);
                        pd.show();
                    }


                }
            });

            getTagId();

        }
    }
}
