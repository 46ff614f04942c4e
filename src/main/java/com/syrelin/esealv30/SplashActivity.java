/*
 * Splash screen that starts a background thread on each resume. The thread checks the network,
 * then the UHF RFID reader, then GPS, and posts each step's result to the status text. A network
 * failure is only reported. A missing reader stops the flow with a message. Missing GPS or a
 * missing address stops it with a message and hides the progress bar. When the reader and GPS are
 * available, a first run stores the device address and sets the flag read by getISLogged_IN. After
 * 100 ms, both first and later runs open StartActivity or LoginActivity according to
 * SessionManagement and finish the splash.
 */
package com.syrelin.esealv30;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.syrelin.esealv30.Utils.GPSTracker;
import com.syrelin.esealv30.Utils.SessionManagement;
import com.syrelin.esealv30.Utils.SharedPrefApp;
import com.syrelin.esealv30.Utils.Util;
import com.rscja.deviceapi.RFIDWithUHF;
import com.rscja.deviceapi.exception.ConfigurationException;

public class SplashActivity extends AppCompatActivity {
    TextView status;
    ImageView imageView;
    Animation animation;
    SharedPrefApp sharedPref;
    /**
     * Set by wifiaddress; the GPS step checks it for null and for the "false" failure marker.
     */
    String macAddress;
    /**
     * Hidden only when the GPS step stops on missing GPS or a missing address.
     */
    ContentLoadingProgressBar pds;
    SessionManagement session;


    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_splash);
        pds = findViewById(R.id.contentLoadingProgressBar);
        status = findViewById(R.id.status);
        imageView = findViewById(R.id.imageView);

    }

    /**
     * The result is also stored in macAddress; "false" means the lookup threw, while a null return
     * means the system gave no address. From Android 6 the system gives every app the same
     * placeholder, so the wlan0 interface's address is taken instead, or, where that is hidden
     * too, the device's Android ID.
     */
    public String wifiaddress() {

        try {
            String address = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            // Comparing from the constant side avoids a NullPointerException when the system
            // returns no address; a null then falls through and is returned as is.
            if ("02:00:00:00:00:00".equals(address)) {
                String wlan0 = Util.getMacAddr();
                // A null from getMacAddr would throw on isEmpty and be caught, so the method would
                // return "false".
                address = wlan0.isEmpty()
                        ? Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                        : wlan0;
            }
            // Assigning and returning in one step keeps the field and the result equal; the catch
            // path leaves the field unchanged.
            return macAddress = address;
        } catch (Exception e) {
            return "false";
        }
    }

    public void flyIn() {
        animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_up);
        imageView.startAnimation(animation);
    }

    public boolean isGps_flag() {
        // Builds a fresh GPSTracker on every call and returns only what its canGetLocation
        // reports.
        return new GPSTracker(this).canGetLocation();
    }

    /**
     * Mobile is checked first, and Wi-Fi only when mobile is not connected; other network types
     * count as not connected. Any exception, such as a null connectivity service, leaves the
     * result false.
     */
    public boolean isNetwork_flag() {

        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) SplashActivity.this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            } else {
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return connected;
    }

    /**
     * If getInstance throws ConfigurationException, the result is false. If it returns null
     * without throwing, the result is true with no init. Otherwise the result is whether init
     * completes without throwing, so a true result also leaves the reader initialised.
     */
    public boolean isReader_flag() {
        RFIDWithUHF uhf = null;
        boolean isReader = false;
        try {
            uhf = RFIDWithUHF.getInstance();
            isReader = true;

        } catch (ConfigurationException e) {
        }

        if (uhf == null)
            return isReader;
        else {

            try {
                uhf.init();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }


    }

    /**
     * Runs off the main thread so the 300 ms sleeps and the reader init do not block the UI. Every
     * view change is posted with runOnUiThread, because views may only be touched on the main
     * thread.
     */
    public class splashThread extends Thread {
        public void run() {
            SplashActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    flyIn();
                }
            });
            SplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status.setText("Network Status");
                }
            });
            // Posted tasks run in order, so the status reads "Network Status:Connected" or
            // "Network Status:Not available" before the next step replaces it.
            if (isNetwork_flag()) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.append(":Connected");
                    }
                });
                // The pause leaves the network result on screen before the next setText replaces
                // it; both branches wait the same 300 ms.
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.append(":Not available");
                    }
                });
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            SplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status.setText("Checking Reader");
                }
            });
            // The reader init runs on this background thread, so the "Checking Reader" text can
            // show while it blocks.
            if (isReader_flag()) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.append(":Reader connected");
                    }
                });
                try {
                    // This try covers only the posting of the tasks; exceptions inside the posted
                    // Runnables are not caught here.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            status.setText("Fetching Location");
                        }
                    });

                    // The GPS step and navigation are posted to the UI thread. The no-argument
                    // Handler below needs the current thread's looper, which exists on the main
                    // thread but not on splashThread, where creating it would throw.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isGps_flag()) {
                                sharedPref = SharedPrefApp.getInstance();
                                GPSTracker gps = new GPSTracker(SplashActivity.this);
                                gps.canGetLocation();
                                status.setText("Fetching Location");
                                if (!sharedPref.getISLogged_IN(SplashActivity.this)) {
                                    // First run: the device's MAC address is stored before continuing
                                    macAddress = wifiaddress();
                                    // A null address means the system gave none, and "false" means
                                    // the lookup threw. Both stop the flow with slightly different
                                    // messages and leave the flag unset, so the next launch tries
                                    // again.
                                    if (macAddress == null) {
                                        status.setText("Turn on wifi and restart your application");
                                        pds.setVisibility(View.INVISIBLE);
                                    } else {
                                        if (!macAddress.equals("false")) {
                                            // The address is saved before the flag is set, so the
                                            // flag is never set ahead of the address write.
                                            sharedPref.savedetails(getApplicationContext(), macAddress);
                                            sharedPref.saveISLogged_IN(getApplicationContext(), true);
                                            try {
                                                // Navigation runs 100 ms later on the main looper.
                                                // SessionManagement chooses StartActivity for a
                                                // signed-in user and LoginActivity otherwise, and
                                                // finish() removes the splash so Back does not
                                                // return to it.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        session=new SessionManagement(SplashActivity.this);
                                                        if(session.isSignedIn()){
                                                            startActivity(new Intent(SplashActivity.this,StartActivity.class));
                                                            finish();
                                                        }else{
                                                            startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                                                            finish();
                                                        }
                                                    }
                                                }, 100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            status.setText("Turn on your wifi and restart your application");
                                            pds.setVisibility(View.INVISIBLE);
                                        }


                                    }

                                } else {
                                    // Launches after the first skip the address step and go
                                    // straight to the same delayed navigation.
                                    try {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                session=new SessionManagement(SplashActivity.this);
                                                if(session.isSignedIn()){
                                                    startActivity(new Intent(SplashActivity.this,StartActivity.class));
                                                    finish();
                                                }else{
                                                    startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                                                    finish();
                                                }

                                            }
                                        }, 100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // Already on the UI thread here, so this Runnable runs at once.
                                SplashActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        GPSTracker gpsTracker = new GPSTracker(SplashActivity.this);
                                        gpsTracker.showSettingsAlert();
                                        status.setText("Turn on GPS and restart your application");
                                        pds.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a reader, no GPS step or navigation follows and the progress bar stays
                // visible, so the user remains on the splash screen.
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.append(":Reader not connected");
                    }
                });

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh run of the checks from the network step, for example when the
        // activity is paused and resumed before navigating away.
        new splashThread().start();
    }
}
